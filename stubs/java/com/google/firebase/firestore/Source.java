package com.google.firebase.firestore;

// Stands in for Firestore's Source. The in-memory store is the "server", so a read from SERVER
// reads it like any other.

public enum Source {
    SERVER
}
