package com.google.firebase.firestore;

// Stands in for Firestore's @ServerTimestamp: a Date property marked with it that is null when a
// POJO is written gets the current time (the in-memory store is the server).

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ServerTimestamp {
}
