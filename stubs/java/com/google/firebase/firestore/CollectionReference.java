package com.google.firebase.firestore;

// Stands in for Firestore's CollectionReference: a query over all documents of one collection
// (see FirebaseFirestore), and the way to a document in it.

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }
}
