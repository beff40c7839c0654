package com.google.firebase.functions;

// Stands in for Cloud Functions' HttpsCallableReference. "verifySubscription" is the server's
// purchase check; with no server to check a purchase, it always answers that the purchase is not
// verified (Boolean.FALSE). Any other function does not exist here, and its call fails.

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        if ("verifySubscription".equals(name)) {
            return Tasks.forResult(new HttpsCallableResult(Boolean.FALSE));
        }
        return Tasks.forException(new Exception("NOT_FOUND: no function named " + name));
    }
}
