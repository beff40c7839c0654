package com.jalsario.betSaveSuite;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application. It initialises Firebase, creates the channel of ReminderBroadcast's local
 * notifications (MainActivity creates the push channel), and starts the app open ad manager, which
 * registers itself for the activity and process lifecycle.
 */
public class MyApplication extends Application {
    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "MyLocalNotifications", "MyLocalNotifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        appOpenManager = new AppOpenManager(this);
    }
}
