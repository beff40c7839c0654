package com.google.firebase.database;

// Stands in for the Realtime Database client (firebase-database). Here one in-memory tree serves
// the whole process: inner nodes are maps ordered by key as the real service orders keys
// (keys that are 32-bit integers first, by value, then the others as strings); leaves are
// Boolean, Long, Double or String. Lists are stored as maps keyed "0", "1", ...; null or empty
// values remove their node. Writes apply at once and their Tasks are already complete; Task
// listeners and event listeners run on the main looper.

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a);
        Integer y = intKey(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final List<Query.Registration> registrations = new ArrayList<>();
    private static final Random random = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;
    private static Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    @SuppressWarnings("unchecked")
    static synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
        }
        return node;
    }

    /** Writes tree values at their paths (copying the maps on the way), then lets listeners check. */
    static synchronized void write(Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> e : values.entrySet()) {
            root = writeAt(root, e.getKey(), 0, e.getValue());
        }
        for (Query.Registration registration : registrations) {
            post(registration::check);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object writeAt(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        Object child = writeAt(copy.get(path.get(depth)), path, depth + 1, value);
        if (child == null) {
            copy.remove(path.get(depth));
        } else {
            copy.put(path.get(depth), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Tree form of a plain value: maps and lists become key-ordered maps, nulls drop out. */
    static Object toTree(Object plain) {
        if (plain instanceof Map || plain instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            if (plain instanceof List) {
                List<?> list = (List<?>) plain;
                for (int i = 0; i < list.size(); i++) {
                    put(map, String.valueOf(i), toTree(list.get(i)));
                }
            } else {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) plain).entrySet()) {
                    put(map, (String) e.getKey(), toTree(e.getValue()));
                }
            }
            return map.isEmpty() ? null : map;
        }
        return plain;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    static synchronized void register(Query.Registration registration, boolean add) {
        if (add) {
            registrations.add(registration);
            post(registration::check);
        } else {
            registrations.remove(registration);
            registration.active = false;
        }
    }

    static synchronized List<Query.Registration> registrations() {
        return new ArrayList<>(registrations);
    }

    /**
     * A new push key: 8 characters of the time in ms, then 12 random ones (for keys made in the
     * same ms, the previous random part plus one), so keys are unique and sort in time order.
     */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        if (now != lastPushTime) {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            lastRandom[Math.max(i, 0)]++;
        }
        lastPushTime = now;
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }

    /** Runs r on the main looper, after what is already queued there. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
