// Stand-in for the Firebase Authentication sign-in result; the app only checks the task's success.
package com.google.firebase.auth;

public interface AuthResult {
}
