// Stand-in for the Firebase Realtime Database (see FirebaseDatabase.java): this replacement never fails a read.
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {
    }
}
