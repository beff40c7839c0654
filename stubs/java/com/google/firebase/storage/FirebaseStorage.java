package com.google.firebase.storage;

// Stands in for the Cloud Storage client (firebase-storage). Here the stored objects are files
// under one folder per process in java.io.tmpdir ("firebase-storage-<random>/<object path>").
// putFile reads file:// Uris from disk and content:// Uris through the ContentResolver of the
// Context that FirebaseApp holds (set once the app's Application has called
// FirebaseApp.initializeApp(this)); without it a content:// upload fails. Download URLs are
// file:// Uris of the stored copies.

import java.io.File;
import java.util.UUID;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static File root;

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(location);
    }

    static synchronized File root() {
        if (root == null) {
            root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage-" + UUID.randomUUID());
            root.mkdirs();
        }
        return root;
    }
}
