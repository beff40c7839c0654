package com.google.firebase.firestore;

// Stands in for Firestore's EventListener: receives snapshots (on the main looper here).

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
