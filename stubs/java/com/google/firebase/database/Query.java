package com.google.firebase.database;

// Stands in for the Realtime Database Query: a location of the in-memory tree (see
// FirebaseDatabase), optionally limited to its last n children in key order, and its listeners.
// A value listener gets the data at once and again each time it changes; a child listener gets
// onChildAdded for each child (with the key of the child before it) and then onChildAdded /
// onChildChanged / onChildRemoved for each change, before the value listeners of the same change.

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    final List<String> path;
    private final int limitLast;

    Query(List<String> path, int limitLast) {
        this.path = path;
        this.limitLast = limitLast;
    }

    public Query limitToLast(int limit) {
        return new Query(path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.register(new Registration(listener, null), true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.post(() -> listener.onDataChange(new DataSnapshot(ref(), value())));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.register(new Registration(null, listener), true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    private void remove(Object listener) {
        for (Registration registration : FirebaseDatabase.registrations()) {
            if ((registration.valueListener == listener || registration.childListener == listener)
                    && registration.query().path.equals(path)) {
                FirebaseDatabase.register(registration, false);
            }
        }
    }

    private DatabaseReference ref() {
        return new DatabaseReference(path);
    }

    /** The tree value this query sees now. */
    @SuppressWarnings("unchecked")
    private Object value() {
        Object node = FirebaseDatabase.read(path);
        if (limitLast > 0 && node instanceof Map && ((Map<String, Object>) node).size() > limitLast) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
            TreeMap<String, Object> last = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
            for (Map.Entry<String, Object> e : entries.subList(entries.size() - limitLast, entries.size())) {
                last.put(e.getKey(), e.getValue());
            }
            return last;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /** One listener on this query; keeps what it last delivered to work out the changes. */
    final class Registration {
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        boolean active = true;
        private boolean delivered;
        private Object last;

        Registration(ValueEventListener valueListener, ChildEventListener childListener) {
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        Query query() {
            return Query.this;
        }

        void check() {
            Object current = value();
            if (!active || (delivered && Objects.equals(current, last))) {
                return;
            }
            Map<String, Object> old = children(last);
            delivered = true;
            last = current;
            if (valueListener != null) {
                valueListener.onDataChange(new DataSnapshot(ref(), current));
                return;
            }
            DatabaseReference ref = ref();
            Map<String, Object> now = children(current);
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    childListener.onChildRemoved(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                if (!old.containsKey(e.getKey())) {
                    childListener.onChildAdded(new DataSnapshot(ref.child(e.getKey()), e.getValue()), previous);
                } else if (!old.get(e.getKey()).equals(e.getValue())) {
                    childListener.onChildChanged(new DataSnapshot(ref.child(e.getKey()), e.getValue()), previous);
                }
                previous = e.getKey();
            }
        }
    }
}
