/*
 * Checks that the app's launch entry opens the sign-in screen, and prints the text on that screen.
 * The test asks the package manager which activity answers the launcher intent and starts that
 * activity with the same intent. It then asserts that the three sign-in buttons are visible. The
 * describe method walks the window's view tree to build the printed list.
 */
package com.jalsario.betSaveSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's start in its host: the launcher activity is resolved from the manifest's MAIN/LAUNCHER
 * intent and started. Run alone (the README's start command) it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsSignInOptions() {
        // Limiting the query to the app's own package keeps launcher activities from other
        // installed packages out of the result.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one match is required, so a second MAIN/LAUNCHER activity in the manifest fails
        // here instead of making found.get(0) arbitrary.
        assertEquals(1, found.size());
        launch.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));

        // setup() runs the activity through create, start, resume and the first layout, so
        // isShown() below reflects real visibility.
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Runs work that was posted to the main looper during start-up, so views filled in
        // asynchronously are present before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Checks the resolved name against LoginActivity after the fact; the activity is built
        // from LoginActivity.class directly, so this is what ties the launcher entry to it.
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);
        assertTrue(activity.findViewById(R.id.btnSignInWithEmail).isShown());
        assertTrue(activity.findViewById(R.id.btnSignInWithGoogle).isShown());
        assertTrue(activity.findViewById(R.id.fb_login_button).isShown());
        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println("Started " + found.get(0).activityInfo.name + "; on screen:\n" + screen);
    }

    private static void describe(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so returning here skips every descendant as well.
        if (!view.isShown()) return;
        // Buttons and EditTexts are TextView subclasses, so they are listed too; views with empty
        // text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(view.getClass().getSimpleName()).append("] ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
