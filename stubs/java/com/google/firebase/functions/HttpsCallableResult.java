package com.google.firebase.functions;

// Stands in for Cloud Functions' HttpsCallableResult: the data a function answered.

public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
