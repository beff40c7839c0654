package com.google.firebase;

// Stands in for FirebaseApp (firebase-common), which holds the application Context for the
// Firebase clients. The real SDK initializes it from a ContentProvider merged into the app's
// manifest (Robolectric does not create manifest providers); here the app's Application is to
// call initializeApp(this) in onCreate. Only the Storage replacement needs it (to read content://
// Uris through the app's ContentResolver). A process that creates a new Application for each test
// (Robolectric) gets the newest one's Context.

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new FirebaseApp(applicationContext);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
