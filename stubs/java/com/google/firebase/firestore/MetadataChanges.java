package com.google.firebase.firestore;

// Stands in for Firestore's MetadataChanges. There is no metadata here (no cache, no pending
// server writes), so snapshots only ever come for changed documents, as with EXCLUDE.

public enum MetadataChanges {
    EXCLUDE
}
