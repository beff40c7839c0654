package com.google.firebase.functions;

// Stands in for Cloud Functions for Firebase (firebase-functions). There is no server here, so
// no function runs: see HttpsCallableReference for what a call answers.

public class FirebaseFunctions {

    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    private FirebaseFunctions() {
    }

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
