package com.google.firebase.auth;

// Stands in for Firebase Authentication's SignInMethodQueryResult: the ways an address can sign
// in ("password", "google.com", "facebook.com"), empty for an unknown address.

import java.util.List;

public class SignInMethodQueryResult {

    private final List<String> signInMethods;

    SignInMethodQueryResult(List<String> signInMethods) {
        this.signInMethods = signInMethods;
    }

    public List<String> getSignInMethods() {
        return signInMethods;
    }
}
