package com.google.firebase.firestore;

// Stands in for Firestore's SetOptions: merge() makes DocumentReference.set merge into the
// document instead of replacing it.

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
