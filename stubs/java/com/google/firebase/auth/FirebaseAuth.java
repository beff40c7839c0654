package com.google.firebase.auth;

// Stands in for Firebase Authentication (firebase-auth), a sign-in service. Here the accounts
// live in memory for the process: email and password accounts, and accounts of a provider
// credential (Google, Facebook), which are found again by their token since no provider can be
// asked who the token belongs to (so such accounts have no email). Uids are random 28-character
// strings. There is no mail server: a password-reset mail or a verification mail is only recorded
// in sentMails ("reset:<email>" / "verify:<email>"), and an address counts as verified once its
// verification mail is sent.

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAuth {

    /** The mails this stand-in "sent", oldest first. */
    static final List<String> sentMails = Collections.synchronizedList(new ArrayList<>());

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();

    private final List<FirebaseUser> accounts = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        if (findByEmail(email) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email, password);
        accounts.add(user);
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        FirebaseUser user = findByEmail(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!password.equals(user.password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    /** Signs in the account that holds this credential, or a new account made for it. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = findByCredential(credential);
        if (user == null) {
            user = new FirebaseUser(newUid(), null, null);
            user.credentials.add(credential);
            accounts.add(user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        checkNotEmpty(email);
        List<String> methods = new ArrayList<>();
        FirebaseUser user = findByEmail(email);
        if (user != null) {
            if (user.password != null) {
                methods.add("password");
            }
            for (AuthCredential credential : user.credentials) {
                methods.add(credential.provider);
            }
        }
        return Tasks.forResult(new SignInMethodQueryResult(methods));
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        checkNotEmpty(email);
        FirebaseUser user = findByEmail(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        sentMails.add("reset:" + user.getEmail());
        return Tasks.forResult(null);
    }

    synchronized FirebaseUser findByCredential(AuthCredential credential) {
        for (FirebaseUser user : accounts) {
            for (AuthCredential c : user.credentials) {
                if (c.provider.equals(credential.provider) && c.token.equals(credential.token)) {
                    return user;
                }
            }
        }
        return null;
    }

    private FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : accounts) {
            if (user.getEmail() != null && user.getEmail().equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private static void checkNotEmpty(String s) {
        if (s == null || s.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }
}
