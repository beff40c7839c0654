package com.google.firebase.firestore;

// Stands in for Firestore's FirebaseFirestoreException: the failure of a Firestore call (here
// only update() of a missing document fails).

public class FirebaseFirestoreException extends Exception {

    FirebaseFirestoreException(String message) {
        super(message);
    }
}
