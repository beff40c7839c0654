/*
 * Exercises each Settings section, reached through the More tab by openSettings. Changes that
 * recreate MainActivity are followed through relaunched, which builds a new instance from the
 * intent the finishing one started. That lets the tests check that Settings reopens in the new
 * locale or theme. Other checks read the SETTINGS preferences, MainActivity's static fields, the
 * Firestore user document written by seedUser and the topic set returned by
 * SubscribedTopics.now(). restoreProcessWideState runs after every test so the locale, night mode
 * and statics don't leak into later tests in the same JVM.
 */
package com.jalsario.betSaveSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.SubscribedTopics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The Settings screen, opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Initialized as JUnit builds the instance for each test, before the test body runs, so it
     * holds the default locale to restore afterwards.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreProcessWideState() {
        // The language change sets the JVM's default locale, the theme the app's night mode, and
        // the notification tests' users leave their admin and VIP state in MainActivity's statics.
        Locale.setDefault(locale);
        // Resets night mode to FOLLOW_SYSTEM; leaving NIGHT_YES would make later activities in the
        // same process start in night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        MainActivity.isAdmin = false;
        MainActivity.vipExpDate = null;
    }

    /** Language: picking Greek recreates the screen in Greek with Settings open again; English comes back the same way. */
    @Test
    public void languageRecreatesInTheChosenLocaleAndReopensSettings() {
        TestApp.signUpVerified();
        MainActivity english = openSettings(TestApp.startMain().get());

        // Spinner position 1 is Greek, stored as el; position 0 is English, stored as the en-US
        // tag.
        MainActivity greek = chooseLanguage(english, 1);
        assertEquals("el", settings(greek).getString("LANGUAGE", null));
        assertTrue(settingsShown(greek));
        // inLocale resolves the expected string in the target language, so the check holds
        // whatever the JVM default was.
        assertEquals(inLocale(greek, "el").getString(R.string.settings), text(greek, R.id.tvActionBarTitle));
        // After recreation the spinner position is restored from the stored language.
        assertEquals(1, ((Spinner) greek.findViewById(R.id.langSpinner)).getSelectedItemPosition());

        MainActivity back = chooseLanguage(greek, 0);
        assertEquals("en-US", settings(back).getString("LANGUAGE", null));
        assertTrue(settingsShown(back));
        assertEquals(inLocale(back, "en").getString(R.string.settings), text(back, R.id.tvActionBarTitle));
    }

    /** Theme: night mode is applied to the app, stored, and the recreated screen reopens Settings. */
    @Test
    public void nightThemeRecreatesAndReopensSettings() {
        TestApp.signUpVerified();
        MainActivity day = openSettings(TestApp.startMain().get());
        // The section title expands the night-mode group before its radio button is clicked.
        day.findViewById(R.id.linearTitleNight).performClick();
        day.findViewById(R.id.radioButtonNight).performClick();
        TestApp.idle();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The stored value is the same text as its key, NIGHT_MODE.
        assertEquals("NIGHT_MODE", settings(day).getString("NIGHT_MODE", null));
        MainActivity night = relaunched(day);
        assertTrue(settingsShown(night));
        // uiMode packs several fields; masking with UI_MODE_NIGHT_MASK keeps only the night bits.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertTrue(((CompoundButton) night.findViewById(R.id.radioButtonNight)).isChecked());
    }

    /** Default tab, animations and currency: stored, and the next start and the totals use them. */
    @Test
    public void defaultTabAnimationsAndCurrencyAreUsed() {
        TestApp.signUpVerified();
        MainActivity activity = openSettings(TestApp.startMain().get());
        // Each title expands its section. The currency spinner is set only after the looper has
        // run following the expand.
        activity.findViewById(R.id.linearTitleDefaultTab).performClick();
        activity.findViewById(R.id.radioButtonChat).performClick();
        activity.findViewById(R.id.animSwitch).performClick();
        activity.findViewById(R.id.linearTitleCurrency).performClick();
        TestApp.idle();
        ((Spinner) activity.findViewById(R.id.currencySpinner)).setSelection(1);
        TestApp.idle();

        // Default true: only a stored false passes, which shows the switch wrote the key.
        assertFalse(settings(activity).getBoolean("ANIMATIONS", true));
        assertEquals("€", MainActivity.currency);
        // A fresh MainActivity reads DEFAULT_TAB and opens on chat.
        MainActivity next = TestApp.startMain().get();
        Fragment chat = next.getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");
        assertTrue(chat != null && chat.isVisible());

        next.findViewById(R.id.menu_tools).performClick();
        TestApp.idleFor(1000);
        next.findViewById(R.id.tools_bet_tracker).performClick();
        TestApp.idleFor(1000);
        // FragmentStateAdapter tags its pages f plus the item id, which by default is the
        // position, so f1 is the second page, the one holding the totals.
        Fragment totals = next.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT")
                .getChildFragmentManager().findFragmentByTag("f1");
        // Only the trailing symbol is checked, not the amount.
        assertTrue(((TextView) totals.getView().findViewById(R.id.txtAmount)).getText().toString().endsWith("€"));
    }

    /** Notifications: the switch unsubscribes and subscribes the tips, VIP and admin topics. */
    @Test
    public void notificationsSwitchUnsubscribesAndSubscribesTheTopics() {
        TestApp.signUpVerified();
        // An admin with a VIP date 30 days ahead, so all three topics apply while notifications
        // are on.
        seedUser(true, 30);
        MainActivity activity = openSettings(TestApp.startMain().get());

        // The first click turns notifications off; the looper runs so the unsubscribes complete
        // before the topic set is read.
        activity.findViewById(R.id.notifSwitch).performClick();
        TestApp.idle();
        Set<String> off = SubscribedTopics.now();
        // None of the three topics may remain.
        assertFalse(off.contains("betting_tips") || off.contains("vip_tips") || off.contains("admins"));
        assertFalse(settings(activity).getBoolean("NOTIFICATIONS", true));

        activity.findViewById(R.id.notifSwitch).performClick();
        TestApp.idle();
        // Switching back on must subscribe all three topics for this user.
        assertTrue(SubscribedTopics.now().containsAll(Arrays.asList("betting_tips", "vip_tips", "admins")));
        assertTrue(settings(activity).getBoolean("NOTIFICATIONS", false));
    }

    /** Only a VIP whose date has not passed gets VIP tips, and only admins the admin topic. */
    @Test
    public void notificationsSubscribeVipAndAdminTopicsOnlyForThoseUsers() {
        // Drops any admin subscription left from earlier, so only this user's data decides whether
        // admins appears below.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("admins");
        TestApp.signUpVerified();
        // Not an admin, and a VIP date one day in the past, so the VIP counts as expired.
        seedUser(false, -1);
        MainActivity activity = openSettings(TestApp.startMain().get());

        // Off then on, so the subscribe step runs with this user's data.
        activity.findViewById(R.id.notifSwitch).performClick();
        activity.findViewById(R.id.notifSwitch).performClick();
        TestApp.idle();
        Set<String> on = SubscribedTopics.now();
        assertTrue(on.contains("betting_tips"));
        assertFalse(on.contains("vip_tips") || on.contains("admins"));
    }

    /** Tutorial replay: after "yes", the main screen shows the three TapTargetView steps, then the switch goes off. */
    @Test
    public void tutorialSwitchReplaysTheTapTargetSequence() {
        TestApp.signUpVerified();
        MainActivity activity = openSettings(TestApp.startMain().get());
        activity.findViewById(R.id.tutorialSwitch).performClick();
        TestApp.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idleFor(1000);
        assertTrue(settings(activity).getBoolean("ENABLE_SHOWCASE_TUTORIAL", false));
        // Besides the main flag, both tutorial preference files are set to show again.
        assertTrue(activity.getSharedPreferences("SHOW_ADD_TUTORIAL", Context.MODE_PRIVATE).getBoolean("SHOW", false));
        assertTrue(activity.getSharedPreferences("SHOW_INFO_TUTORIAL", Context.MODE_PRIVATE).getBoolean("SHOW", false));

        // Each pass expects a TapTargetView in the decor view and clicks it to move the sequence
        // on; after three clicks none may remain.
        for (int step = 1; step <= 3; step++) {
            TapTargetView target = tapTarget(activity);
            assertTrue("step " + step, target != null);
            target.performClick();
            TestApp.idleFor(1000);
        }
        assertNull(tapTarget(activity));
        assertFalse(((CompoundButton) activity.findViewById(R.id.tutorialSwitch)).isChecked());
        // Default true: only a stored false passes, so finishing the sequence must write the flag
        // off.
        assertFalse(settings(activity).getBoolean("ENABLE_SHOWCASE_TUTORIAL", true));
    }

    /** Declining the tutorial dialog turns the switch back off and shows nothing. */
    @Test
    public void tutorialDeclinedTurnsTheSwitchOff() {
        TestApp.signUpVerified();
        MainActivity activity = openSettings(TestApp.startMain().get());
        activity.findViewById(R.id.tutorialSwitch).performClick();
        TestApp.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idleFor(1000);
        assertFalse(((CompoundButton) activity.findViewById(R.id.tutorialSwitch)).isChecked());
        // Default true again, so the decline must store false explicitly.
        assertFalse(settings(activity).getBoolean("ENABLE_SHOWCASE_TUTORIAL", true));
        assertNull(tapTarget(activity));
    }

    /** Ad consent: the toggle shows the stored status; the consent form can't load here, so it stays. */
    @Test
    public void consentRowShowsTheStoredStatus() {
        TestApp.signUpVerified();
        // commit() writes synchronously, so the status is stored before the activity starts and
        // reads it.
        settings(RuntimeEnvironment.getApplication()).edit().putString("CONSENT_STATUS", "NON_PERSONALIZED").commit();
        MainActivity activity = openSettings(TestApp.startMain().get());
        CompoundButton consent = activity.findViewById(R.id.togglePriv);
        assertFalse(consent.isChecked());
        // The background must be a ColorDrawable, or the cast throws; red here marks the
        // non-personalized status.
        assertEquals(activity.getColor(R.color.red), ((ColorDrawable) consent.getBackground()).getColor());

        activity.findViewById(R.id.linearTitlePriv).performClick();
        // Expanding the section and confirming tries to load the consent form; with no form
        // available, the stored status and the toggle keep their values.
        activity.findViewById(R.id.linearPrivacyOK).performClick();
        TestApp.idleFor(1000);
        assertFalse(consent.isChecked());
        assertEquals("NON_PERSONALIZED", settings(activity).getString("CONSENT_STATUS", null));

        // A tap on the toggle itself changes nothing: it only shows the stored status.
        long t = SystemClock.uptimeMillis();
        // Dispatched touches, unlike performClick, go through any touch listener on the toggle, so
        // this checks what a user's tap does.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The point 1,1 lies inside the view, and down and up share one timestamp.
            MotionEvent touch = MotionEvent.obtain(t, t, action, 1f, 1f, 0);
            consent.dispatchTouchEvent(touch);
            // recycle returns the event to the pool once it has been dispatched.
            touch.recycle();
        }
        TestApp.idle();
        assertFalse(consent.isChecked());
    }

    /** Manage subscriptions: with no subscription on record it opens Play's subscriptions page. */
    @Test
    public void manageSubscriptionsOpensThePlaySubscriptionsPage() {
        TestApp.signUpVerified();
        MainActivity activity = openSettings(TestApp.startMain().get());
        // Expanding the Subscriptions section reveals the button.
        activity.findViewById(R.id.linearTitleSubs).performClick();
        activity.findViewById(R.id.btnSubs).performClick();
        TestApp.idleFor(1000);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", page.getDataString());
    }

    /** Hiding Settings collapses every section, the last ones (default tab, currency) too. */
    @Test
    public void hidingSettingsCollapsesEverySection() {
        TestApp.signUpVerified();
        MainActivity activity = openSettings(TestApp.startMain().get());
        // titles and sections are index-aligned; the language section is the spinner itself.
        int[] titles = {R.id.linearTitlePriv, R.id.linearTitleLang, R.id.linearTitleNight, R.id.linearTitleSubs,
                R.id.linearTitleDefaultTab, R.id.linearTitleCurrency};
        int[] sections = {R.id.relativePriv, R.id.langSpinner, R.id.relativeNightMode, R.id.relativeSubs,
                R.id.relativeDefaultTab, R.id.relativeCurrency};
        // Each click expands its section, as the following check requires.
        for (int title : titles) activity.findViewById(title).performClick();
        for (int section : sections) assertEquals(View.VISIBLE, activity.findViewById(section).getVisibility());

        Fragment settings = activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        // Hiding and then showing runs the fragment's hidden-change callbacks both ways; every
        // section must end up GONE after both.
        activity.getSupportFragmentManager().beginTransaction().hide(settings).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(settings).commitNow();
        for (int section : sections) {
            // The resource name is the failure message, so a failing run names the section that
            // stayed open.
            assertEquals(activity.getResources().getResourceEntryName(section), View.GONE,
                    settings.getView().findViewById(section).getVisibility());
        }
    }

    /**
     * Both clicks need idling: the More fragment must be showing before its Settings row can be
     * found.
     */
    private static MainActivity openSettings(MainActivity activity) {
        activity.findViewById(R.id.menu_more).performClick();
        TestApp.idleFor(1000);
        activity.findViewById(R.id.linearSettings).performClick();
        TestApp.idleFor(1000);
        return activity;
    }

    /**
     * The selection itself triggers the recreate, which relaunched then follows.
     */
    private static MainActivity chooseLanguage(MainActivity activity, int position) {
        activity.findViewById(R.id.linearTitleLang).performClick();
        TestApp.idle();
        ((Spinner) activity.findViewById(R.id.langSpinner)).setSelection(position);
        TestApp.idle();
        return relaunched(activity);
    }

    /** MainActivity.recreate() finishes and starts its own intent again: start that one. */
    private static MainActivity relaunched(MainActivity activity) {
        // recreate() must finish the old instance; Robolectric records the intent it starts
        // instead of launching it.
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // The new instance is built from that exact intent, so any extras telling it to reopen
        // Settings are kept.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        TestApp.idleFor(1000);
        return next;
    }

    private static boolean settingsShown(MainActivity activity) {
        Fragment settings = activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        return settings != null && settings.isVisible();
    }

    /**
     * vipDays may be negative to put the VIP date in the past. set() replaces the whole user
     * document, leaving only these two fields.
     */
    private static void seedUser(boolean admin, int vipDays) {
        Map<String, Object> user = new HashMap<>();
        user.put("admin", admin);
        // The date comes from the JVM clock, so 30 days ahead and one day back are well clear of
        // the expiry boundary.
        user.put("vip", new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(vipDays)));
        FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(user);
        TestApp.idle();
    }

    private static Context inLocale(Context context, String language) {
        // Copies the current configuration and swaps only the locale, so strings resolve as that
        // language would show them.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only direct children of the decor view are checked, and the first TapTargetView found is
     * returned.
     */
    private static TapTargetView tapTarget(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) return (TapTargetView) decor.getChildAt(i);
        }
        return null;
    }
}
