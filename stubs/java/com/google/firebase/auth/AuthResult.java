package com.google.firebase.auth;

// Stands in for Firebase Authentication's AuthResult: what a sign-in, sign-up or link ends with.
// The app reads nothing of it; it only waits for the task that holds it.

public class AuthResult {

    AuthResult() {
    }
}
