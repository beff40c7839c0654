package com.google.firebase.database;

// Stands in for the Realtime Database DatabaseException (what DatabaseError.toException() gives).

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
