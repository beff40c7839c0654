package com.google.firebase.messaging;

// Stands in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service (not
// bindable) whose subclass gets incoming messages and new tokens. Nothing delivers them here by
// itself; a host or test builds a RemoteMessage and calls onMessageReceived.

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
