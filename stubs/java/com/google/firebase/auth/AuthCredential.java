package com.google.firebase.auth;

// Stands in for Firebase Authentication's AuthCredential: a provider id ("google.com",
// "facebook.com") and the token the provider's own sign-in gave.

public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
