/*
 * Checks the main screen's navigation under Robolectric. Each test signs up a verified user
 * through TestApp, starts MainActivity, taps bottom-navigation items or presses back, and checks
 * the outcome with assertShows. That check requires exactly one visible fragment with the expected
 * tag and a toolbar title matching it. The default tab is read from DEFAULT_TAB in the SETTINGS
 * preferences, which setDefaultTab writes before the activity starts. Waits use TestApp.idleFor so
 * fragment transactions and delayed work finish before assertions.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the bottom navigation, the default tab and the back button.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void bottomNavigationOpensEachScreenWithItsTitle() {
        TestApp.signUpVerified();
        MainActivity main = TestApp.startMain().get();
        // Without a saved setting the screen opens on tips.
        assertShows(main, "TIPS_FRAGMENT", R.string.betting_tips);

        tap(main, R.id.menu_tools);
        assertShows(main, "TOOLS_FRAGMENT", R.string.betting_tools);
        tap(main, R.id.menu_chat);
        assertShows(main, "CHAT_FRAGMENT", R.string.betting_chat);
        tap(main, R.id.menu_vip);
        assertShows(main, "VIP_FRAGMENT", R.string.vip);
        tap(main, R.id.menu_more);
        assertShows(main, "MORE_FRAGMENT", R.string.more);
        // Tips is visited again at the end to show that returning to an earlier tab leaves only it
        // visible.
        tap(main, R.id.menu_tips);
        assertShows(main, "TIPS_FRAGMENT", R.string.betting_tips);
    }

    @Test
    public void defaultTabFollowsTheSettingUnlessATipNotificationOpensTips() {
        TestApp.signUpVerified();
        setDefaultTab("TOOLS");
        assertShows(TestApp.startMain().get(), "TOOLS_FRAGMENT", R.string.betting_tools);

        setDefaultTab("CHAT");
        assertShows(TestApp.startMain().get(), "CHAT_FRAGMENT", R.string.betting_chat);

        MainActivity fromNotification = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("TIPS", true)).setup().get();
        TestApp.idleFor(1000);
        assertShows(fromNotification, "TIPS_FRAGMENT", R.string.betting_tips);
    }

    @Test
    public void backStepsFromTotalsToBetsToToolsToDefaultTabThenAsksToExit() {
        TestApp.signUpVerified();
        MainActivity main = TestApp.startMain().get();
        tap(main, R.id.menu_tools);
        main.getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT").requireView()
                .findViewById(R.id.tools_bet_tracker).performClick();
        TestApp.idleFor(1000);
        // The bet tracker is found under "MAIN_FRAGMENT" once the tools item is tapped.
        BetsMainFragment tracker = (BetsMainFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        ViewPager2 pager = tracker.requireView().findViewById(R.id.viewPagerBets);
        pager.setCurrentItem(1);
        TestApp.idleFor(500);
        // On the tracker's second page the main fab state is off.
        assertFalse(main.fabState());

        // The first back only turns the pager back to page 0 and turns the fab state on again,
        // without leaving the tracker.
        back(main);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.fabState());
        back(main);
        assertShows(main, "TOOLS_FRAGMENT", R.string.betting_tools);
        back(main);
        assertShows(main, "TIPS_FRAGMENT", R.string.betting_tips);

        // Back on the default tab asks to exit; the negative button keeps the activity, and the
        // positive button finishes it.
        back(main);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        back(main);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backFromACalculatorGoesToToolsAndFromSettingsToMore() {
        TestApp.signUpVerified();
        MainActivity main = TestApp.startMain().get();
        tap(main, R.id.menu_tools);
        main.getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT").requireView()
                .findViewById(R.id.tools_odds_converter).performClick();
        TestApp.idleFor(1000);
        assertShows(main, "ODDS_FRAGMENT", R.string.odds_calculator);
        back(main);
        assertShows(main, "TOOLS_FRAGMENT", R.string.betting_tools);

        tap(main, R.id.menu_more);
        main.getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT").requireView()
                .findViewById(R.id.linearSettings).performClick();
        TestApp.idleFor(1000);
        assertShows(main, "SETTINGS_FRAGMENT", R.string.settings);
        back(main);
        assertShows(main, "MORE_FRAGMENT", R.string.more);
    }

    @Test
    public void withNoSignedInUserTheMainScreenSignsOutOnceAndReturnsToLogin() {
        TestApp.signUpVerified();
        FirebaseAuth.getInstance().signOut();
        MainActivity main = TestApp.startMain().get();

        // Popping the started intent shows a single switch to LoginActivity; the null on the next
        // line proves no second start followed.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Exactly one toast shows, along with the sign-out.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(main.isFinishing());
    }

    private static void tap(MainActivity main, int menuId) {
        main.findViewById(menuId).performClick();
        // The 1000 ms idle lets the tab's fragment transaction and title update finish.
        TestApp.idleFor(1000);
    }

    private static void back(MainActivity main) {
        // Calls the activity's back handling directly, as the system back button would.
        main.onBackPressed();
        TestApp.idleFor(500);
    }

    private static void setDefaultTab(String tab) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .edit().putString("DEFAULT_TAB", tab).apply();
    }

    /** The only visible screen is the one under tag, and the toolbar title is its title. */
    private static void assertShows(MainActivity main, String tag, int title) {
        // The tags of all visible fragments are collected; comparing them with List.of(tag) fails
        // if any other screen is still visible.
        List<String> visible = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) visible.add(fragment.getTag());
        }
        assertEquals(List.of(tag), visible);
        assertEquals(main.getString(title), ((TextView) main.findViewById(R.id.tvActionBarTitle)).getText().toString());
    }
}
