package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.List;

/** Test-side reader of the mails the Auth replacement recorded ("verify:<email>", "reset:<email>"). */
public final class SentMails {

    private SentMails() {
    }

    public static List<String> all() {
        synchronized (FirebaseAuth.sentMails) {
            return new ArrayList<>(FirebaseAuth.sentMails);
        }
    }
}
