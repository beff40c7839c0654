package com.jalsario.betSaveSuite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Steps the tests share: the Keystore, a fresh account, the main looper, and MainActivity
 * started for a signed-in user. The replacements in stubs/ keep their data for the whole run, so
 * each test works on its own account.
 */
final class TestApp {

    private static final AtomicInteger accounts = new AtomicInteger();

    static {
        TestKeyStore.install();
    }

    private TestApp() {
    }

    /** Signs up a new account with a verified address and leaves it signed in; returns its email. */
    static String signUpVerified() {
        String email = "user" + accounts.incrementAndGet() + "." + System.nanoTime() + "@mail.example";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
        idle();
        return email;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts MainActivity for the signed-in user, its first-start tutorial already seen. */
    static ActivityController<MainActivity> startMain() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .edit().putBoolean("ENABLE_SHOWCASE_TUTORIAL", false).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(1000);
        return controller;
    }
}
