package com.google.firebase.auth;

// Stands in for Firebase Authentication's FirebaseUser: one account of the in-memory accounts
// (see FirebaseAuth). sendEmailVerification records the mail and, as there is no mail server
// whose link could be followed, marks the address verified at once. linkWithCredential adds a
// provider credential that no other account holds.

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {

    private final String uid;
    private final String email;
    final String password;
    final List<AuthCredential> credentials = new ArrayList<>();
    private boolean emailVerified;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email == null ? null : email.trim();
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** No account here has a display name (none is ever set). */
    public String getDisplayName() {
        return null;
    }

    public synchronized boolean isEmailVerified() {
        return emailVerified;
    }

    public synchronized Task<Void> sendEmailVerification() {
        if (email == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The user has no email address."));
        }
        FirebaseAuth.sentMails.add("verify:" + email);
        emailVerified = true;
        return Tasks.forResult(null);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult());
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        synchronized (FirebaseAuth.getInstance()) {
            if (FirebaseAuth.getInstance().findByCredential(credential) != null) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                        "This credential is already associated with a different user account."));
            }
            for (AuthCredential c : credentials) {
                if (c.provider.equals(credential.provider)) {
                    return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED",
                            "User has already been linked to the given provider."));
                }
            }
            credentials.add(credential);
            return Tasks.forResult(new AuthResult());
        }
    }
}
