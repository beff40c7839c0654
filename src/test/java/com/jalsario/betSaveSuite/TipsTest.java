/*
 * Drives MainActivity's tips tab through Robolectric, using data written directly to Firestore
 * under betting_tips/tips/betting_seasons/{season}/{kind}/{id}. Each test makes a fresh season
 * pair with newCurrentSeason and seeds tips with putTip. It signs up a new account, sets user
 * fields such as vip or admin through setUserField, and then starts MainActivity. The page, row
 * and text helpers find the ViewPager's page fragments by their "f" + position tag and match rows
 * by their "HomeN - AwayN" text. They then read visibility, icons and statistics from the views.
 * The tall h1200dp screen gives the RecyclerView room to lay out every seeded row, because the row
 * lookups only see attached children.
 */
package com.jalsario.betSaveSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The tips tab (pre-match and live pages), its season statistics, the VIP gate, and the admin's
 * add-tip form and settling. Each test works on a season of its own, made the current one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TipsTest {

    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long HOUR = 3600_000L;

    @Test
    public void tipsTabListsSeasonTipsOnBothPagesAndHistoryAddsPastOnes() {
        // Each part of this test checks which of four seeded tips is shown: 1 is upcoming
        // pre-match, 2 is pre-match but settled two days ago, 3 is live, and 4 is in the sibling
        // season, so it must never appear.
        String season = newCurrentSeason();
        long now = System.currentTimeMillis();
        putTip(season, "prematch_tips", 1, now + 2 * HOUR, false, false, null, "2", "1.80");
        putTip(season, "prematch_tips", 2, now - 48 * HOUR, false, false, "won", "2", "1.50");
        putTip(season, "live_tips", 3, now + HOUR, false, false, null, "1", "2.10");
        putTip(season + "x", "live_tips", 4, now + HOUR, false, false, null, "1", "2.10");
        TestApp.signUpVerified();
        MainActivity activity = TestApp.startMain().get();

        Fragment preMatch = page(activity, 0);
        Spinner spinner = preMatch.getView().findViewById(R.id.seasonSpinner);
        // The spinner starts on the season that newCurrentSeason made current, labelled "Season "
        // plus its name; the sibling season is still offered as an entry.
        assertEquals("Season " + season, spinner.getSelectedItem());
        assertTrue(spinnerEntries(spinner).contains("Season " + season + "x"));
        assertEquals(Collections.singletonList("Home1 - Away1"), matches(preMatch));
        View row = row(preMatch, 1);
        assertEquals("League 1", text(row, R.id.tvMatchLeague));
        // The start time is shown in the device's zone in the same pattern putTip uses, so
        // formatting the same millis locally must give the same text.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(now + 2 * HOUR)),
                text(row, R.id.tvMatchTime));
        assertEquals("2@1.80", text(row, R.id.tvOdds));
        // An unsettled tip shows the clock icon; the icon is compared by the resource id the
        // drawable was created from.
        assertEquals(R.drawable.ic_baseline_access_time_24, icon(row));

        TextView historyFab = preMatch.getView().findViewById(R.id.historyFab);
        historyFab.performClick();
        // Lets the posted work after the toggle run, so the list and the button label are read
        // once they have updated.
        TestApp.idleFor(600);
        assertEquals(Arrays.asList("Home1 - Away1", "Home2 - Away2"), matches(preMatch));
        // The history view adds the past tip 2, and its "won" result gives it the check icon.
        assertEquals(R.drawable.ic_baseline_check_circle_32, icon(row(preMatch, 2)));
        assertEquals("Hide history", historyFab.getText().toString());
        historyFab.performClick();
        TestApp.idleFor(600);
        // A second click hides history again and drops tip 2.
        assertEquals(Collections.singletonList("Home1 - Away1"), matches(preMatch));

        TabLayout tabs = activity.findViewById(R.id.tabLayoutTips);
        // Page 1 is the live page. Its spinner label is the live_tip_season string plus the season
        // name, and it lists only tip 3, not tip 4 from the sibling season.
        tabs.getTabAt(1).view.performClick();
        TestApp.idleFor(1000);
        Fragment live = page(activity, 1);
        assertEquals(activity.getString(R.string.live_tip_season) + " " + season,
                ((Spinner) live.getView().findViewById(R.id.seasonSpinner)).getSelectedItem());
        assertEquals(Collections.singletonList("Home3 - Away3"), matches(live));
    }

    @Test
    public void seasonSheetComputesStatisticsFromSettledTips() {
        String season = newCurrentSeason();
        long past = System.currentTimeMillis() - 48 * HOUR;
        // Expected current-season figures: tip 1 won (stake 2 at 2.00), tip 2 lost (stake 1 at
        // 1.50), tip 3 void (result "null"), and tip 4 unsettled (null), which is left out. The
        // assertion below expects: won 1, lost 1, refunded 1, total 2 (won plus lost), and average
        // odds (2.00+1.50+3.00)/3 = 2.17. Profit is 2×(2.00−1) − 1 = +1.00. ROI is the return 4
        // over 3 staked, 133.33%, and yield is the profit 1 over 3 staked, 33.33%.
        putTip(season, "prematch_tips", 1, past, false, false, "won", "2", "2.00");
        putTip(season, "prematch_tips", 2, past, false, false, "lost", "1", "1.50");
        putTip(season, "prematch_tips", 3, past, false, false, "null", "1", "3.00");
        putTip(season, "prematch_tips", 4, past, false, false, null, "5", "9.00");
        // Sibling-season tips, one per page, used for the single-lost-tip check after the spinner
        // switch.
        putTip(season + "x", "prematch_tips", 5, past, false, false, "lost", "1", "1.50");
        putTip(season, "live_tips", 6, past, false, false, "won", "2", "2.00");
        putTip(season + "x", "live_tips", 7, past, false, false, "lost", "1", "1.50");
        TestApp.signUpVerified();
        MainActivity activity = TestApp.startMain().get();
        View view = page(activity, 0).getView();

        // The arrow opens the season bottom sheet; the test needs it fully expanded before reading
        // the statistics.
        view.findViewById(R.id.bottom_sheet_arrow).performClick();
        TestApp.idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(view.findViewById(R.id.bottomSheetPublicTips)).getState());
        assertEquals(Arrays.asList("1", "1", "1", "2", "2.17", "+1.00", "133.33%", "33.33%"), statistics(view));

        Spinner spinner = view.findViewById(R.id.seasonSpinner);
        // Switching to the sibling season recomputes the figures from its one lost tip: the stake
        // of 1 returns 0 (ROI 0.00%) and the profit −1 over 1 staked gives a yield of −100.00%.
        spinner.setSelection(spinnerEntries(spinner).indexOf("Season " + season + "x"));
        TestApp.idleFor(1000);
        List<String> lostOnly = Arrays.asList("0", "1", "0", "1", "1.50", "-1.00", "0.00%", "-100.00%");
        assertEquals(lostOnly, statistics(view));
        // A tip settled in the season not picked leaves the sheet as it is.
        putTip(season, "prematch_tips", 4, past, false, false, "won", "5", "9.00");
        TestApp.idleFor(1000);
        assertEquals(lostOnly, statistics(view));

        // The live page's sheet the same way: one lost tip of stake 1 at 1.50 in the older season.
        ((TabLayout) activity.findViewById(R.id.tabLayoutTips)).getTabAt(1).view.performClick();
        TestApp.idleFor(1000);
        View live = page(activity, 1).getView();
        Spinner liveSpinner = live.findViewById(R.id.seasonSpinner);
        liveSpinner.setSelection(spinnerEntries(liveSpinner).indexOf(activity.getString(R.string.live_tip_season) + " " + season + "x"));
        TestApp.idleFor(1000);
        assertEquals(lostOnly, statistics(live));
        // The same check on the live page: re-settling current-season tip 6 leaves the sibling
        // season's figures untouched.
        putTip(season, "live_tips", 6, past, false, false, "lost", "2", "2.00");
        TestApp.idleFor(1000);
        assertEquals(lostOnly, statistics(live));
    }

    @Test
    public void unsettledVipTipStaysLockedForPlainUserAndOpensVipScreen() {
        String season = newCurrentSeason();
        long now = System.currentTimeMillis();
        // Tip 1 is VIP and upcoming, tip 2 is a bonus tip, tip 3 is plain, and tip 4 is VIP but
        // already settled, so the last one checks that a result lifts the VIP lock.
        putTip(season, "prematch_tips", 1, now + 4 * HOUR, true, false, null, "2", "1.80");
        putTip(season, "prematch_tips", 2, now + 3 * HOUR, false, true, null, "2", "1.80");
        putTip(season, "prematch_tips", 3, now + 2 * HOUR, false, false, null, "2", "1.80");
        putTip(season, "prematch_tips", 4, now - HOUR, true, false, "won", "2", "1.80");
        TestApp.signUpVerified();
        MainActivity activity = TestApp.startMain().get();
        Fragment preMatch = page(activity, 0);

        assertTrue(vipLocked(row(preMatch, 1)));
        assertTrue(bonusLocked(row(preMatch, 2)));
        assertFalse(vipLocked(row(preMatch, 3)) || bonusLocked(row(preMatch, 3)));
        // Once settled, the VIP tip's content is readable, but its VIP badge stays visible.
        assertFalse(vipLocked(row(preMatch, 4)));
        assertEquals(View.VISIBLE, row(preMatch, 4).findViewById(R.id.imgVIP).getVisibility());

        // a plain user gets no result panel on a long press
        row(preMatch, 3).findViewById(R.id.relativeParentTip).performLongClick();
        // A long press opens the result panel only for admins, as the settle helper shows; for a
        // plain account the panel stays GONE.
        assertEquals(View.GONE, row(preMatch, 3).findViewById(R.id.linearTipResult).getVisibility());

        // rewarded ads never load here, so the bonus tip stays locked
        row(preMatch, 2).findViewById(R.id.relativeParentTip).performClick();
        TestApp.idle();
        assertEquals(activity.getString(R.string.rewarded_not_ready), ShadowToast.getTextOfLatestToast());
        assertTrue(bonusLocked(row(preMatch, 2)));

        // Tapping a locked VIP row is expected to show the fragment tagged VIP_FRAGMENT in place
        // of the tips fragment, which becomes not visible.
        row(preMatch, 1).findViewById(R.id.relativeParentTip).performClick();
        TestApp.idleFor(1000);
        Fragment vip = activity.getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
        assertTrue(vip instanceof VipTipsFragment && vip.isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT").isVisible());
    }

    @Test
    public void vipDateAheadOrAdminUnlocksTipsAndExpiredDateDoesNot() {
        // Each signUpVerified call makes a new signed-in account, so each vip or admin field below
        // applies to that account alone. Each tipFor call starts a new MainActivity that reads the
        // field.
        String season = newCurrentSeason();
        long now = System.currentTimeMillis();
        putTip(season, "prematch_tips", 1, now + 2 * HOUR, true, false, null, "2", "1.80");
        putTip(season, "live_tips", 2, now + HOUR, true, false, null, "2", "1.80");

        TestApp.signUpVerified();
        // A vip date 24 hours in the past counts as expired and leaves the VIP tip locked.
        setUserField("vip", new Date(now - 24 * HOUR));
        assertTrue(vipLocked(tipFor(0, 1)));

        TestApp.signUpVerified();
        // A vip date 24 hours ahead unlocks VIP tips on both the pre-match page and the live page.
        setUserField("vip", new Date(now + 24 * HOUR));
        assertFalse(vipLocked(tipFor(0, 1)));
        assertFalse(vipLocked(tipFor(1, 2)));

        TestApp.signUpVerified();
        setUserField("admin", true);
        assertFalse(vipLocked(tipFor(0, 1)));
    }

    @Test
    public void adminOpensAddTipFormWhichSavesTipUnderNextId() {
        // The default time zone is changed for the whole JVM, so the finally block restores it for
        // the tests that run afterwards.
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is afternoon now, where 12-hour and 24-hour hours differ
        int hourUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks the offset that makes local time 15:xx. For example, at 09 UTC the offset is
        // (15−9+24)%24 = 6, giving GMT+6. At 20 UTC it is 19, and because that is above 11 it
        // becomes 19−24 = −5, giving GMT-5. Offsets therefore stay within −12..+11.
        int offset = (15 - hourUtc + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", offset > 11 ? offset - 24 : offset)));
        try {
            String season = newCurrentSeason();
            // The counter starts at 41, so the form's next tip must be stored under id 42. Merge
            // keeps the current_season field.
            tipsDoc().set(Collections.singletonMap("tip_id_counter", 41L), SetOptions.merge());
            TestApp.signUpVerified();
            setUserField("admin", true);
            MainActivity activity = TestApp.startMain().get();
            View tipsFab = page(activity, 0).getView().findViewById(R.id.tipsFab);
            assertEquals(View.VISIBLE, tipsFab.getVisibility());
            tipsFab.performClick();
            // Robolectric records the intent instead of starting the activity, so the test builds
            // ActivityAddTip from the recorded intent itself.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivityAddTip.class.getName(), started.getComponent().getClassName());

            ActivityAddTip form = Robolectric.buildActivity(ActivityAddTip.class, started).setup().get();
            TestApp.idle();
            // the date comes prefilled with the present time
            fillForm(form, "Olympic", "Rovers");
            form.findViewById(R.id.radioSoccer).performClick();
            // the code lets only the uid "ADMIN_UID_PLACEHOLDER" (or nobody signed in) upload
            form.findViewById(R.id.btnAddTip).performClick();
            TestApp.idle();
            assertEquals(form.getString(R.string.error_occurred_try_again), ShadowToast.getTextOfLatestToast());
            // The refused upload must not have written tip 42.
            assertNull(stored(season, "prematch_tips", 42));

            FirebaseAuth.getInstance().signOut();
            form.findViewById(R.id.btnAddTip).performClick();
            TestApp.idle();
            BetTip saved = stored(season, "prematch_tips", 42);
            assertEquals("Olympic", saved.getHomeTeam());
            assertEquals("SOCCER", saved.getType());
            assertEquals(42L, (long) saved.getTipId());
            // The stored start must be within two minutes of now. At a local 15:xx, reading the
            // prefilled hour on a 12-hour clock would put it 43,200,000 ms away, far outside this
            // bound.
            assertTrue(Math.abs(saved.getStartDateTime() - System.currentTimeMillis()) < 120_000L);
            // A plain, non-VIP tip also gets a copy under the "tips" collection.
            assertNotNull(stored(season, "tips", 42));
            // After the save, the counter holds the id just used, and all_settled is false because
            // an open tip now exists.
            assertEquals(42L, (long) tipsDoc().get().getResult().getLong("tip_id_counter"));
            assertEquals(false, tipsDoc().get().getResult().getBoolean("all_settled"));
            assertEquals(form.getString(R.string.tip_uploaded_successfully), ShadowToast.getTextOfLatestToast());
            assertTrue(form.isFinishing());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void addTipFormNamesEmptyFieldOrMissingSportAndFilesVipAndLiveTips() {
        String season = newCurrentSeason();
        // With the counter at 70, the first accepted tip below is 71 and the live one is 72, since
        // the seven refused attempts must not advance it.
        tipsDoc().set(Collections.singletonMap("tip_id_counter", 70L), SetOptions.merge());
        // signed out: the form's uid check lets a null user through, as the code stands
        FirebaseAuth.getInstance().signOut();
        // Built without an intent, unlike the admin test; the test relies only on the form's own
        // defaults.
        ActivityAddTip form = Robolectric.buildActivity(ActivityAddTip.class).setup().get();
        TestApp.idle();
        // All the text is filled in but no sport is chosen, which must still give the
        // fill_in_all_fields message.
        fillForm(form, "A", "B");
        form.findViewById(R.id.btnAddTip).performClick();
        TestApp.idle();
        assertEquals(form.getString(R.string.fill_in_all_fields), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.radioSoccer).performClick();
        // The date prefill is saved so that each round can restore it after fillForm, before
        // blanking one field.
        String prefilledDate = text(form.getWindow().getDecorView(), R.id.txtStartTime);
        // Each round blanks one field with a single space, so whitespace must count as empty. The
        // field in question must take focus, and the button must be enabled again for the next
        // try.
        for (int field : new int[]{R.id.txtHome, R.id.txtAway, R.id.txtLeague, R.id.txtStartTime, R.id.txtTip, R.id.txtOdds, R.id.txtStake}) {
            fillForm(form, "A", "B");
            ((EditText) form.findViewById(R.id.txtStartTime)).setText(prefilledDate);
            ((EditText) form.findViewById(field)).setText(" ");
            // Clearing the toast record means the message checked next must come from this click,
            // not from the round before it, which showed the same text.
            ShadowToast.reset();
            form.findViewById(R.id.btnAddTip).performClick();
            TestApp.idle();
            assertEquals(form.getString(R.string.fill_in_all_fields), ShadowToast.getTextOfLatestToast());
            assertTrue(form.findViewById(field).hasFocus());
            assertTrue(form.findViewById(R.id.btnAddTip).isEnabled());
        }
        assertNull(stored(season, "prematch_tips", 71));
        assertEquals(70L, (long) tipsDoc().get().getResult().getLong("tip_id_counter"));

        fillForm(form, "A", "B");
        ((EditText) form.findViewById(R.id.txtStartTime)).setText(prefilledDate);
        // A VIP tip stays in prematch_tips with vip set to true, and its copy goes to vip_tips
        // instead of tips.
        form.findViewById(R.id.checkVip).performClick();
        form.findViewById(R.id.btnAddTip).performClick();
        TestApp.idle();
        assertEquals(true, stored(season, "prematch_tips", 71).getVip());
        assertNotNull(stored(season, "vip_tips", 71));
        assertNull(stored(season, "tips", 71));

        ActivityAddTip liveForm = Robolectric.buildActivity(ActivityAddTip.class).setup().get();
        TestApp.idle();
        fillForm(liveForm, "C", "D");
        // Tennis plus the live box files the tip under live_tips with type "TENNIS" and nothing in
        // prematch_tips.
        liveForm.findViewById(R.id.radioTennis).performClick();
        liveForm.findViewById(R.id.checkLive).performClick();
        liveForm.findViewById(R.id.btnAddTip).performClick();
        TestApp.idle();
        assertEquals("TENNIS", stored(season, "live_tips", 72).getType());
        assertNull(stored(season, "prematch_tips", 72));
    }

    @Test
    public void adminLongPressSettlesTipWonLostOrVoid() {
        String season = newCurrentSeason();
        long now = System.currentTimeMillis();
        putTip(season, "prematch_tips", 1, now + 3 * HOUR, false, false, null, "2", "1.80");
        putTip(season, "prematch_tips", 2, now + 2 * HOUR, false, false, null, "2", "1.80");
        putTip(season, "prematch_tips", 3, now + HOUR, true, false, null, "2", "1.80");
        TestApp.signUpVerified();
        // The uid is read before the admin flag is set, so the test can check that settling stamps
        // the admin's own uid onto the tip.
        String uid = FirebaseAuth.getInstance().getUid();
        setUserField("admin", true);
        MainActivity activity = TestApp.startMain().get();
        Fragment preMatch = page(activity, 0);

        settle(preMatch, 1, R.id.radioButtonWon);
        settle(preMatch, 2, R.id.radioButtonLost);
        // Void is stored as the string "null", not as a missing value, and it shows the
        // remove-circle icon.
        settle(preMatch, 3, R.id.radioButtonNull);

        assertEquals(activity.getString(R.string.tip_updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("won", stored(season, "prematch_tips", 1).getResult());
        assertEquals(uid, stored(season, "prematch_tips", 1).getUserId());
        assertEquals("lost", stored(season, "prematch_tips", 2).getResult());
        assertEquals("null", stored(season, "prematch_tips", 3).getResult());
        assertEquals(R.drawable.ic_baseline_check_circle_32, icon(row(preMatch, 1)));
        assertEquals(R.drawable.ic_baseline_cancel_32, icon(row(preMatch, 2)));
        assertEquals(R.drawable.ic_baseline_remove_circle_32, icon(row(preMatch, 3)));
        // The copies go to the settled tip's season: plain tips to "tips", VIP tips to "vip_tips".
        assertEquals("won", stored(season, "tips", 1).getResult());
        assertEquals("lost", stored(season, "tips", 2).getResult());
        assertEquals("null", stored(season, "vip_tips", 3).getResult());
    }

    // ---- steps ----

    private static DocumentReference tipsDoc() {
        // The root document; the tests read and write current_season, tip_id_counter and
        // all_settled on it.
        return FirebaseFirestore.getInstance().collection("betting_tips").document("tips");
    }

    private static CollectionReference tips(String season, String kind) {
        return tipsDoc().collection("betting_seasons").document(season).collection(kind);
    }

    /** The tip as stored, or null. */
    private static BetTip stored(String season, String kind, long id) {
        // getResult() is read straight away, so the read must already be complete. toObject
        // returns null for a document that does not exist, which is what the assertNull checks
        // rely on.
        return tips(season, kind).document(String.valueOf(id)).get().getResult().toObject(BetTip.class);
    }

    /** A season of this test's own, listed and made the current one (set before MainActivity starts). */
    private static String newCurrentSeason() {
        // nanoTime makes the season names unique, so tips from earlier tests in the same run never
        // fall into this season.
        String season = "season" + System.nanoTime();
        tipsDoc().collection("betting_seasons").document(season).set(Collections.singletonMap("name", season));
        // The sibling season gives the spinner a second entry and acts as the other season in the
        // isolation checks.
        tipsDoc().collection("betting_seasons").document(season + "x").set(Collections.singletonMap("name", season + "x"));
        // Merge keeps fields such as tip_id_counter that other steps put on the same document.
        tipsDoc().set(Collections.singletonMap("current_season", season), SetOptions.merge());
        TestApp.idle();
        return season;
    }

    /** A tip as the admin form stores it: "Home{id} - Away{id}", "League {id}". */
    private static void putTip(String season, String kind, long id, long start, boolean vip, boolean bonus,
                               String result, String stake, String odds) {
        // The date text is formatted from BetTip.dateToUTC(start) in the local zone. The raw Date
        // and millis are passed as well, and the id serves both as the document name and as a
        // string field.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        tips(season, kind).document(String.valueOf(id)).set(new BetTip("Home" + id, "Away" + id, "League " + id,
                "Over 2.5", odds, stake, format.format(BetTip.dateToUTC(new Date(start))), new Date(start), start,
                "SOCCER", vip, bonus, result, String.valueOf(id), "server"));
        TestApp.idle();
    }

    /** Writes one field of the signed-in user's document, as the server would. */
    private static void setUserField(String field, Object value) {
        // Merge lets the field sit next to whatever the user document already holds.
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getUid())
                .set(Collections.singletonMap(field, value), SetOptions.merge());
        TestApp.idle();
    }

    /** Starts MainActivity for the signed-in user and returns the row of tip id on page position. */
    private static View tipFor(int position, long id) {
        MainActivity activity = TestApp.startMain().get();
        // The live page fragment ("f1") is only looked up after its tab is clicked and the looper
        // has run for a second.
        if (position == 1) {
            ((TabLayout) activity.findViewById(R.id.tabLayoutTips)).getTabAt(1).view.performClick();
            TestApp.idleFor(1000);
        }
        return row(page(activity, position), id);
    }

    private static Fragment page(MainActivity activity, int position) {
        // "f" + position is the tag ViewPager2's FragmentStateAdapter gives its pages with the
        // default item ids, looked up in the tips fragment's child manager.
        return activity.getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT")
                .getChildFragmentManager().findFragmentByTag("f" + position);
    }

    private static List<String> matches(Fragment page) {
        // Reads only the rows currently attached, in layout order, so the order in the assertions
        // is the order on screen.
        RecyclerView list = page.getView().findViewById(R.id.tipList);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(text(list.getChildAt(i), R.id.tvMatch));
        }
        return result;
    }

    private static View row(Fragment page, long id) {
        RecyclerView list = page.getView().findViewById(R.id.tipList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tvMatch).equals("Home" + id + " - Away" + id)) {
                return list.getChildAt(i);
            }
        }
        // Fails with the visible match list, so a missing or filtered row is easy to tell apart
        // from a mismatch in content.
        throw new AssertionError("no row for tip " + id + " in " + matches(page));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Compares by the resource id the drawable was inflated from, so tinting or scaling does
        // not affect the check.
        return shadowOf(((ImageView) row.findViewById(R.id.imgStatus)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Locked means the VIP panel is shown while the tip content is not; bonusLocked applies the
     * same rule to the bonus panel.
     */
    private static boolean vipLocked(View row) {
        return row.findViewById(R.id.linearVIPTip).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.linearTipView).getVisibility() != View.VISIBLE;
    }

    private static boolean bonusLocked(View row) {
        return row.findViewById(R.id.linearBonusTip).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.linearTipView).getVisibility() != View.VISIBLE;
    }

    private static List<String> spinnerEntries(Spinner spinner) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // String.valueOf turns non-String adapter items into their text, so the entries can be
            // compared with label strings.
            entries.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return entries;
    }

    /** won, lost, refunded, total, average odds, profit, ROI, yield as the sheet shows them */
    private static List<String> statistics(View view) {
        List<String> values = new ArrayList<>();
        // The order of the ids fixes the order of the values in the expected lists: won, lost,
        // refunded, total, odds, profit, ROI, yield.
        for (int id : new int[]{R.id.txtTipWon, R.id.txtTipLost, R.id.txtTipRefunded, R.id.txtTipTotal,
                R.id.txtTipOdds, R.id.txtTipStakes, R.id.txtTipRoi, R.id.txtTipRate}) {
            values.add(text(view, id));
        }
        return values;
    }

    private static void settle(Fragment page, long id, int radio) {
        // performLongClick must report the press as handled, and for an admin the result panel
        // must be visible before a radio button can be tapped.
        assertTrue(row(page, id).findViewById(R.id.relativeParentTip).performLongClick());
        assertEquals(View.VISIBLE, row(page, id).findViewById(R.id.linearTipResult).getVisibility());
        row(page, id).findViewById(radio).performClick();
        // Gives the write and the list refresh time to finish, so the next row lookup and the icon
        // check see the settled state.
        TestApp.idleFor(1000);
    }

    /** Fills the text fields; the date keeps the form's own prefill. */
    private static void fillForm(ActivityAddTip form, String home, String away) {
        ((EditText) form.findViewById(R.id.txtHome)).setText(home);
        ((EditText) form.findViewById(R.id.txtAway)).setText(away);
        ((EditText) form.findViewById(R.id.txtLeague)).setText("Premier");
        ((EditText) form.findViewById(R.id.txtTip)).setText("Over 2.5");
        ((EditText) form.findViewById(R.id.txtOdds)).setText("1.90");
        ((EditText) form.findViewById(R.id.txtStake)).setText("2");
    }
}
