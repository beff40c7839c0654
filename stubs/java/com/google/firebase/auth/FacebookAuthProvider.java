package com.google.firebase.auth;

// Stands in for Firebase Authentication's FacebookAuthProvider: makes a "facebook.com"
// credential from a Facebook access token.

public class FacebookAuthProvider {

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
