// Stand-in for Firebase Authentication, a sign-in service that is not to be had here: a plain stand-in
// whose accounts live in memory for the life of the process.
package com.google.firebase.auth;

import android.support.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final String UID_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;

    /** email to {password, uid} */
    private final Map<String, String[]> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String uid;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    @Nullable
    public String getUid() {
        return uid;
    }

    /**
     * No check is made on the email format or on password strength, unlike Firebase, which rejects
     * passwords shorter than six characters; the task returned has already completed.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        StringBuilder newUid = new StringBuilder();
        while (newUid.length() < 28) {
            newUid.append(UID_LETTERS.charAt(random.nextInt(UID_LETTERS.length())));
        }
        accounts.put(email, new String[]{password, newUid.toString()});
        return signedIn(newUid.toString());
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] account = accounts.get(email);
        if (account == null || !account[0].equals(password)) {
            return Tasks.forException(new Exception("The email address or the password is wrong."));
        }
        return signedIn(account[1]);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new Exception("There is no user record for this email address."));
        }
        // No email is sent; the task simply succeeds.
        return Tasks.forResult(null);
    }

    public void signOut() {
        uid = null;
    }

    private Task<AuthResult> signedIn(String signedInUid) {
        uid = signedInUid;
        return Tasks.forResult(new AuthResult(new FirebaseUser()));
    }
}
