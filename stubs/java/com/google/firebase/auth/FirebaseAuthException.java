package com.google.firebase.auth;

// Stands in for Firebase Authentication's FirebaseAuthException: a failed auth call with the
// real service's error code (e.g. ERROR_WRONG_PASSWORD, ERROR_USER_NOT_FOUND, ERROR_WEAK_PASSWORD).

public class FirebaseAuthException extends Exception {

    private final String errorCode;

    FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
