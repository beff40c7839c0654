package com.google.firebase.auth;

// Stands in for Firebase Authentication's GoogleAuthProvider: makes a "google.com" credential
// from a Google ID token (or, without one, the access token).

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
