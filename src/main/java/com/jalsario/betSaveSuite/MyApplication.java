package com.jalsario.betSaveSuite;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application. It initialises Firebase and starts the app open ad manager, which
 * registers itself for the activity and process lifecycle.
 */
public class MyApplication extends Application {
    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        appOpenManager = new AppOpenManager(this);
    }
}
