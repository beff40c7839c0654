package com.google.firebase.database;

// Stands in for the Realtime Database ValueEventListener: gets the data at a location (on the
// main looper here).

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
