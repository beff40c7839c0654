package com.google.firebase.database;

// Stands in for the Realtime Database OnDisconnect: the server-side write to run when this
// client disconnects. Nothing disconnects here, so removeValue() only records the path (in
// pendingRemovals, which a check in this package can read) and succeeds.

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class OnDisconnect {

    static final Set<String> pendingRemovals = Collections.synchronizedSet(new LinkedHashSet<>());

    private final String path;

    OnDisconnect(String path) {
        this.path = path;
    }

    public Task<Void> removeValue() {
        pendingRemovals.add(path);
        return Tasks.forResult(null);
    }
}
