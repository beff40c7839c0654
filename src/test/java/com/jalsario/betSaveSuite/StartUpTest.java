package com.jalsario.betSaveSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.appopen.AppOpenRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** The app's own start-up parts: the app open ad manager and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /** MyApplication's AppOpenManager asks for an app open ad each time the app comes to the front. */
    @Test
    public void appOpenAdIsAskedForOnEachReturnToTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not create manifest providers; this is the one lifecycle-process declares.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        TestApp.idle();
        assertEquals(1, AppOpenRequests.madeWith(app));
        TestApp.idleFor(1500); // the load fails here: nothing is shown over the login screen
        assertNull(shadowOf(login.get()).getNextStartedActivity());

        login.pause().stop();
        TestApp.idleFor(1000); // the process counts as in the background 700 ms after the last stop
        TestApp.signUpVerified();
        ActivityController<MainActivity> main = TestApp.startMain();
        assertEquals(2, AppOpenRequests.madeWith(app));

        main.pause().stop().destroy();
        login.destroy();
        TestApp.idleFor(1000);
    }

    /** With MainActivity's thresholds (5 launches, 7 days) the rating dialog shows, once. */
    @Test
    public void ratePromptShowsOnceAfterFiveLaunchesAndSevenDays() {
        TestApp.signUpVerified();
        firstLaunchDaysAgo(8);
        for (int launch = 1; launch <= 4; launch++) {
            assertNull("launch " + launch, launchAndGetRatingDialog());
        }
        AlertDialog dialog = launchAndGetRatingDialog();
        assertNotNull(dialog);
        Context context = dialog.getContext();
        assertEquals(context.getString(R.string.how_was_your_exp),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(context.getString(R.string.confirm), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "later"
        TestApp.idle();
        assertNull(launchAndGetRatingDialog());
    }

    /** The prompt needs the days as well as the launches, and a recreation is no launch. */
    @Test
    public void ratePromptWaitsForTheDaysAndIgnoresRecreation() {
        TestApp.signUpVerified();
        firstLaunchDaysAgo(6);
        for (int launch = 1; launch <= 6; launch++) {
            assertNull("launch " + launch, launchAndGetRatingDialog());
        }

        firstLaunchDaysAgo(8);
        ActivityController<MainActivity> controller = TestApp.startMain();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        shown.dismiss();
        controller.recreate(); // a configuration change: onCreate gets the saved state
        TestApp.idleFor(1000);
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    private static void firstLaunchDaysAgo(int days) {
        // The AppRating stand-in keeps the date it counts the days from under "remind_timestamp".
        ratingPrefs().edit().putLong("remind_timestamp",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).commit();
    }

    private static SharedPreferences ratingPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_rating", Context.MODE_PRIVATE);
    }

    /** One launch of MainActivity; returns the rating dialog it shows, or null. */
    private static AlertDialog launchAndGetRatingDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        TestApp.startMain();
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after != null && after.isShowing() ? (AlertDialog) after : null;
    }
}
