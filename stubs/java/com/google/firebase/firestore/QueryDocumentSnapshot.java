package com.google.firebase.firestore;

// Stands in for Firestore's QueryDocumentSnapshot: a DocumentSnapshot of a document that a
// query returned (so it always exists).

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
