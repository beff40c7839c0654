package com.google.firebase.firestore;

// Stands in for Firestore's ListenerRegistration: remove() stops the snapshot listener.

public interface ListenerRegistration {
    void remove();
}
