package com.google.firebase.firestore;

// Stands in for the Firestore client (firebase-firestore). Here one in-memory store serves the
// whole process: each document is a map of plain values (Boolean, Long, Double, String, Date,
// List, Map) kept under its full path, e.g. "users/{uid}/bets/{id}". Writes apply at once and
// their Tasks are already complete; Task listeners and snapshot listeners run on the main looper.
// A collection lists only documents that were written themselves: like the real service, a
// document that only has sub-collections (never set) is not listed.

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private static final List<Query.Registration> registrations = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    static synchronized Map<String, Object> read(String documentPath) {
        return documents.get(documentPath);
    }

    /** Stores (or removes, for null) a document; every snapshot listener then checks its query. */
    static synchronized void write(String documentPath, Map<String, Object> data) {
        if (data == null) {
            documents.remove(documentPath);
        } else {
            documents.put(documentPath, data);
        }
        for (Query.Registration registration : registrations) {
            post(registration::check);
        }
    }

    /** Documents directly in the collection, by id. */
    static synchronized Map<String, Map<String, Object>> list(String collectionPath) {
        Map<String, Map<String, Object>> result = new TreeMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
            String rest = e.getKey().startsWith(prefix) ? e.getKey().substring(prefix.length()) : null;
            if (rest != null && !rest.contains("/")) {
                result.put(rest, e.getValue());
            }
        }
        return result;
    }

    static synchronized void register(Query.Registration registration, boolean add) {
        if (add) {
            registrations.add(registration);
            post(registration::check);
        } else {
            registrations.remove(registration);
        }
    }

    /** Runs r on the main looper, after what is already queued there. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
