/*
 * Exercises the bet tracker through MainActivity under Robolectric. @Before signs up a verified
 * user. Each test seeds the user document and bets straight into Firestore under users/{uid}, and
 * photos into Storage. It then opens Tools and the tracker and reads the list, the tab title, the
 * totals page and the toolbar menu. Add-bet and bet-info screens are built from the exact intent
 * MainActivity started, which is kept in request. returnResult hands their result back, so each
 * open must come before its returnResult. Lists are read from laid-out RecyclerView rows by their
 * "[ID: n]" text, and the 1200dp-high screen leaves room for every seeded row.
 */
package com.jalsario.betSaveSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bet tracker (Tools -> bet tracker): the bets list and its totals, adding a bet, a bet's
 * details, filters, date range, betting periods and clearing all bets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BetTrackerTest {

    /**
     * The signed-up user's id. It roots the user document, its bets collection and the Bet Photos
     * folder used below.
     */
    private String uid;
    /** The add-bet or bet-info launch that MainActivity is waiting on. */
    private ShadowActivity.IntentForResult request;

    /**
     * Each test starts with a new verified account, still signed in, whose uid the helpers use.
     */
    @Before
    public void signUp() throws ReflectiveOperationException {
        TestApp.signUpVerified();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // FileProvider keeps each authority's folders in a static cache, but every test here
        // has its own app data folder: forget the previous test's folders.
        Field pathCache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it, and the static field is read with a null
        // target. If the field is missing, set-up fails with the declared
        // ReflectiveOperationException.
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
    }

    // ---- the tracker and its list

    @Test
    public void trackerListsTheCurrentPeriodsBetsNewestFirstWithTheCountInTheTab() {
        // Period 1 is current and the id counter stands at 4. Bet 1 belongs to period 0, so only
        // bets 2 to 4 are listed, newest first, and the tab counts 3.
        userDoc(1, 4);
        seed(1, 0, "10", "0", 1, true, daysAgo(9), "");
        seed(2, 1, "10", "20", 2, false, daysAgo(5), "");
        seed(3, 1, "5", "0", 3, true, daysAgo(3), "");
        seed(4, 1, "8", "12", 1, true, daysAgo(0), "");

        MainActivity main = openTracker();

        assertEquals(List.of(4L, 3L, 2L), listedIds(main));
        assertEquals("All bets (3)", tabTitle(main));
        assertEquals("Totals", tabs(main).getTabAt(1).getText().toString());
        assertEquals(main.getString(R.string.bet_keeper), ((TextView) main.findViewById(R.id.tvActionBarTitle)).getText().toString());
        // fabState is true here. It turns false later, when an earlier period is selected.
        assertTrue(main.fabState());
    }

    @Test
    public void trackerOpenedAgainStillListsOnlyTheCurrentPeriod() {
        // After going back and reopening the tracker, the list must again hold only bet 2 of
        // period 1.
        userDoc(1, 2);
        seed(1, 0, "10", "0", 1, true, daysAgo(9), "");
        seed(2, 1, "10", "20", 2, false, daysAgo(5), "");
        MainActivity main = openTracker();

        back(main);
        toolsEntry(main, R.id.tools_bet_tracker);

        assertEquals(List.of(2L), listedIds(main));
        assertEquals("All bets (1)", tabTitle(main));
    }

    // ---- adding a bet

    @Test
    public void addedBetIsStoredUnderTheNextIdAndListed() {
        // With userDoc(0, 4) the counter stands at 4, so the new bet must be stored under id 5 and
        // the counter raised to 5.
        userDoc(0, 4);
        MainActivity main = openTracker();

        ActivityAddBet add = openAddBet(main);
        // The winnings are typed with a decimal comma as "25,5" and must be stored as "25.5". The
        // row then reads "Double Live +15.50", which is 25.5 - 10 for a live bet with 2
        // selections.
        fill(add, "10", "25,5", "2", "", "BookieX");
        ((RadioButton) add.findViewById(R.id.radioButtonLive)).setChecked(true);
        add.findViewById(R.id.btnAdd).performClick();
        TestApp.idle();

        assertTrue(add.isFinishing());
        DocumentSnapshot bet = bets().document("5").get().getResult();
        assertEquals("10", bet.getString("amount"));
        assertEquals("25.5", bet.getString("winnings"));
        assertEquals(Long.valueOf(2), bet.getLong("selections"));
        assertEquals("BookieX", bet.getString("provider"));
        assertEquals(Boolean.TRUE, bet.getBoolean("live"));
        assertEquals(Long.valueOf(5), user().getLong("id_counter"));

        // The result is handed back to MainActivity before the list is read.
        returnResult(main, add);
        assertEquals(List.of(5L), listedIds(main));
        assertEquals("All bets (1)", tabTitle(main));
        assertEquals("Double Live +15.50", rowText(main, 0, R.id.info));
    }

    /**
     * Each fill sets all five fields, so one input at a time carries the fault. With no radio
     * chosen, the message is select_live_or_prematch even though the fields are valid.
     */
    @Test
    public void addBetShowsEachInputsMessageAndSavesNothing() {
        MainActivity main = openTracker();
        ActivityAddBet add = openAddBet(main);

        fill(add, "10", "5", "1", "", "");
        assertRejected(add, R.string.select_live_or_prematch);
        ((RadioButton) add.findViewById(R.id.radioButtonPreMatch)).setChecked(true);

        // From here pre-match stays checked. "1(0" and "2*" fail on symbols, empty amount and
        // winnings on filling all fields, "12." on a valid amount, "0,00" on zero, "1.5" on a
        // whole count, and 0 and 100 on the 1 to 99 range.
        fill(add, "1(0", "5", "1", "", "");
        assertRejected(add, R.string.amount_cannot_contain_symbols);
        fill(add, "10", "5", "1", "2*", "");
        assertRejected(add, R.string.odds_cannot_contain_symbols);
        fill(add, "", "", "1", "", "");
        assertRejected(add, R.string.fill_in_all_fields);
        fill(add, "", "5", "1", "", "");
        assertRejected(add, R.string.bet_amount_cannot_be_empty);
        fill(add, "12.", "5", "1", "", "");
        assertRejected(add, R.string.select_valid_amount);
        fill(add, "0,00", "5", "1", "", "");
        assertRejected(add, R.string.bet_amount_cannot_be_zero);
        fill(add, "10", "5", "1.5", "", "");
        assertRejected(add, R.string.selections_must_be_integer);
        fill(add, "10", "5", "0", "", "");
        assertRejected(add, R.string.bet_selections_cannot_be_zero);
        fill(add, "10", "5", "100", "", "");
        assertRejected(add, R.string.selections_greater_than_99);

        // No rejected attempt may have written a bet.
        assertEquals(0, bets().get().getResult().size());
    }

    @Test
    public void addBetWithoutNetworkFinishesAtOnceAndTheBetIsListed() {
        MainActivity main = openTracker();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is reported from before the add screen opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityAddBet add = openAddBet(main);
        fill(add, "10", "20", "1", "", "");
        ((RadioButton) add.findViewById(R.id.radioButtonLive)).setChecked(true);

        // No idle follows the tap, yet the screen must already be finishing, with the cache toast
        // and RESULT_OK.
        add.findViewById(R.id.btnAdd).performClick();

        assertTrue(add.isFinishing());
        assertEquals(add.getString(R.string.changes_saved_on_cache), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        returnResult(main, add);
        assertEquals(List.of(1L), listedIds(main));
    }

    @Test
    public void photoPickedForANewBetIsUploadedAndShownOnItsRow() {
        // The picked picture is a PNG, yet the bet's photo field must hold the download URL of
        // 1.jpg in period 0's folder.
        MainActivity main = openTracker();
        ActivityAddBet add = openAddBet(main);
        pickPhoto(add, pickedImage(picture("slip.png")));
        // The delete-photo button turning visible shows the pick was accepted.
        waitUntil(() -> add.findViewById(R.id.btnDelPhoto).getVisibility() == View.VISIBLE);

        // Winnings of 0 and 3 selections, pre-match.
        fill(add, "10", "0", "3", "", "");
        ((RadioButton) add.findViewById(R.id.radioButtonPreMatch)).setChecked(true);
        add.findViewById(R.id.btnAdd).performClick();
        TestApp.idle();
        returnResult(main, add);

        List<StorageReference> photos = photos(0).listAll().getResult().getItems();
        assertEquals(1, photos.size());
        // Stored as {id}.jpg whatever the picture's type, the name the bet info screen replaces and deletes.
        assertEquals(photos(0).child("1.jpg").getDownloadUrl().getResult().toString(), bets().document("1").get().getResult().getString("photo"));
        ImageView thumbnail = row(main, 0).findViewById(R.id.imgBetPhoto);
        // Either drawable type counts as the thumbnail having loaded.
        waitUntil(() -> thumbnail.getDrawable() instanceof TransitionDrawable || thumbnail.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void photoOfTwoMegabytesIsRefused() throws IOException {
        MainActivity main = openTracker();
        ActivityAddBet add = openAddBet(main);
        // big.jpg is 2048 * 1024 = 2,097,152 zero bytes, exactly two mebibytes, and not a real
        // image.
        File big = new File(imagesDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            out.write(new byte[2048 * 1024]);
        }

        // A valid photo is picked first, so the refusal must clear it as well.
        pickPhoto(add, pickedImage(picture("slip.png")));
        waitUntil(() -> add.findViewById(R.id.btnDelPhoto).getVisibility() == View.VISIBLE);
        pickPhoto(add, pickedImage(big));

        assertEquals(add.getString(R.string.too_large_image), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, add.findViewById(R.id.btnDelPhoto).getVisibility());
        // The earlier photo went with the refused one: the bet is saved without a photo.
        fill(add, "10", "0", "3", "", "");
        ((RadioButton) add.findViewById(R.id.radioButtonPreMatch)).setChecked(true);
        add.findViewById(R.id.btnAdd).performClick();
        TestApp.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The saved bet without a photo returns RESULT_OK with no data intent.
        assertNull(shadowOf(add).getResultIntent());
    }

    // ---- bet info

    @Test
    public void betInfoShowsTheFormattedBetAndSavesAnEdit() {
        // With € as the currency, amount 12.5 and winnings 30 show as 12.50€ and 30.00€. The
        // difference shows as +17.50€, and the odds as 30 / 12.5 = 2.40.
        currency("€");
        seed(1, 0, "12.5", "30", 3, false, daysAgo(0), "");
        MainActivity main = openTracker();

        ActivityBetInfo info = openBetInfo(main, 0);
        assertEquals("Bet [ID: 1]", text(info, R.id.toolBarTitle));
        assertEquals("12.50€", text(info, R.id.txtAmount));
        assertEquals("30.00€", text(info, R.id.txtWinnings));
        assertEquals("+17.50€", text(info, R.id.txtWinLoss));
        assertEquals("2.40", text(info, R.id.txtOdds));
        assertEquals("3", text(info, R.id.txtSelections));
        assertTrue(((RadioButton) info.findViewById(R.id.radioButtonPreMatch)).isChecked());

        // The first Edit tap switches to editing with the amount shown as "12.50". The second tap
        // saves and finishes.
        info.findViewById(R.id.btnEdit).performClick();
        assertEquals("12.50", text(info, R.id.txtAmount));
        ((EditText) info.findViewById(R.id.txtWinnings)).setText("40");
        ((EditText) info.findViewById(R.id.txtProviderInfo)).setText("Bookie");
        info.findViewById(R.id.btnEdit).performClick();
        TestApp.idle();

        assertTrue(info.isFinishing());
        DocumentSnapshot bet = bets().document("1").get().getResult();
        assertEquals("40", bet.getString("winnings"));
        // The amount is saved back as the edited text "12.50", not the seeded "12.5".
        assertEquals("12.50", bet.getString("amount"));
        assertEquals("Bookie", bet.getString("provider"));
        returnResult(main, info);
        // Three selections show as Parlay, and 40 - 12.50 gives +27.50€.
        assertEquals("Parlay Pre-match +27.50€", rowText(main, 0, R.id.info));
    }

    @Test
    public void deletingABetAsksFirstThenRemovesItAndItsPhoto() {
        // The bet's photo is stored where the app uploads photos, so the delete can be checked in
        // Storage too.
        seed(1, 0, "10", "5", 1, true, daysAgo(0), storedPhoto(0, 1));
        MainActivity main = openTracker();
        ActivityBetInfo info = openBetInfo(main, 0);
        waitUntil(() -> ((ImageView) info.findViewById(R.id.btnBetPhoto)).getDrawable() instanceof BitmapDrawable);

        // Declining must leave the bet in place. Only the confirmed delete removes the bet, its
        // photo and its row.
        info.onOptionsItemSelected(infoMenuItem(info, R.id.menuDelete));
        answer(false);
        assertEquals(1, bets().get().getResult().size());

        info.onOptionsItemSelected(infoMenuItem(info, R.id.menuDelete));
        answer(true);

        assertTrue(info.isFinishing());
        assertEquals(0, bets().get().getResult().size());
        assertTrue(photos(0).listAll().getResult().getItems().isEmpty());
        returnResult(main, info);
        assertEquals(List.of(), listedIds(main));
        assertEquals("All bets (0)", tabTitle(main));
    }

    @Test
    public void betOfAnEarlierPeriodCannotBeDeleted() {
        // Period 1 is current while the bet belongs to period 0, so the bet is reached by
        // selecting period 0 in the spinner.
        userDoc(1, 1);
        seed(1, 0, "10", "5", 1, true, daysAgo(3), "");
        MainActivity main = openTracker();
        select(main.findViewById(R.id.periodSpinner), 0);

        ActivityBetInfo info = openBetInfo(main, 0);

        // The item is read directly here, because infoMenuItem asserts that the item is enabled.
        assertFalse(((Toolbar) info.findViewById(R.id.infoToolbar)).getMenu().findItem(R.id.menuDelete).isEnabled());
    }

    @Test
    public void sharingSendsTheLoadedPhotoThroughTheFileProviderAndNeedsOne() {
        // Bet 2 is listed above bet 1, so row 0 opens the bet with a photo and row 1 the one
        // without.
        seed(1, 0, "10", "5", 1, true, daysAgo(0), "");
        seed(2, 0, "10", "5", 1, true, daysAgo(0), storedPhoto(0, 2));
        MainActivity main = openTracker();

        ActivityBetInfo info = openBetInfo(main, 0);
        waitUntil(() -> ((ImageView) info.findViewById(R.id.btnBetPhoto)).getDrawable() instanceof BitmapDrawable);
        info.onOptionsItemSelected(infoMenuItem(info, R.id.menuShare));

        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The stream URI uses the app's ".provider" authority and the images path. The file behind
        // it is image.jpeg in the cache images folder that imagesDir uses, and it must not be
        // empty.
        assertEquals(Uri.parse("content://" + info.getPackageName() + ".provider/images/image.jpeg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(imagesDir(), "image.jpeg").length() > 0);

        ActivityBetInfo noPhoto = openBetInfo(main, 1);
        // Starts left over from earlier are cleared, so the null check sees only this share
        // attempt.
        shadowOf(noPhoto).clearNextStartedActivities();
        noPhoto.onOptionsItemSelected(infoMenuItem(noPhoto, R.id.menuShare));
        assertNull(shadowOf(noPhoto).getNextStartedActivity());
        assertEquals(noPhoto.getString(R.string.add_photo_so_you_can_share), ShadowToast.getTextOfLatestToast());
    }

    // ---- filters

    @Test
    public void filtersShowOnlyMatchingBetsAndResetBringsAllBack() {
        // Won is checked first, and Live then narrows the list to bets that are both. The title
        // names the active choices and the count.
        seedFilterBets();
        MainActivity main = openTracker();
        tapMenu(main, R.id.menu_filter);

        check(main, R.id.checkWon);
        assertEquals(List.of(3L, 1L), listedIds(main));
        assertEquals("Won bets (2)", tabTitle(main));
        check(main, R.id.checkLive);
        assertEquals(List.of(3L), listedIds(main));
        assertEquals("Won live bets (1)", tabTitle(main));

        // Reset clears every box, and all four bets come back.
        main.findViewById(R.id.tvResetFilters).performClick();
        TestApp.idleFor(500);
        assertEquals(List.of(4L, 3L, 2L, 1L), listedIds(main));
        assertEquals("All bets (4)", tabTitle(main));
    }

    /**
     * Won and Lost exclude each other, as do Single and Parlay, while choices from different
     * groups combine. Bet 2 is the only lost single and it is live, so there are no lost pre-match
     * singles.
     */
    @Test
    public void filterChoicesExcludeTheirGroupPartnerAndCombineAcrossGroups() {
        seedFilterBets();
        MainActivity main = openTracker();
        tapMenu(main, R.id.menu_filter);

        check(main, R.id.checkWon);
        check(main, R.id.checkLost);
        assertFalse(((CheckBox) main.findViewById(R.id.checkWon)).isChecked());
        assertEquals(List.of(4L, 2L), listedIds(main));
        assertEquals("Lost bets (2)", tabTitle(main));

        check(main, R.id.checkPreMatch);
        check(main, R.id.checkParlay);
        assertEquals(List.of(4L), listedIds(main));
        assertEquals("Lost pre-match parlays (1)", tabTitle(main));

        check(main, R.id.checkSingle);
        assertFalse(((CheckBox) main.findViewById(R.id.checkParlay)).isChecked());
        assertEquals(List.of(), listedIds(main));
        assertEquals("Lost pre-match singles (0)", tabTitle(main));
    }

    // ---- date range

    @Test
    public void dateRangeShowsOnlyItsBetsAndTappingAgainClearsIt() {
        // The bets are 10, 3 and 0 days old, so the range from 5 to 1 days ago holds only bet 2.
        seed(1, 0, "10", "0", 1, true, daysAgo(10), "");
        seed(2, 0, "10", "20", 2, false, daysAgo(3), "");
        seed(3, 0, "8", "12", 1, true, daysAgo(0), "");
        MainActivity main = openTracker();

        pickDateRange(main, 5, 1);
        assertEquals(List.of(2L), listedIds(main));
        assertTrue(tabTitle(main), tabTitle(main).startsWith("Bets from ") && tabTitle(main).endsWith(" (1)"));

        // Tapping the date menu while a range is active brings back the full list.
        tapMenu(main, R.id.menu_date);
        TestApp.idleFor(500);
        assertEquals(List.of(3L, 2L, 1L), listedIds(main));
        assertEquals("All bets (3)", tabTitle(main));

        // Negative days confirm the picker's preset range without typing. That single day titles
        // the tab "Bets on" with the date.
        pickDateRange(main, -1, -1);
        assertEquals(List.of(3L), listedIds(main));
        assertEquals("Bets on " + daysAgo(0) + " (1)", tabTitle(main));
    }

    @Test
    public void rowOfTheDateRangeListOpensItsOwnBet() {
        // Bet 1 points at a local picture file and bet 2 has an empty provider. Both are dated
        // today, so the preset range lists bet 2 above bet 1.
        seed(1, 0, "10", "0", 1, true, daysAgo(0), Uri.fromFile(picture("one.jpg")).toString());
        Map<String, Object> noProvider = new HashMap<>();
        noProvider.put("provider", "");
        seed(2, 0, "10", "20", 2, false, daysAgo(0), "");
        bets().document("2").update(noProvider);
        MainActivity main = openTracker();
        pickDateRange(main, -1, -1);
        assertEquals(List.of(2L, 1L), listedIds(main));

        // Tapping the photo in row 0 must open the info screen of that row's bet, id 2, where the
        // empty provider reads "-".
        row(main, 0).findViewById(R.id.imgBetPhoto).performClick();
        TestApp.idle();

        request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals("2", request.intent.getStringExtra("ID"));
        ActivityBetInfo info = Robolectric.buildActivity(ActivityBetInfo.class, request.intent).setup().get();
        assertEquals("-", text(info, R.id.txtProviderInfo));
    }

    // ---- betting periods

    @Test
    public void newPeriodStartsWithAnEmptyListAndTheSpinnerKeepsEarlierPeriods() {
        seed(1, 0, "10", "20", 2, false, daysAgo(1), "");
        MainActivity main = openTracker();

        // With a bet saved, the period menu asks first. Confirming sets period 1 both in the
        // static MainActivity.bettingPeriod and in the user document.
        tapMenu(main, R.id.menu_period);
        answer(true);

        assertEquals(1, MainActivity.bettingPeriod);
        assertEquals(Long.valueOf(1), user().getLong("betting_period"));
        assertEquals(List.of(), listedIds(main));
        assertEquals("All bets (0)", tabTitle(main));
        Spinner periods = main.findViewById(R.id.periodSpinner);
        assertEquals(List.of("Betting period 0", "Betting period 1", "All periods"), spinnerEntries(periods));
        assertEquals(1, periods.getSelectedItemPosition());

        // Viewing an earlier period hides the add action and disables the period menu item. All
        // periods, at position 2, lists the same bet.
        select(periods, 0);
        assertEquals(List.of(1L), listedIds(main));
        assertFalse(main.fabState());
        assertFalse(menuItem(main, R.id.menu_period).isEnabled());
        select(periods, 2);
        assertEquals(List.of(1L), listedIds(main));

        // Back returns the spinner to the current period 1 and brings back the add action.
        back(main);
        assertEquals(1, periods.getSelectedItemPosition());
        assertEquals(List.of(), listedIds(main));
        assertTrue(main.fabState());
    }

    @Test
    public void newPeriodWithoutBetsOnlySaysThereAreNone() {
        MainActivity main = openTracker();
        // The dialog count is taken before the tap, so the check afterwards shows that no
        // confirmation was shown.
        int dialogs = ShadowDialog.getShownDialogs().size();

        tapMenu(main, R.id.menu_period);

        assertEquals(main.getString(R.string.no_saved_bets), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(0, MainActivity.bettingPeriod);
    }

    // ---- clear all

    @Test
    public void clearAllAsksFirstThenRemovesEveryBetAndPhotoAndRestartsTheCounters() {
        // Bets in periods 0 and 1 each have a photo in their own period folder. Declining keeps
        // both.
        userDoc(1, 2);
        seed(1, 0, "10", "20", 2, false, daysAgo(5), storedPhoto(0, 1));
        seed(2, 1, "10", "0", 1, true, daysAgo(1), storedPhoto(1, 2));
        MainActivity main = openTracker();

        tapMenu(main, R.id.menu_clear_all);
        answer(false);
        assertEquals(2, bets().get().getResult().size());

        tapMenu(main, R.id.menu_clear_all);
        // Confirming removes both bets and both photos, resets both counters to 0, and leaves the
        // spinner with period 0 and All periods.
        answer(true);

        assertEquals(0, bets().get().getResult().size());
        assertTrue(photos(0).listAll().getResult().getItems().isEmpty());
        assertTrue(photos(1).listAll().getResult().getItems().isEmpty());
        assertEquals(Long.valueOf(0), user().getLong("id_counter"));
        assertEquals(Long.valueOf(0), user().getLong("betting_period"));
        assertEquals(0, MainActivity.bettingPeriod);
        assertEquals(List.of("Betting period 0", "All periods"), spinnerEntries(main.findViewById(R.id.periodSpinner)));
        assertEquals(List.of(), listedIds(main));
        assertEquals(main.getString(R.string.all_bets_removed), ShadowToast.getTextOfLatestToast());
    }

    // ---- totals

    @Test
    public void totalsComeFromTheListedBetsInTheSettingsCurrency() {
        // The bets are 10 to 20, 5 to 0 and 8 to 12. That gives amounts of 23, winnings of 32 and
        // a net of +9, so ROI is 32 / 23 = 139.13% and yield is 9 / 23 = 39.13%. The selections
        // average (2 + 1 + 3) / 3 = 2.00.
        currency("€");
        seed(1, 0, "10", "20", 2, false, daysAgo(5), "");
        seed(2, 0, "5", "0", 1, true, daysAgo(3), "");
        seed(3, 0, "8", "12", 3, true, daysAgo(1), "");
        MainActivity main = openTracker();
        ViewPager2 pager = tracker(main).requireView().findViewById(R.id.viewPagerBets);
        // ViewPager2's FragmentStateAdapter tags its pages "f" plus the item id, so "f1" is this
        // totals page and "f0" is the list.
        pager.setCurrentItem(1);
        TestApp.idleFor(500);
        Fragment totals = tracker(main).getChildFragmentManager().findFragmentByTag("f1");

        assertEquals("23.00€", text(totals, R.id.txtAmount));
        assertEquals("32.00€", text(totals, R.id.txtWinnings));
        assertEquals("+9.00€", text(totals, R.id.txtWinLoss));
        assertEquals("139.13%", text(totals, R.id.txtRoi));
        assertEquals("39.13%", text(totals, R.id.txtYield));
        assertEquals("2.00", text(totals, R.id.txtTotalSelections));
        assertEquals("1.50", text(totals, R.id.txtTotalOdds));
        // The bars follow list order, newest first, and each shows its bet's net: bet 3 is 12 - 8
        // = 4, bet 2 is 0 - 5 = -5, and bet 1 is 20 - 10 = 10.
        BarDataSet bars = ((BarChart) totals.requireView().findViewById(R.id.barChart)).getData().getDataSetByIndex(0);
        assertEquals(3, bars.getEntryCount());
        assertEquals(4f, bars.getEntryForIndex(0).getY(), 0.001);
        assertEquals(3f, bars.getEntryForIndex(0).getX(), 0.001);
        assertEquals(-5f, bars.getEntryForIndex(1).getY(), 0.001);
        assertEquals(10f, bars.getEntryForIndex(2).getY(), 0.001);

        tapMenu(main, R.id.menu_filter);
        // Lost leaves only bet 2: an amount of 5.00€, a net of -5.00€ and a yield of -5 / 5 =
        // -100.00%.
        check(main, R.id.checkLost);
        assertEquals("5.00€", text(totals, R.id.txtAmount));
        assertEquals("-5.00€", text(totals, R.id.txtWinLoss));
        assertEquals("-100.00%", text(totals, R.id.txtYield));
    }

    @Test
    public void totalsOfNoBetsShowDashes() {
        // With no bets, the amount reads 0.00. Fields that would divide by a zero amount or a zero
        // count show a dash.
        MainActivity main = openTracker();
        Fragment totals = tracker(main).getChildFragmentManager().findFragmentByTag("f1");

        assertEquals("0.00", text(totals, R.id.txtAmount));
        assertEquals("-", text(totals, R.id.txtRoi));
        assertEquals("-", text(totals, R.id.txtYield));
        assertEquals("-", text(totals, R.id.txtTotalSelections));
    }

    // ---- steps

    /** Starts the app for the signed-in user and opens Tools -> bet tracker. */
    private MainActivity openTracker() {
        // TestApp.startMain() starts the app, then the Tools tab is tapped and the tracker entry
        // clicked.
        MainActivity main = TestApp.startMain().get();
        main.findViewById(R.id.menu_tools).performClick();
        TestApp.idleFor(500);
        toolsEntry(main, R.id.tools_bet_tracker);
        return main;
    }

    private static void toolsEntry(MainActivity main, int entry) {
        // The entry is found in the view of the fragment tagged TOOLS_FRAGMENT.
        main.getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT").requireView().findViewById(entry).performClick();
        TestApp.idleFor(1000);
    }

    private static void back(MainActivity main) {
        // onBackPressed is called directly, and the helper then idles for 500.
        main.onBackPressed();
        TestApp.idleFor(500);
    }

    private ActivityAddBet openAddBet(MainActivity main) {
        main.findViewById(R.id.myFab).performClick();
        TestApp.idle();
        // The request is kept so that returnResult can answer this launch.
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityAddBet.class.getName(), request.intent.getComponent().getClassName());
        ActivityAddBet add = Robolectric.buildActivity(ActivityAddBet.class, request.intent).setup().get();
        TestApp.idleFor(1000);
        return add;
    }

    private ActivityBetInfo openBetInfo(MainActivity main, int position) {
        // position counts rows on screen, so 0 is the top row.
        row(main, position).performClick();
        TestApp.idle();
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityBetInfo.class.getName(), request.intent.getComponent().getClassName());
        ActivityBetInfo info = Robolectric.buildActivity(ActivityBetInfo.class, request.intent).setup().get();
        TestApp.idleFor(1000);
        return info;
    }

    /** Hands the finished screen's result to MainActivity, as the system does. */
    private void returnResult(MainActivity main, Activity finished) {
        // Uses the request saved by the last open, so it answers the screen opened most recently.
        shadowOf(main).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        TestApp.idleFor(1000);
    }

    /**
     * Empty strings leave a field blank. The live and pre-match radios are not touched.
     */
    private static void fill(ActivityAddBet add, String amount, String winnings, String selections, String odds, String provider) {
        ((EditText) add.findViewById(R.id.txtAmount)).setText(amount);
        ((EditText) add.findViewById(R.id.txtWinnings)).setText(winnings);
        ((EditText) add.findViewById(R.id.txtSelections)).setText(selections);
        ((EditText) add.findViewById(R.id.txtOdds)).setText(odds);
        ((EditText) add.findViewById(R.id.txtProvider)).setText(provider);
    }

    /**
     * A rejection must show the message toast, keep the screen open and leave the add button
     * enabled for another try.
     */
    private static void assertRejected(ActivityAddBet add, int message) {
        add.findViewById(R.id.btnAdd).performClick();
        TestApp.idle();
        assertEquals(add.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(add.findViewById(R.id.btnAdd).isEnabled());
    }

    /** Taps the photo button and picks the image: from Android 13 no storage permission is asked. */
    private static void pickPhoto(ActivityAddBet add, Uri image) {
        add.findViewById(R.id.btnAddPhoto).performClick();
        // No permission request may come before the picker, and the picker must use
        // ACTION_OPEN_DOCUMENT.
        assertNull(shadowOf(add).getLastRequestedPermission());
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        TestApp.idle();
    }

    private static File imagesDir() {
        // mkdirs creates the folder if it is missing, so files can be written straight into it.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        dir.mkdirs();
        return dir;
    }

    /** A 20x20 picture, a PNG where the name ends in .png, else a JPEG. */
    private static File picture(String name) {
        File file = new File(imagesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 20x20 ARGB bitmap. The quality of 90 applies to JPEG, and PNG ignores it.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(
                    name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /**
     * An image as the document picker hands it over: a content:// Uri with its type (served by the
     * app's FileProvider) and its bytes (registered on the content resolver).
     */
    private static Uri pickedImage(File file) {
        Context app = RuntimeEnvironment.getApplication();
        // The URI comes from the app's FileProvider under the ".provider" authority, which derives
        // its type from the file's extension.
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file);
        // Each open gets a new FileInputStream on the file, so the bytes can be read more than
        // once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    /** Stores a bet photo where the app uploads it and returns its download URL. */
    private String storedPhoto(long period, long id) {
        // Uploads stored<id>.jpg as {id}.jpg in the period's folder, the name the add test finds
        // after an upload.
        StorageReference photo = photos(period).child(id + ".jpg");
        photo.putFile(Uri.fromFile(picture("stored" + id + ".jpg")));
        return photo.getDownloadUrl().getResult().toString();
    }

    private StorageReference photos(long period) {
        // Bet Photos/{uid}/{period}.
        return FirebaseStorage.getInstance().getReference("Bet Photos").child(uid).child(String.valueOf(period));
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Runs up to 100 rounds of a 50 ms sleep and an idle, about 5 seconds, and stops early
        // once the condition holds. The assertion after the loop fails the test if it never does.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
            TestApp.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static MenuItem menuItem(MainActivity main, int id) {
        return ((Toolbar) main.findViewById(R.id.mainToolbar)).getMenu().findItem(id);
    }

    /** Taps a toolbar menu item of the bets screen, which must be shown and enabled. */
    private static void tapMenu(MainActivity main, int id) {
        // The item must be visible and enabled, and then onOptionsItemSelected is called directly
        // instead of clicking.
        MenuItem item = menuItem(main, id);
        assertTrue(item.isVisible() && item.isEnabled());
        main.onOptionsItemSelected(item);
        TestApp.idle();
    }

    private static MenuItem infoMenuItem(ActivityBetInfo info, int id) {
        MenuItem item = ((Toolbar) info.findViewById(R.id.infoToolbar)).getMenu().findItem(id);
        assertTrue(item.isVisible() && item.isEnabled());
        return item;
    }

    private static void answer(boolean yes) {
        // The latest dialog must be an AppCompat AlertDialog that is still showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idleFor(500);
    }

    private static void check(MainActivity main, int box) {
        // A click toggles the check box, and the helper then idles for 500.
        main.findViewById(box).performClick();
        TestApp.idleFor(500);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        TestApp.idleFor(500);
    }

    private static List<String> spinnerEntries(Spinner spinner) {
        List<String> entries = new ArrayList<>();
        // Collects the toString of each adapter item, in order.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) entries.add(spinner.getAdapter().getItem(i).toString());
        return entries;
    }

    /**
     * Opens the date menu's range picker and confirms a range typed in its text input, or its
     * preset range (today) when fromDaysAgo is negative.
     */
    private static void pickDateRange(MainActivity main, int fromDaysAgo, int toDaysAgo) {
        tapMenu(main, R.id.menu_date);
        MaterialDatePicker<?> picker = null;
        // The picker is found among the activity's fragments, and if there are several the last
        // one wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MaterialDatePicker) picker = (MaterialDatePicker<?>) fragment;
        }
        View dialog = picker.requireDialog().getWindow().getDecorView();
        if (fromDaysAgo >= 0) {
            // The header toggle switches the picker to text input, where the start and end fields
            // take typed dates.
            dialog.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
            TestApp.idle();
            ((TextInputLayout) dialog.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_range_start))
                    .getEditText().setText(pickerDate(fromDaysAgo));
            ((TextInputLayout) dialog.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_range_end))
                    .getEditText().setText(pickerDate(toDaysAgo));
            TestApp.idle();
        }
        // Confirm applies the typed range or, if nothing was typed, the preset one.
        dialog.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        TestApp.idleFor(500);
    }

    /** A day as the picker's text input takes it: the locale's short date with a 4-digit year. */
    private static String pickerDate(int daysAgo) {
        // Takes the locale's SHORT pattern and widens every run of y to yyyy. For example,
        // "M/d/yy" becomes "M/d/yyyy".
        String pattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern();
        return new SimpleDateFormat(pattern.replaceAll("y+", "yyyy"), Locale.getDefault()).format(day(daysAgo));
    }

    private static java.util.Date day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries across month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return calendar.getTime();
    }

    /** A bet date as the app stores it. */
    private static String daysAgo(int days) {
        // Day-first dd/MM/yyyy, the form seed stores and the "Bets on" title shows.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(day(days));
    }

    private static BetsMainFragment tracker(MainActivity main) {
        // The tracker is the BetsMainFragment tagged MAIN_FRAGMENT.
        return (BetsMainFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
    }

    private static TabLayout tabs(MainActivity main) {
        return tracker(main).requireView().findViewById(R.id.tabLayoutBets);
    }

    private static String tabTitle(MainActivity main) {
        // Tab 0 carries the filter title and count. Tab 1 is Totals.
        return tabs(main).getTabAt(0).getText().toString();
    }

    private static RecyclerView list(MainActivity main) {
        // The list lives on the pager page tagged "f0".
        return tracker(main).getChildFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.betList);
    }

    private static View row(MainActivity main, int position) {
        // getChildAt counts laid-out rows, so the position is a row on screen, not an adapter
        // index.
        return list(main).getChildAt(position);
    }

    private static String rowText(MainActivity main, int position, int id) {
        return ((TextView) row(main, position).findViewById(id)).getText().toString();
    }

    /** The ids of the rows on screen, top to bottom. */
    private static List<Long> listedIds(MainActivity main) {
        RecyclerView list = list(main);
        // The child count must equal the adapter's item count, so every row is laid out and the
        // ids cover the whole list.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // "[ID: 12]" gives 12. A row whose bet text lacks the pattern fails on find.
            Matcher id = Pattern.compile("\\[ID: (\\d+)]").matcher(rowText(main, i, R.id.bet));
            assertTrue(id.find());
            ids.add(Long.parseLong(id.group(1)));
        }
        return ids;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.requireView().findViewById(id)).getText().toString();
    }

    private static void currency(String symbol) {
        // The currency symbol is kept under CUR in the CURRENCY preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("CURRENCY", Context.MODE_PRIVATE)
                .edit().putString("CUR", symbol).apply();
    }

    private com.google.firebase.firestore.CollectionReference bets() {
        return FirebaseFirestore.getInstance().collection("users").document(uid).collection("bets");
    }

    private DocumentSnapshot user() {
        // Each call reads the document again, so it sees changes made since the last read.
        return FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult();
    }

    /** The user document as the server keeps it: the current betting period and the last bet id. */
    private void userDoc(long period, long idCounter) {
        // set replaces the whole document with just these two fields.
        Map<String, Object> fields = new HashMap<>();
        fields.put("betting_period", period);
        fields.put("id_counter", idCounter);
        FirebaseFirestore.getInstance().collection("users").document(uid).set(fields);
        TestApp.idle();
    }

    private void seed(long id, long period, String amount, String winnings, int selections, boolean live, String date, String photo) {
        // Amount, winnings and id are stored as text. photo is set on the field afterwards, and ""
        // means no photo.
        Bet bet = new Bet(amount, winnings, selections, "", live, "-", date, String.valueOf(id), period);
        bet.photo = photo;
        bets().document(String.valueOf(id)).set(bet);
        TestApp.idle();
    }

    /** 1: won pre-match double, 2: lost live single, 3: won live parlay, 4: lost pre-match parlay. */
    private void seedFilterBets() {
        // The bets are 10 to 20, 10 to 0, 5 to 15 and 8 to 0, dated 4 to 1 days ago, so id order
        // and date order agree.
        seed(1, 0, "10", "20", 2, false, daysAgo(4), "");
        seed(2, 0, "10", "0", 1, true, daysAgo(3), "");
        seed(3, 0, "5", "15", 3, true, daysAgo(2), "");
        seed(4, 0, "8", "0", 3, false, daysAgo(1), "");
    }
}
