package com.google.firebase.messaging;

// Stands in for Firebase Cloud Messaging (firebase-messaging). No message server is reached:
// topic subscriptions are recorded in topics (a check in this package can read it), and the
// registration token is a random string that stays the same for the process.

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    static final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
