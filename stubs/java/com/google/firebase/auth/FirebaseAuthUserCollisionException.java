package com.google.firebase.auth;

// Stands in for Firebase Authentication's FirebaseAuthUserCollisionException: the address or
// credential already belongs to another account (ERROR_EMAIL_ALREADY_IN_USE,
// ERROR_CREDENTIAL_ALREADY_IN_USE).

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
