// Stand-in for the Firebase Realtime Database (see FirebaseDatabase.java): hears a node's value.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
