package com.google.firebase.database;

// Stands in for the Realtime Database DatabaseReference: a location in the in-memory tree (see
// FirebaseDatabase). setValue stores maps, lists, plain values or POJOs (by bean mapping),
// updateChildren writes several child paths at once, removeValue deletes the node, push makes a
// child with a new time-ordered unique key without writing anything.

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.internal.BeanMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(append(pathString));
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(Collections.singletonMap(path, FirebaseDatabase.toTree(BeanMapper.serialize(value, null))));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(append(e.getKey()), FirebaseDatabase.toTree(BeanMapper.serialize(e.getValue(), null)));
        }
        FirebaseDatabase.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(TextUtils.join("/", path));
    }

    private List<String> append(String pathString) {
        List<String> result = new ArrayList<>(path);
        for (String key : Arrays.asList(pathString.split("/"))) {
            if (!key.isEmpty()) {
                result.add(key);
            }
        }
        return result;
    }
}
