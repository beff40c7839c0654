package com.google.firebase.firestore;

// Stands in for Firestore's DocumentSnapshot: the data of one document as it was when read
// (null for a document that does not exist; its getters then return null). toObject builds a
// POJO by bean mapping (public no-argument constructor; setters or fields).

import com.google.firebase.internal.BeanMapper;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public boolean exists() {
        return data != null;
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : BeanMapper.toObject(data, valueType);
    }

    public String getString(String field) {
        return field(field, String.class);
    }

    public Long getLong(String field) {
        Number value = field(field, Number.class);
        return value == null ? null : value.longValue();
    }

    public Boolean getBoolean(String field) {
        return field(field, Boolean.class);
    }

    public Date getDate(String field) {
        Date value = field(field, Date.class);
        return value == null ? null : new Date(value.getTime());
    }

    private <T> T field(String field, Class<T> type) {
        Object value = data == null ? null : data.get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }
}
