// Stand-in for Firebase Authentication (see FirebaseAuth.java): the result of a sign-in.
package com.google.firebase.auth;

import android.support.annotation.Nullable;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    @Nullable
    public FirebaseUser getUser() {
        return user;
    }
}
