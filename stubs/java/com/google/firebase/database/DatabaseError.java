package com.google.firebase.database;

// Stands in for the Realtime Database DatabaseError, given to onCancelled when the server
// refuses a listener. Nothing refuses a listener here, so no DatabaseError is ever made.

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
