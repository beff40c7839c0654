/*
 * Checks both notification sources: messages handed straight to the messaging service's
 * onMessageReceived, and an explicit broadcast to the reminder receiver. push builds a message and
 * returns what the shadow NotificationManager holds under the push id. openFromNotification
 * replays the notification's tap intent into LoginActivity and collects the MainActivity intents
 * it starts, and startMain launches the last of them. The tests then check which tab and tips page
 * are showing.
 */
package com.jalsario.betSaveSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Push notifications for new tips (MyMessagingService) and the local "VIP expired" reminder
 * (ReminderBroadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void tipsPushPostsNotificationWhoseTapOpensTipsTab() {
        TestApp.signUpVerified();
        // Chat is stored as the start tab, so a visible tips fragment can only come from the
        // notification's extras.
        chooseDefaultTab("CHAT");
        TestApp.startMain();

        Notification notification = push("tips");
        assertEquals("New tip", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Arsenal - Chelsea", notification.extras.getString(Notification.EXTRA_TEXT));
        // A channel must be registered for the notification's channel id; on Android 8 and later,
        // notifications posted to an unregistered channel are dropped.
        assertNotNull(notificationManager().getNotificationChannel(notification.getChannelId()));
        // getSavedIntent returns the intent the PendingIntent wraps, without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("tips", tap.getStringExtra("tag"));

        List<Intent> started = openFromNotification(tap);
        // Only the first started intent is checked for the TIPS flag; the last one is launched
        // because that is where the user ends up.
        assertTrue(started.get(0).getBooleanExtra("TIPS", false));
        MainActivity activity = startMain(started.get(started.size() - 1));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT").isVisible());
        assertFalse(isVisible(activity, "CHAT_FRAGMENT"));
        // The plain tips push lands on pager page 0, while the live tips push lands on page 1.
        assertEquals(0, ((ViewPager2) activity.findViewById(R.id.viewPagerTips)).getCurrentItem());
    }

    @Test
    public void liveTipsPushOpensLivePage() {
        TestApp.signUpVerified();
        chooseDefaultTab("CHAT");
        TestApp.startMain();

        List<Intent> started = openFromNotification(shadowOf(push("live_tips").contentIntent).getSavedIntent());
        assertTrue(started.get(0).getBooleanExtra("LIVE_TIPS", false));
        // VIP_TIPS must be absent, not just false, so a live push sets only its own extra.
        assertFalse(started.get(0).hasExtra("VIP_TIPS"));
        MainActivity activity = startMain(started.get(started.size() - 1));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT").isVisible());
        assertFalse(isVisible(activity, "CHAT_FRAGMENT"));
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.viewPagerTips)).getCurrentItem());
    }

    @Test
    public void pushWithoutNotificationPostsNothingAndTapSignedOutStaysOnLogin() {
        // A data-only message: with no gcm.notification keys there is no notification part, and
        // nothing may be posted.
        Bundle data = new Bundle();
        data.putString("tag", "tips");
        Robolectric.buildService(MyMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(notificationManager()).size());

        // Signing out after the push means the tap reaches LoginActivity with no current user;
        // push still requires the notification to be posted.
        FirebaseAuth.getInstance().signOut();
        Intent tap = shadowOf(push("vip_tips").contentIntent).getSavedIntent();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        TestApp.idle();
        // With no user, LoginActivity neither finishes nor forwards to MainActivity, even though
        // the tag is set.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void reminderBroadcastPostsVipExpiredNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent names the receiver class directly, so Robolectric delivers it to
        // ReminderBroadcast without any action string.
        app.sendBroadcast(new Intent(app, ReminderBroadcast.class));
        TestApp.idle();

        // In these tests the reminder is posted under id 777 and pushes under 999, so one does not
        // replace the other.
        Notification notification = shadowOf(notificationManager()).getNotification(777);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.vip_tips_notif), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.vip_expired), notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notificationManager().getNotificationChannel(notification.getChannelId()));
    }

    // ---- steps ----

    private static NotificationManager notificationManager() {
        // Shared by all steps so they post to and read from the same shadowed service.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void chooseDefaultTab(String tab) {
        // apply() updates the in-memory map at once, so the MainActivity started next reads this
        // tab even before the disk write ends.
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .edit().putString("DEFAULT_TAB", tab).apply();
    }

    /** Delivers a push message with a notification and data tag; returns the notification posted. */
    private static Notification push(String tag) {
        // The gcm.notification keys give the RemoteMessage a notification part with this title and
        // body; tag is a plain data entry that the tap intent carries.
        Bundle data = new Bundle();
        data.putString("tag", tag);
        data.putString("gcm.notification.title", "New tip");
        data.putString("gcm.notification.body", "Arsenal - Chelsea");
        Robolectric.buildService(MyMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // getNotification returns null when nothing was posted under id 999, which the next check
        // turns into a failure.
        Notification notification = shadowOf(notificationManager()).getNotification(999);
        assertNotNull(notification);
        return notification;
    }

    /**
     * Taps the notification: LoginActivity opens with its intent. Returns the activities it starts,
     * in order (it starts MainActivity twice; the user lands on the last one).
     */
    private static List<Intent> openFromNotification(Intent tap) {
        // setup() runs create, start and resume, so LoginActivity handles the tap intent as it
        // would when opened by the user.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        TestApp.idle();
        List<Intent> started = new ArrayList<>();
        for (Intent next = shadowOf(login).getNextStartedActivity(); next != null; next = shadowOf(login).getNextStartedActivity()) {
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // Prepending reverses the order in which the shadow hands intents back, so the list
            // reads in start order, with the first start at index 0.
            started.add(0, next);
        }
        // Forwarding must also finish LoginActivity.
        assertTrue(login.isFinishing());
        return started;
    }

    /**
     * A fragment that was never added counts as not visible instead of throwing.
     */
    private static boolean isVisible(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    private static MainActivity startMain(Intent intent) {
        // Launches MainActivity with the forwarded intent and idles a second so the tab and page
        // chosen from its extras take effect.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestApp.idleFor(1000);
        return controller.get();
    }
}
