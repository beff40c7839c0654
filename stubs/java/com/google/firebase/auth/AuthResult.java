package com.google.firebase.auth;

// Stands in for Firebase Authentication's AuthResult: the account a sign-in, sign-up or link
// ended with.

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
