package com.google.firebase.database;

// Stands in for the Realtime Database ChildEventListener: gets each child added, changed, moved
// or removed below a location (on the main looper here; children keep key order, so none moves).

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
