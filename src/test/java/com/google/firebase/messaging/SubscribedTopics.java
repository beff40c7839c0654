package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

/** Test-side reader of the topics the Messaging replacement records. */
public final class SubscribedTopics {

    private SubscribedTopics() {
    }

    public static Set<String> now() {
        synchronized (FirebaseMessaging.topics) {
            return new HashSet<>(FirebaseMessaging.topics);
        }
    }
}
