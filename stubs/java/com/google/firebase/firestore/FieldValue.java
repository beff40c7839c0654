package com.google.firebase.firestore;

// Stands in for Firestore's FieldValue: delete() is a marker that removes its field in set with
// merge and in update.

public final class FieldValue {

    private static final FieldValue DELETE = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue delete() {
        return DELETE;
    }
}
