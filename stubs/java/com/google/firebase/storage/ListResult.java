package com.google.firebase.storage;

// Stands in for Cloud Storage's ListResult: the objects (files) directly under a path.

import java.util.List;

public class ListResult {

    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = items;
    }

    public List<StorageReference> getItems() {
        return items;
    }
}
