// Stand-in for Firebase Authentication (see FirebaseAuth.java): the signed-in user, of whom the app asks nothing.
package com.google.firebase.auth;

public class FirebaseUser {
    FirebaseUser() {
    }
}
