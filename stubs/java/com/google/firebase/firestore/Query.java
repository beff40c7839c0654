/*
 * The whole query runs synchronously in memory. get() returns an already completed Task. Each
 * listener re-runs the query after any write anywhere in the store and gets a snapshot only when
 * its ordered result differs. Its error argument is always null, since nothing here fails.
 */
package com.google.firebase.firestore;

// Stands in for Firestore's Query: filters (whereEqualTo, whereGreaterThanOrEqualTo), orderBy
// and snapshot listeners over one collection of the in-memory store (see FirebaseFirestore).
// As in the real service: numbers compare as numbers (an Integer 1 equals a stored Long 1);
// values of different types order null < Boolean < number < Date < String < List < Map; a range
// filter only matches values of the filter value's type; orderBy leaves out documents that lack
// the field; ties fall back to the document id, in the direction of the last orderBy. A snapshot
// listener gets a first snapshot and then one each time the query's result changes.

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.internal.BeanMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final String path;
    private final List<Object[]> filters;   // {field, Boolean equality, value}
    private final List<Object[]> orders;    // {field, Direction}

    Query(String path) {
        this(path, new ArrayList<>(), new ArrayList<>());
    }

    private Query(String path, List<Object[]> filters, List<Object[]> orders) {
        this.path = path;
        this.filters = filters;
        this.orders = orders;
    }

    public Query whereEqualTo(String field, Object value) {
        return withFilter(field, true, value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return withFilter(field, false, value);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> newOrders = new ArrayList<>(orders);
        newOrders.add(new Object[]{field, direction});
        return new Query(path, filters, newOrders);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> result = run();
        return Tasks.forResult(new QuerySnapshot(result, changes(Collections.emptyList(), result)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(MetadataChanges.EXCLUDE, listener);
    }

    /**
     * metadataChanges is ignored, so every listener behaves as with EXCLUDE.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(listener);
        FirebaseFirestore.register(registration, true);
        return registration;
    }

    private Query withFilter(String field, boolean equality, Object value) {
        List<Object[]> newFilters = new ArrayList<>(filters);
        newFilters.add(new Object[]{field, equality, BeanMapper.serialize(value, null)});
        return new Query(path, newFilters, orders);
    }

    /** The documents that match, in the query's order. */
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : FirebaseFirestore.list(path).entrySet()) {
            if (matches(e.getValue())) {
                result.add(new QueryDocumentSnapshot(new DocumentReference(path + "/" + e.getKey()), e.getValue()));
            }
        }
        Collections.sort(result, this::compare);
        return result;
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            Object value = data.get((String) filter[0]);
            if ((Boolean) filter[1]) {
                if (!data.containsKey((String) filter[0]) || compareValues(value, filter[2]) != 0) {
                    return false;
                }
            } else if (value == null || typeOrder(value) != typeOrder(filter[2]) || compareValues(value, filter[2]) < 0) {
                return false;
            }
        }
        for (Object[] order : orders) {
            if (!data.containsKey((String) order[0])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the orderBy fields and then the id decide the order. Unlike Firestore, a range filter
     * adds no implicit ordering by its own field.
     */
    private int compare(DocumentSnapshot a, DocumentSnapshot b) {
        Direction last = Direction.ASCENDING;
        for (Object[] order : orders) {
            last = (Direction) order[1];
            int c = compareValues(a.data.get((String) order[0]), b.data.get((String) order[0]));
            if (c != 0) {
                return last == Direction.DESCENDING ? -c : c;
            }
        }
        int c = a.getId().compareTo(b.getId());
        return last == Direction.DESCENDING ? -c : c;
    }

    private static int typeOrder(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof Date ? 3
                : v instanceof String ? 4 : v instanceof List ? 5 : 6;
    }

    @SuppressWarnings("unchecked")
    static int compareValues(Object a, Object b) {
        int c = Integer.compare(typeOrder(a), typeOrder(b));
        if (c != 0 || a == null) {
            return c;
        }
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof List) {
            Iterator<Object> i = ((List<Object>) a).iterator();
            Iterator<Object> j = ((List<Object>) b).iterator();
            while (i.hasNext() && j.hasNext()) {
                c = compareValues(i.next(), j.next());
                if (c != 0) {
                    return c;
                }
            }
            return Boolean.compare(i.hasNext(), j.hasNext());
        }
        // Maps that differ are ordered here by hash code, which is arbitrary, whereas Firestore
        // compares maps key by key and then value by value.
        if (a instanceof Map) {
            return a.equals(b) ? 0 : Integer.compare(a.hashCode(), b.hashCode());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /** One snapshot listener: keeps the result it last delivered to work out the changes. */
    final class Registration implements ListenerRegistration {
        private final EventListener<QuerySnapshot> listener;
        private List<QueryDocumentSnapshot> last;
        private boolean active = true;

        Registration(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        void check() {
            if (!active) {
                return;
            }
            List<QueryDocumentSnapshot> current = run();
            if (last != null && sameResult(last, current)) {
                return;
            }
            List<DocumentChange> changes = changes(last == null ? Collections.emptyList() : last, current);
            last = current;
            listener.onEvent(new QuerySnapshot(current, changes), null);
        }

        @Override
        public void remove() {
            active = false;
            FirebaseFirestore.register(this, false);
        }
    }

    private static boolean sameResult(List<QueryDocumentSnapshot> a, List<QueryDocumentSnapshot> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).getId().equals(b.get(i).getId()) || !a.get(i).data.equals(b.get(i).data)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Changes from the old result to the new one, applied one after the other: removals first,
     * then additions and modifications, each placed where the query's order puts it.
     */
    List<DocumentChange> changes(List<QueryDocumentSnapshot> old, List<QueryDocumentSnapshot> current) {
        List<DocumentChange> changes = new ArrayList<>();
        List<QueryDocumentSnapshot> working = new ArrayList<>(old);
        for (QueryDocumentSnapshot doc : old) {
            if (indexOf(current, doc.getId()) < 0) {
                int oldIndex = indexOf(working, doc.getId());
                working.remove(oldIndex);
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED, doc, oldIndex, -1));
            }
        }
        for (QueryDocumentSnapshot doc : current) {
            int oldIndex = indexOf(working, doc.getId());
            if (oldIndex >= 0 && working.get(oldIndex).data.equals(doc.data)) {
                continue;
            }
            if (oldIndex >= 0) {
                working.remove(oldIndex);
            }
            int newIndex = 0;
            while (newIndex < working.size() && compare(working.get(newIndex), doc) < 0) {
                newIndex++;
            }
            working.add(newIndex, doc);
            changes.add(new DocumentChange(oldIndex < 0 ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED, doc, oldIndex, newIndex));
        }
        return changes;
    }

    private static int indexOf(List<QueryDocumentSnapshot> docs, String id) {
        for (int i = 0; i < docs.size(); i++) {
            if (docs.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
