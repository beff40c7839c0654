package com.google.firebase.auth;

// Stands in for Firebase Authentication's GetTokenResult, the result of getIdToken. The app only
// asks for a token refresh and reads nothing from it, so it carries nothing here.

public class GetTokenResult {

    GetTokenResult() {
    }
}
