// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served): anonymous sign-in
// answers as a fresh anonymous user with a new random uid, kept for the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), true);
        FirebaseUser user = currentUser;
        return new Task<>(() -> user, null);
    }
}
