// Stand-in for Firebase Authentication: anonymous sign-in always succeeds at once.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public Task<AuthResult> signInAnonymously() {
        // Succeeds at once, with no user and no network call, unlike Firebase Authentication.
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }
}
