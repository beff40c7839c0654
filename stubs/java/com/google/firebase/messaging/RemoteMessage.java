package com.google.firebase.messaging;

// Stands in for Firebase Cloud Messaging's RemoteMessage, built like the real one from the
// Bundle of a message: getData() holds its own keys (not the "google." / "gcm." ones nor from,
// message_type, collapse_key); getNotification() is there when the message has
// "gcm.notification." keys (title and body from gcm.notification.title / .body), else null.

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.notification.")) {
                return new Notification(bundle.getString("gcm.notification.title"), bundle.getString("gcm.notification.body"));
            }
        }
        return null;
    }

    /** Stands in for RemoteMessage.Notification: the title and body of a notification message. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
