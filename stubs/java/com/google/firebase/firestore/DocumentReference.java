package com.google.firebase.firestore;

// Stands in for Firestore's DocumentReference: reads and writes one document of the in-memory
// store (see FirebaseFirestore). set replaces the document, set with SetOptions.merge() merges
// into it (nested maps merged too), update changes fields of an existing document (a missing one
// fails with NOT_FOUND), FieldValue.delete() removes a field, delete removes the document (its
// sub-collections stay, as in the real service). POJOs are stored by bean mapping, with
// @ServerTimestamp fields that are null set to the current time.

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.internal.BeanMapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, FirebaseFirestore.read(path)));
    }

    public Task<DocumentSnapshot> get(Source source) {
        return get();
    }

    public Task<Void> set(Object data) {
        FirebaseFirestore.write(path, merge(new LinkedHashMap<>(), fields(data)));
        return Tasks.forResult(null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> old = FirebaseFirestore.read(path);
        FirebaseFirestore.write(path, merge(old == null ? new LinkedHashMap<>() : new LinkedHashMap<>(old), fields(data)));
        return Tasks.forResult(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> old = FirebaseFirestore.read(path);
        if (old == null) {
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        }
        Map<String, Object> updated = new LinkedHashMap<>(old);
        for (Map.Entry<String, Object> e : fields(data).entrySet()) {
            if (e.getValue() instanceof FieldValue) {
                updated.remove(e.getKey());
            } else {
                updated.put(e.getKey(), e.getValue());
            }
        }
        FirebaseFirestore.write(path, updated);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        FirebaseFirestore.write(path, null);
        return Tasks.forResult(null);
    }

    /** The plain fields of a map or POJO; FieldValue sentinels at the top level are kept. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(Object data) {
        if (!(data instanceof Map)) {
            return (Map<String, Object>) BeanMapper.serialize(data, ServerTimestamp.class);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
            Object value = e.getValue() instanceof FieldValue ? e.getValue() : BeanMapper.serialize(e.getValue(), ServerTimestamp.class);
            result.put((String) e.getKey(), value);
        }
        return result;
    }

    /** Merges fields into target (a fresh copy); nested maps merge, FieldValue.delete() removes. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> target, Map<String, Object> fields) {
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object old = target.get(e.getKey());
            if (e.getValue() instanceof FieldValue) {
                target.remove(e.getKey());
            } else if (old instanceof Map && e.getValue() instanceof Map) {
                target.put(e.getKey(), merge(new LinkedHashMap<>((Map<String, Object>) old), (Map<String, Object>) e.getValue()));
            } else {
                target.put(e.getKey(), e.getValue());
            }
        }
        return target;
    }
}
