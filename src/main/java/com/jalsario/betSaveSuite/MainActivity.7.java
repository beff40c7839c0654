package com.jalsario.betSaveSuite;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The MainActivity class handles user input through the app bar and initiates functions in other fragments.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private Toolbar toolbar;
    private AppCompatSpinner periodSpinner;
    private FloatingActionButton fabAddBet;
    private String userID;
    private Menu optionsMenu;
    private betFilter filterListener;
    private removeBets removeListener;
    /**
     * Static, so the current period is shared by every instance and read by other classes without
     * a reference to this activity. It is bumped in place when a new period starts, so readers see
     * the new value at once.
     */
    public static long bettingPeriod;

    private RelativeLayout bottomSheetDialogFilters;
    private BottomSheetBehavior<View> behavior;

    /**
     * Filter state kept apart from the check boxes. The menu_filter branch reads these flags to
     * restore the boxes each time it runs, and the box listeners keep them in step.
     */
    private boolean checkWonState;
    private boolean checkLostState;
    private boolean checkLiveState;
    private boolean checkPreMatchState;
    private boolean checkSingleState;
    private boolean checkDoubleState;
    private boolean checkParlayState;
    private boolean checkDateRangeState;
    /**
     * Decides what menu_date does: when false it opens the date picker, and when true it clears
     * the date filter and every category filter.
     */
    private boolean dateFiltersOn = false;
    private ArrayList<String> bettingPeriods;
    /**
     * These are looked up again from the bottom sheet on every menu selection. They stay null
     * until the first selection.
     */
    private CheckBox checkWon = null;
    private CheckBox checkLost = null;
    private CheckBox checkLive = null;
    private CheckBox checkPreMatch = null;
    private CheckBox checkSingle = null;
    private CheckBox checkDouble = null;
    private CheckBox checkParlay = null;

    /**
     * The key is a single category or a "+" joined mix in result, timing, status order, for
     * example "won+live+single". Passing true applies the key and passing false drops filtering.
     */
    public interface betFilter {
        void filter(String contains, Boolean addFilter);

    }

    /**
     * Receives true when the user confirms clearing all bets.
     */
    public interface removeBets {
        void removeAllBets(Boolean clearAll);

    }

    /**
     * Inflates the toolbar main app menu
     *
     * @param menu the toolbar menu
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        // The menu is stored so it can be reached after inflation.
        optionsMenu = menu;
        // The menu items are only shown while the main fragment is visible
        BetsMainFragment betsMainFragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        // This only ever makes the items visible. Nothing here hides them when the main fragment
        // is missing or not visible.
        if (optionsMenu != null && betsMainFragment != null) {
            if (betsMainFragment.isVisible()) {
                optionsMenu.findItem(R.id.main_menu).setVisible(true);
                optionsMenu.findItem(R.id.menu_date).setVisible(true);
                optionsMenu.findItem(R.id.menu_filter).setVisible(true);
                optionsMenu.findItem(R.id.menu_period).setVisible(true);
                optionsMenu.findItem(R.id.menu_clear_all).setVisible(true);
            }
        }
        // Returning true lets the menu be displayed.
        return true;
    }

    /**
     * Set containing all the actions to be performed when an item on the toolbar is selected
     *
     * @param item the main menu items of the toolbar
     * @return true if one of the items are selected, if not super.OnOptionsItemSelected(item) is returned
     * <br/>"menu_clear_all"= triggers a dialog alert in order to clear all bets. If yes is selected, the filters are reset via {@link #resetFilters()} and the removeAllBets Listener {@link #removeListener} gets performed, if no is selected the alert is cancelled.
     * <br/>"menu_date"= opens the date picker, or removes the date filter if it is on
     * <br/>"menu_filter"= shows or hides the filter bottom sheet and applies the selected filters via {@link #filterListener}
     * <br/>"menu_period"= if no bets are found a message is shown that there are no bets, otherwise a dialog alert asks to start a new betting period.
     * <br/>If yes is selected the betting period is incremented, saved and the bets of the new period are displayed in {@link BetsFragment}, if no is selected the alert is cancelled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // bottomSheetDialogFilters must already be set before any menu item is handled, including
        // items that fall through to default, because these lookups run first.
        checkWon = bottomSheetDialogFilters.findViewById(R.id.checkWon);
        checkLost = bottomSheetDialogFilters.findViewById(R.id.checkLost);
        checkLive = bottomSheetDialogFilters.findViewById(R.id.checkLive);
        checkPreMatch = bottomSheetDialogFilters.findViewById(R.id.checkPreMatch);
        checkSingle = bottomSheetDialogFilters.findViewById(R.id.checkSingle);
        checkDouble = bottomSheetDialogFilters.findViewById(R.id.checkDouble);
        checkParlay = bottomSheetDialogFilters.findViewById(R.id.checkParlay);
        TextView tvReset = bottomSheetDialogFilters.findViewById(R.id.tvResetFilters);
        TextView tvClose = bottomSheetDialogFilters.findViewById(R.id.tvCloseFilters);
        // The menu_date and menu_filter branches also call behavior.getState() without a null
        // check, so behavior must be set before either item is tapped.
        switch (item.getItemId()) {
            case R.id.menu_clear_all: //Removing all the bets============================================================================================================================================
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(getResources().getString(R.string.clear_all_bets));
                builder.setMessage(getResources().getString(R.string.all_bets_delete_prompt));
                builder.setNegativeButton(getResources().getString(R.string.no),
                        (dialog, which) -> dialog.cancel());
                builder.setPositiveButton(getResources().getString(R.string.yes),
                        (dialog, which) -> {
                            resetFilters();
                            if (behavior != null) {
                                if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                }
                            }
                            dateFiltersOn = false;
                            // Item 0 of the toolbar menu is treated as the date item. This depends
                            // on the item order in app_bar_menu.
                            toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_date_range_black_24dp);
                            // Clearing all bets also drops any active category filter. "won" with
                            // false is the same key the reset link and the new-period path use to
                            // drop filtering.
                            if (filterListener != null)
                                filterListener.filter("won", false);

                            if (removeListener != null) {
                                removeListener.removeAllBets(true);
                            }

                        });
                builder.setIcon(R.drawable.ic_delete_forever_black_24dp_dialog);
                AlertDialog alertDialog = builder.create();
                // AlertDialog creates its buttons only in show(), so getButton must come after
                // show() or it returns null.
                alertDialog.show();
                Button yesButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button noButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                yesButton.setTextColor(ContextCompat.getColor(this, R.color.black));
                noButton.setTextColor(ContextCompat.getColor(this, R.color.black));

                return true;

            case R.id.menu_date: //Filtering by date range... display betting slips based on the date range the user selects==========================================================
                if (!dateFiltersOn) {
                    // The hide is posted to the Handler of the current (main) thread, so it runs
                    // after this handler returns, and openDatePicker is called before the sheet
                    // starts hiding.
                    if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
                        new Handler().post(() -> behavior.setState(BottomSheetBehavior.STATE_HIDDEN));
                    openDatePicker();
                } else {
                    // Clears both date flags before resetFilters() runs.
                    checkDateRangeState = false;
                    dateFiltersOn = false;
                    resetFilters();
                    // Each setChecked(false) below also fires the listener a previous menu_filter
                    // tap attached to that box, if there was one and the box was checked. That
                    // listener may call filterListener before the "date" removal below.
                    if (checkWon != null) {
                        checkWon.setChecked(false);
                    }
                    if (checkLost != null) {
                        checkLost.setChecked(false);
                    }
                    if (checkLive != null) {
                        checkLive.setChecked(false);
                    }
                    if (checkPreMatch != null) {
                        checkPreMatch.setChecked(false);
                    }
                    if (checkSingle != null) {
                        checkSingle.setChecked(false);
                    }
                    if (checkDouble != null) {
                        checkDouble.setChecked(false);
                    }
                    if (checkParlay != null) {
                        checkParlay.setChecked(false);
                    }
                    if (filterListener != null)
                        filterListener.filter("date", false);

                    // Restores the plain date icon on item 0 once the date filter is gone.
                    toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_date_range_black_24dp);

                }
                return true;

            // Each tap toggles the sheet and rebuilds all of its listeners, even when the tap is
            // closing the sheet.
            case R.id.menu_filter: //Filtering based on different categories such as won bets, lost bets, live bets, prematch bets. The different options can be combined.===================================

                if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    // The add button is hidden while the sheet is expanded.
                    if (fabAddBet.isShown())
                        fabAddBet.hide();
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                // One-element arrays let the lambdas below change the value. Each holds the last
                // box chosen in its group, such as "WON" or "LOST". They are fresh on every tap
                // and get rebuilt from the state flags further down.
                final String[] resultStateHolder = {""};
                final String[] timingStateHolder = {""};
                final String[] statusStateHolder = {""};

                // The reset link needs the check boxes found above to be non-null, because unlike
                // the date branch it does not check them.
                tvReset.setOnClickListener(v -> {
                    // If any category flag is on, filtering is dropped once up front, before the
                    // boxes are cleared.
                    if (checkWonState || checkLostState || checkLiveState || checkPreMatchState || checkSingleState || checkDoubleState || checkParlayState) {
                        if (filterListener != null)
                            filterListener.filter("won", false);

                    }
                    if (checkWon.isChecked()) {
                        // The holder is cleared before setChecked(false). Without that, the box's
                        // own uncheck listener would still match the holder and re-apply a filter
                        // for the boxes that are still checked.
                        resultStateHolder[0] = "";
                        checkWon.setChecked(false);
                        checkWonState = false;
                    }
                    if (checkLost.isChecked()) {
                        resultStateHolder[0] = "";
                        checkLost.setChecked(false);
                        checkLostState = false;

                    }
                    if (checkLive.isChecked()) {
                        timingStateHolder[0] = "";
                        checkLive.setChecked(false);
                        checkLiveState = false;

                    }
                    if (checkPreMatch.isChecked()) {
                        timingStateHolder[0] = "";
                        checkPreMatch.setChecked(false);
                        checkPreMatchState = false;

                    }
                    if (checkSingle.isChecked()) {
                        statusStateHolder[0] = "";
                        checkSingle.setChecked(false);
                        checkSingleState = false;

                    }
                    if (checkDouble.isChecked()) {
                        statusStateHolder[0] = "";
                        checkDouble.setChecked(false);
                        checkDoubleState = false;

                    }
                    if (checkParlay.isChecked()) {
                        statusStateHolder[0] = "";
                        checkParlay.setChecked(false);
                        checkParlayState = false;

                    }
                });

                // Close only hides the sheet. Filters and flags stay as they are.
                tvClose.setOnClickListener(v -> {
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                });
                // This puts each box back to its saved flag. Listeners from the previous tap are
                // still attached here, and setChecked fires them only when the checked state
                // actually changes. Within a group the later box wins the holder, so with both
                // flags on, resultStateHolder would end as "LOST".
                if (checkWonState) {
                    checkWon.setChecked(true);
                    resultStateHolder[0] = "WON";
                } else
                    checkWon.setChecked(false);
                if (checkLostState) {
                    checkLost.setChecked(true);
                    resultStateHolder[0] = "LOST";
                } else
                    checkLost.setChecked(false);
                if (checkLiveState) {
                    checkLive.setChecked(true);
                    timingStateHolder[0] = "LIVE";
                } else
                    checkLive.setChecked(false);
                if (checkPreMatchState) {
                    checkPreMatch.setChecked(true);
                    timingStateHolder[0] = "PREMATCH";
                } else
                    checkPreMatch.setChecked(false);
                if (checkSingleState) {
                    checkSingle.setChecked(true);
                    statusStateHolder[0] = "SINGLE";
                } else
                    checkSingle.setChecked(false);
                if (checkDoubleState) {
                    checkDouble.setChecked(true);
                    statusStateHolder[0] = "DOUBLE";
                } else
                    checkDouble.setChecked(false);
                if (checkParlayState) {
                    checkParlay.setChecked(true);
                    statusStateHolder[0] = "PARLAY";
                } else
                    checkParlay.setChecked(false);
                // With no filterListener, no listeners are attached on this tap. Toggling a box
                // then applies no filter and does not update the state flags.
                if (filterListener != null) {
                    // The result group (won, lost) is exclusive. Checking one box unchecks the
                    // other.
                    checkWon.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {

                            // The holder is set before Lost is unchecked. Lost's listener then
                            // sees "WON" rather than "LOST" and skips its own re-filter, so only
                            // the combined key below is applied.
                            resultStateHolder[0] = "WON";
                            checkLost.setChecked(false);
                            // Each group allows at most one checked box, so each test picks the
                            // one timing and status combination that is active. For example, Won,
                            // Live and Double give "won+live+double".
                            if (checkLive.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                filterListener.filter("won+live", true);
                            } else if (checkLive.isChecked() && checkSingle.isChecked()) {
                                filterListener.filter("won+live+single", true);

                            } else if (checkLive.isChecked() && checkDouble.isChecked()) {
                                filterListener.filter("won+live+double", true);

                            } else if (checkLive.isChecked() && checkParlay.isChecked()) {
                                filterListener.filter("won+live+parlay", true);

                            } else if (checkPreMatch.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                filterListener.filter("won+prematch", true);

                            } else if (checkPreMatch.isChecked() && checkSingle.isChecked()) {
                                filterListener.filter("won+prematch+single", true);

                            } else if (checkPreMatch.isChecked() && checkDouble.isChecked()) {
                                filterListener.filter("won+prematch+double", true);

                            } else if (checkPreMatch.isChecked() && checkParlay.isChecked()) {
                                filterListener.filter("won+prematch+parlay", true);

                            } else if (checkSingle.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("won+single", true);

                            } else if (checkDouble.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("won+double", true);

                            } else if (checkParlay.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("won+parlay", true);

                            } else {
                                filterListener.filter("won", true);

                            }
                            checkWonState = true;
                            // Item 1 of the toolbar menu is treated as the filter item, and it
                            // shows a badge while a box has just been checked.
                            toolbar.getMenu().getItem(1).setIcon(R.drawable.filter_badge);
                        } else {
                            checkWonState = false;
                            // Filtering is recomputed only when this box was the last one chosen
                            // in its group. When Won is cleared because Lost was checked, the
                            // holder already reads "LOST", so nothing happens here.
                            if (resultStateHolder[0].equalsIgnoreCase("won")) {

                                if (checkLive.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                    filterListener.filter("live", true);
                                } else if (checkLive.isChecked() && checkSingle.isChecked()) {
                                    filterListener.filter("live+single", true);

                                } else if (checkLive.isChecked() && checkDouble.isChecked()) {
                                    filterListener.filter("live+double", true);

                                } else if (checkLive.isChecked() && checkParlay.isChecked()) {
                                    filterListener.filter("live+parlay", true);

                                } else if (checkPreMatch.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                    filterListener.filter("prematch", true);

                                } else if (checkPreMatch.isChecked() && checkSingle.isChecked()) {
                                    filterListener.filter("prematch+single", true);

                                } else if (checkPreMatch.isChecked() && checkDouble.isChecked()) {
                                    filterListener.filter("prematch+double", true);

                                } else if (checkPreMatch.isChecked() && checkParlay.isChecked()) {
                                    filterListener.filter("prematch+parlay", true);

                                } else if (checkSingle.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                    filterListener.filter("single", true);

                                } else if (checkDouble.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                    filterListener.filter("double", true);

                                } else if (checkParlay.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                    filterListener.filter("parlay", true);

                                } else {
                                    // No other box is checked, so filtering is dropped entirely.
                                    filterListener.filter("won", false);

                                }
                            }

                            // The plain filter icon is restored even if boxes in other groups are
                            // still checked.
                            toolbar.getMenu().getItem(1).setIcon(R.drawable.ic_filter_list_black_24dp);

                        }

                    });
                    checkLost.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {

                            // Set before Won is unchecked, so Won's uncheck branch skips its
                            // re-filter.
                            resultStateHolder[0] = "LOST";
                            checkWon.setChecked(false);
                            if (checkLive.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                filterListener.filter("lost+live", true);
                            } else if (checkLive.isChecked() && checkSingle.isChecked()) {
                                filterListener.filter("lost+live+single", true);

                            } else if (checkLive.isChecked() && checkDouble.isChecked()) {
                                filterListener.filter("lost+live+double", true);

                            } else if (checkLive.isChecked() && checkParlay.isChecked()) {
                                filterListener.filter("lost+live+parlay", true);

                            } else if (checkPreMatch.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                filterListener.filter("lost+prematch", true);

                            } else if (checkPreMatch.isChecked() && checkSingle.isChecked()) {
                                filterListener.filter("lost+prematch+single", true);

                            } else if (checkPreMatch.isChecked() && checkDouble.isChecked()) {
                                filterListener.filter("lost+prematch+double", true);

                            } else if (checkPreMatch.isChecked() && checkParlay.isChecked()) {
                                filterListener.filter("lost+prematch+parlay", true);

                            } else if (checkSingle.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("lost+single", true);

                            } else if (checkDouble.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("lost+double", true);

                            } else if (checkParlay.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("lost+parlay", true);

                            } else {
                                filterListener.filter("lost", true);

                            }
                            checkLostState = true;
                            toolbar.getMenu().getItem(1).setIcon(R.drawable.filter_badge);
                        } else {
                            checkLostState = false;
                            // This acts only when Lost was the last result box chosen. When Lost
                            // is cleared because Won was checked, nothing is re-filtered here.
                            if (resultStateHolder[0].equalsIgnoreCase("lost")) {
                                if (checkLive.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                    filterListener.filter("live", true);

                                } else if (checkLive.isChecked() && checkSingle.isChecked()) {
                                    filterListener.filter("live+single", true);

                                } else if (checkLive.isChecked() && checkDouble.isChecked()) {
                                    filterListener.filter("live+double", true);

                                } else if (checkLive.isChecked() && checkParlay.isChecked()) {
                                    filterListener.filter("live+parlay", true);

                                } else if (checkPreMatch.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                    filterListener.filter("prematch", true);

                                } else if (checkPreMatch.isChecked() && checkSingle.isChecked()) {
                                    filterListener.filter("prematch+single", true);

                                } else if (checkPreMatch.isChecked() && checkDouble.isChecked()) {
                                    filterListener.filter("prematch+double", true);

                                } else if (checkPreMatch.isChecked() && checkParlay.isChecked()) {
                                    filterListener.filter("prematch+parlay", true);

                                } else if (checkSingle.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                    filterListener.filter("single", true);

                                } else if (checkDouble.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                    filterListener.filter("double", true);

                                } else if (checkParlay.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                    filterListener.filter("parlay", true);

                                } else {
                                    // No other box is checked, so filtering is dropped.
                                    filterListener.filter("lost", false);

                                }
                            }

                            toolbar.getMenu().getItem(1).setIcon(R.drawable.ic_filter_list_black_24dp);

                        }
                    });
                    // The timing group (live, prematch) is exclusive, in the same way as the
                    // result group.
                    checkLive.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            // Set before PreMatch is unchecked, so PreMatch's listener sees a
                            // holder that is not "PREMATCH" and skips its re-filter.
                            timingStateHolder[0] = "LIVE";
                            checkPreMatch.setChecked(false);
                            if (checkWon.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                filterListener.filter("won+live", true);

                            } else if (checkWon.isChecked() && checkSingle.isChecked()) {
                                filterListener.filter("won+live+single", true);

                            } else if (checkWon.isChecked() && checkDouble.isChecked()) {
                                filterListener.filter("won+live+double", true);

                            } else if (checkWon.isChecked() && checkParlay.isChecked()) {
                                filterListener.filter("won+live+parlay", true);

                            } else if (checkLost.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                filterListener.filter("lost+live", true);

                            } else if (checkLost.isChecked() && checkSingle.isChecked()) {
                                filterListener.filter("lost+live+single", true);

                            } else if (checkLost.isChecked() && checkDouble.isChecked()) {
                                filterListener.filter("lost+live+double", true);

                            } else if (checkLost.isChecked() && checkParlay.isChecked()) {
                                filterListener.filter("lost+live+parlay", true);

                            } else if (checkSingle.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                filterListener.filter("live+single", true);

                            } else if (checkDouble.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                filterListener.filter("live+double", true);

                            } else if (checkParlay.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                filterListener.filter("live+parlay", true);

                            } else {
                                filterListener.filter("live", true);

                            }
                            checkLiveState = true;
                            toolbar.getMenu().getItem(1).setIcon(R.drawable.filter_badge);
                        } else {
                            checkLiveState = false;
                            // This acts only when Live was the last timing box chosen.
                            if (timingStateHolder[0].equalsIgnoreCase("live")) {
                                if (checkWon.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                    filterListener.filter("won", true);

                                } else if (checkWon.isChecked() && checkSingle.isChecked()) {
                                    filterListener.filter("won+single", true);

                                } else if (checkWon.isChecked() && checkDouble.isChecked()) {
                                    filterListener.filter("won+double", true);

                                } else if (checkWon.isChecked() && checkParlay.isChecked()) {
                                    filterListener.filter("won+parlay", true);

                                } else if (checkLost.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                    filterListener.filter("lost", true);

                                } else if (checkLost.isChecked() && checkSingle.isChecked()) {
                                    filterListener.filter("lost+single", true);

                                } else if (checkLost.isChecked() && checkDouble.isChecked()) {
                                    filterListener.filter("lost+double", true);

                                } else if (checkLost.isChecked() && checkParlay.isChecked()) {
                                    filterListener.filter("lost+parlay", true);

                                } else if (checkSingle.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                    filterListener.filter("single", true);

                                } else if (checkDouble.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                    filterListener.filter("double", true);

                                } else if (checkParlay.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                    filterListener.filter("parlay", true);

                                } else {
                                    // No other box is checked, so filtering is dropped.
                                    filterListener.filter("live", false);

                                }
                            }

                            toolbar.getMenu().getItem(1).setIcon(R.drawable.ic_filter_list_black_24dp);

                        }

                    });
                    checkPreMatch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            // Set before Live is unchecked, so Live's uncheck branch skips its
                            // re-filter.
                            timingStateHolder[0] = "PREMATCH";
                            checkLive.setChecked(false);
                            if (checkWon.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                filterListener.filter("won+prematch", true);

                            } else if (checkWon.isChecked() && checkSingle.isChecked()) {
                                filterListener.filter("won+prematch+single", true);

                            } else if (checkWon.isChecked() && checkDouble.isChecked()) {
                                filterListener.filter("won+prematch+double", true);

                            } else if (checkWon.isChecked() && checkParlay.isChecked()) {
                                filterListener.filter("won+prematch+parlay", true);

                            } else if (checkLost.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                filterListener.filter("lost+prematch", true);

                            } else if (checkLost.isChecked() && checkSingle.isChecked()) {
                                filterListener.filter("lost+prematch+single", true);

                            } else if (checkLost.isChecked() && checkDouble.isChecked()) {
                                filterListener.filter("lost+prematch+double", true);

                            } else if (checkLost.isChecked() && checkParlay.isChecked()) {
                                filterListener.filter("lost+prematch+parlay", true);

                            } else if (checkSingle.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                filterListener.filter("prematch+single", true);

                            } else if (checkDouble.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                filterListener.filter("prematch+double", true);

                            } else if (checkParlay.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                filterListener.filter("prematch+parlay", true);

                            } else {
                                filterListener.filter("prematch", true);

                            }
                            checkPreMatchState = true;
                            toolbar.getMenu().getItem(1).setIcon(R.drawable.filter_badge);
                        } else {
                            checkPreMatchState = false;
                            // This acts only when PreMatch was the last timing box chosen.
                            if (timingStateHolder[0].equalsIgnoreCase("prematch")) {
                                if (checkWon.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                    filterListener.filter("won", true);

                                } else if (checkWon.isChecked() && checkSingle.isChecked()) {
                                    filterListener.filter("won+single", true);

                                } else if (checkWon.isChecked() && checkDouble.isChecked()) {
                                    filterListener.filter("won+double", true);

                                } else if (checkWon.isChecked() && checkParlay.isChecked()) {
                                    filterListener.filter("won+parlay", true);

                                } else if (checkLost.isChecked() && !checkSingle.isChecked() && !checkDouble.isChecked() && !checkParlay.isChecked()) {
                                    filterListener.filter("lost", true);

                                } else if (checkLost.isChecked() && checkSingle.isChecked()) {
                                    filterListener.filter("lost+single", true);

                                } else if (checkLost.isChecked() && checkDouble.isChecked()) {
                                    filterListener.filter("lost+double", true);

                                } else if (checkLost.isChecked() && checkParlay.isChecked()) {
                                    filterListener.filter("lost+parlay", true);

                                } else if (checkSingle.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                    filterListener.filter("single", true);

                                } else if (checkDouble.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                    filterListener.filter("double", true);

                                } else if (checkParlay.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                    filterListener.filter("parlay", true);

                                } else {
                                    filterListener.filter("prematch", false);
                                }
                            }

                            toolbar.getMenu().getItem(1).setIcon(R.drawable.ic_filter_list_black_24dp);

                        }

                    });
                    // The status group (single, double, parlay) is exclusive. Checking one box
                    // unchecks the other two.
                    checkSingle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            // Set before Double and Parlay are unchecked, so their uncheck
                            // branches see "SINGLE" and skip their re-filter.
                            statusStateHolder[0] = "SINGLE";
                            checkDouble.setChecked(false);
                            checkParlay.setChecked(false);
                            if (checkWon.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("won+single", true);

                            } else if (checkWon.isChecked() && checkLive.isChecked()) {
                                filterListener.filter("won+live+single", true);

                            } else if (checkWon.isChecked() && checkPreMatch.isChecked()) {
                                filterListener.filter("won+prematch+single", true);

                            } else if (checkLost.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("lost+single", true);

                            } else if (checkLost.isChecked() && checkLive.isChecked()) {
                                filterListener.filter("lost+live+single", true);

                            } else if (checkLost.isChecked() && checkPreMatch.isChecked()) {
                                filterListener.filter("lost+prematch+single", true);

                            } else if (checkLive.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                filterListener.filter("live+single", true);

                            } else if (checkPreMatch.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                filterListener.filter("prematch+single", true);

                            } else {
                                filterListener.filter("single", true);

                            }
                            checkSingleState = true;
                            toolbar.getMenu().getItem(1).setIcon(R.drawable.filter_badge);
                        } else {
                            checkSingleState = false;
                            // This acts only when Single was the last status box chosen. The
                            // fallbacks then rebuild the key from the result and timing boxes
                            // alone.
                            if (statusStateHolder[0].equalsIgnoreCase("single")) {
                                if (checkWon.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                    filterListener.filter("won", true);

                                } else if (checkWon.isChecked() && checkLive.isChecked()) {
                                    filterListener.filter("won+live", true);

                                } else if (checkWon.isChecked() && checkPreMatch.isChecked()) {
                                    filterListener.filter("won+prematch", true);

                                } else if (checkLost.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                    filterListener.filter("lost", true);

                                } else if (checkLost.isChecked() && checkLive.isChecked()) {
                                    filterListener.filter("lost+live", true);

                                } else if (checkLost.isChecked() && checkPreMatch.isChecked()) {
                                    filterListener.filter("lost+prematch", true);

                                } else if (checkLive.isChecked()) {
                                    filterListener.filter("live", true);

                                } else if (checkPreMatch.isChecked()) {
                                    filterListener.filter("prematch", true);

                                } else {
                                    filterListener.filter("single", false);
                                }
                            }

                            toolbar.getMenu().getItem(1).setIcon(R.drawable.ic_filter_list_black_24dp);

                        }

                    });
                    checkDouble.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            // Set before Single and Parlay are unchecked, so their listeners skip
                            // their re-filter.
                            statusStateHolder[0] = "DOUBLE";
                            checkSingle.setChecked(false);
                            checkParlay.setChecked(false);
                            if (checkWon.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("won+double", true);

                            } else if (checkWon.isChecked() && checkLive.isChecked()) {
                                filterListener.filter("won+live+double", true);

                            } else if (checkWon.isChecked() && checkPreMatch.isChecked()) {
                                filterListener.filter("won+prematch+double", true);

                            } else if (checkLost.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("lost+double", true);

                            } else if (checkLost.isChecked() && checkLive.isChecked()) {
                                filterListener.filter("lost+live+double", true);

                            } else if (checkLost.isChecked() && checkPreMatch.isChecked()) {
                                filterListener.filter("lost+prematch+double", true);

                            } else if (checkLive.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                filterListener.filter("live+double", true);

                            } else if (checkPreMatch.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                filterListener.filter("prematch+double", true);

                            } else {
                                filterListener.filter("double", true);

                            }
                            checkDoubleState = true;
                            toolbar.getMenu().getItem(1).setIcon(R.drawable.filter_badge);
                        } else {
                            checkDoubleState = false;
                            // This acts only when Double was the last status box chosen.
                            if (statusStateHolder[0].equalsIgnoreCase("double")) {
                                if (checkWon.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                    filterListener.filter("won", true);

                                } else if (checkWon.isChecked() && checkLive.isChecked()) {
                                    filterListener.filter("won+live", true);

                                } else if (checkWon.isChecked() && checkPreMatch.isChecked()) {
                                    filterListener.filter("won+prematch", true);

                                } else if (checkLost.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                    filterListener.filter("lost", true);

                                } else if (checkLost.isChecked() && checkLive.isChecked()) {
                                    filterListener.filter("lost+live", true);

                                } else if (checkLost.isChecked() && checkPreMatch.isChecked()) {
                                    filterListener.filter("lost+prematch", true);

                                } else if (checkLive.isChecked()) {
                                    filterListener.filter("live", true);

                                } else if (checkPreMatch.isChecked()) {
                                    filterListener.filter("prematch", true);

                                } else {
                                    filterListener.filter("double", false);
                                }
                            }

                            toolbar.getMenu().getItem(1).setIcon(R.drawable.ic_filter_list_black_24dp);

                        }

                    });
                    checkParlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            // Set before Single and Double are unchecked, so their listeners skip
                            // their re-filter.
                            statusStateHolder[0] = "PARLAY";
                            checkSingle.setChecked(false);
                            checkDouble.setChecked(false);
                            if (checkWon.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("won+parlay", true);

                            } else if (checkWon.isChecked() && checkLive.isChecked()) {
                                filterListener.filter("won+live+parlay", true);

                            } else if (checkWon.isChecked() && checkPreMatch.isChecked()) {
                                filterListener.filter("won+prematch+parlay", true);

                            } else if (checkLost.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("lost+parlay", true);

                            } else if (checkLost.isChecked() && checkLive.isChecked()) {
                                filterListener.filter("lost+live+parlay", true);

                            } else if (checkLost.isChecked() && checkPreMatch.isChecked()) {
                                filterListener.filter("lost+prematch+parlay", true);

                            } else if (checkLive.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                filterListener.filter("live+parlay", true);

                            } else if (checkPreMatch.isChecked() && !checkWon.isChecked() && !checkLost.isChecked()) {
                                filterListener.filter("prematch+parlay", true);

                            } else if (checkWon.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                filterListener.filter("won+parlay", true);

                            } else {
                                filterListener.filter("parlay", true);

                            }
                            checkParlayState = true;
                            toolbar.getMenu().getItem(1).setIcon(R.drawable.filter_badge);
                        } else {
                            checkParlayState = false;
                            // This acts only when Parlay was the last status box chosen.
                            if (statusStateHolder[0].equalsIgnoreCase("parlay")) {
                                if (checkWon.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                    filterListener.filter("won", true);

                                } else if (checkWon.isChecked() && checkLive.isChecked()) {
                                    filterListener.filter("won+live", true);

                                } else if (checkWon.isChecked() && checkPreMatch.isChecked()) {
                                    filterListener.filter("won+prematch", true);

                                } else if (checkLost.isChecked() && !checkLive.isChecked() && !checkPreMatch.isChecked()) {
                                    filterListener.filter("lost", true);

                                } else if (checkLost.isChecked() && checkLive.isChecked()) {
                                    filterListener.filter("lost+live", true);

                                } else if (checkLost.isChecked() && checkPreMatch.isChecked()) {
                                    filterListener.filter("lost+prematch", true);

                                } else if (checkLive.isChecked()) {
                                    filterListener.filter("live", true);

                                } else if (checkPreMatch.isChecked()) {
                                    filterListener.filter("prematch", true);

                                } else {
                                    filterListener.filter("parlay", false);
                                }
                            }

                            toolbar.getMenu().getItem(1).setIcon(R.drawable.ic_filter_list_black_24dp);

                        }

                    });
                }
                return true;
            case R.id.menu_period: //To change betting period... this will increment the old value plus one =============================================================================================================
                // The "no saved bets" message appears only when the list exists and is empty. A
                // null list goes on to the dialog.
                if (BetsFragment.getAllBets() != null && BetsFragment.getAllBets().isEmpty()) {
                    Toast.makeText(this, getString(R.string.no_saved_bets), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder updateBuilder = new AlertDialog.Builder(this);
                    updateBuilder.setCancelable(true);
                    updateBuilder.setTitle(getString(R.string.start_new_period));
                    updateBuilder.setMessage(R.string.betting_period_prompt);

                    updateBuilder.setNegativeButton(getResources().getString(R.string.no),
                            (dialog, which) -> dialog.cancel());

                    updateBuilder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {

                        // merge() writes only the betting_period field, so the other fields in the
                        // user document are kept.
                        Map<String, Object> setPeriod = new HashMap<>();
                        //set the new betting period to the same value + 1
                        setPeriod.put("betting_period", bettingPeriod + 1);
                        // userID must be set, because Firestore's document() does not accept null.
                        // The write runs asynchronously. A failure only shows a toast, and the
                        // local period below still advances.
                        FirebaseFirestore.getInstance().collection("users")
                                .document(userID)
                                .set(setPeriod, SetOptions.merge())
                                .addOnSuccessListener(aVoid -> Log.i("NEW_BETTING_PERIOD", "SUCCESS"))
                                .addOnFailureListener(e -> Toast.makeText(this,
                                        getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show());

                        // The assignment increments the static field before saving. For example,
                        // period 3 becomes 4, and 4 is both written to Firestore and saved
                        // locally.
                        saveBettingPeriod(bettingPeriod = bettingPeriod + 1);
                        BetsMainFragment betsMainFragment1 = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
                        if (betsMainFragment1 != null) {
                            // This expects the first child fragment of the main fragment to be a
                            // BetsFragment. If there is no child, get(0) throws. If the child is
                            // of another type, the cast throws.
                            BetsFragment betsFragment = (BetsFragment) betsMainFragment1.getChildFragmentManager().getFragments().get(0);

                            // Re-queries the bets list for the new period, then clears the filters
                            // so the new period starts unfiltered.
                            betsFragment.setBetsQuery(getBettingPeriod());
                            resetFilters();

                            dateFiltersOn = false;
                            toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_date_range_black_24dp);
                            if (filterListener != null)
                                filterListener.filter("won", false);
                        }

                        // The new entry goes just before the last item, so the final spinner entry
                        // always stays last. For example, with 3 entries the new one is inserted
                        // at index 2, and the old last entry moves to index 3. An empty list would
                        // give index -1 and throw.
                        bettingPeriods.add((bettingPeriods.size() - 1), getString(R.string.betting_period) + " " + bettingPeriod);
                        // The new period number is narrowed from long to int and used directly as
                        // the spinner position.
                        periodSpinner.setSelection((int) bettingPeriod);
                        Toast.makeText(MainActivity.this, R.string.betting_period_started, Toast.LENGTH_SHORT).show();

                    });
                    updateBuilder.setIcon(R.drawable.ic_refresh_black_24dp_dialog);
                    AlertDialog updateDialog = updateBuilder.create();
                    updateDialog.show();
                    // As above, the buttons exist only after show().
                    Button updateYesButton = updateDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button updateNoButton = updateDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    updateYesButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                    updateNoButton.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));

                }
                return true;
            default:

                // Items not handled here go to the default AppCompat handling.
                return super.onOptionsItemSelected(item);
        }

    }


}
