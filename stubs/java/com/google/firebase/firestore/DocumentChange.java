package com.google.firebase.firestore;

// Stands in for Firestore's DocumentChange: one added, modified or removed document between two
// snapshots of a query. The changes of a snapshot apply one after the other: oldIndex is the
// position before this change (-1 when added), newIndex the position after it (-1 when removed).

public class DocumentChange {

    public enum Type {
        ADDED, MODIFIED, REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;
    private final int oldIndex;
    private final int newIndex;

    DocumentChange(Type type, QueryDocumentSnapshot document, int oldIndex, int newIndex) {
        this.type = type;
        this.document = document;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public Type getType() {
        return type;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    public int getOldIndex() {
        return oldIndex;
    }

    public int getNewIndex() {
        return newIndex;
    }
}
