package com.jalsario.betSaveSuite;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Main screen that hosts the bets, tips, VIP and tool fragments under one bottom navigation bar
 * and a filter toolbar. It also receives billing purchase updates.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    //Bottom nav
    private int navSelected = 0;

    //BottomSheetLayout
    private BottomSheetBehavior<View> behavior;

    //Locales
    private String[] tabTitles;

    //Filters
    private boolean checkWonState, checkLostState, checkLiveState, checkPreMatchState,
            checkSingleState, checkDoubleState, checkParlayState, checkDateRangeState, dateFiltersOn = false;
    /**
     * Shown in the tab title while a date range is active. They must be non-null whenever
     * dateFiltersOn is true, because setBetsTitlesAndCount calls equals on startDate.
     */
    private String startDate, endDate;
    /**
     * Last count passed in through getBetsCount. The date-range and no-filter titles read this
     * field, not the method parameter.
     */
    private long betsCount = 0;

    //Navigation
    private BottomNavigationView bottomNavigationView;
    private Toolbar toolbar;

    //CheckBoxes on toolbar
    private CheckBox checkWon = null, checkLost = null, checkLive = null, checkPreMatch = null,
            checkSingle = null, checkDouble = null, checkParlay = null;

    private FloatingActionButton fabAddBet;

    //Listeners
    private dateRangeBets dateRangeBetsListener;

    /**
     * Restarts with the same intent, so its extras survive, and fades instead of using the default
     * recreate transition.
     */
    @Override
    public void recreate(){
        finish();
        startActivity(getIntent());
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Returns an empty string when no currency has been saved yet.
     */
    private String loadCurrency(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CURRENCY", Context.MODE_PRIVATE);
        return sharedPreferences.getString("CUR", "");
    }

    public boolean getDateFilterOn() {
        return dateFiltersOn;
    }

    /**
     * Opens a range picker that replaces the checkbox filters with a date-range filter over every
     * stored bet.
     */
    public void openDatePicker() {
        Date today = Calendar.getInstance().getTime();
        CalendarConstraints.Builder constraintBuilder = new CalendarConstraints.Builder();
        // Disables future days, so a range can only end today or earlier.
        constraintBuilder.setValidator(DateValidatorPointBackward.now());

        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        // The second setTheme call below replaces this one, since the builder keeps only the last
        // theme.
        builder.setTheme(R.style.ThemeOverlay_MaterialComponents_MaterialCalendar);
        // Preselects today as both start and end, so confirming without changes filters to today's
        // bets.
        builder.setSelection(new Pair<>(today.getTime(), today.getTime()));
        builder.setCalendarConstraints(constraintBuilder.build());
        builder.setTheme(R.style.ThemeOverlay_App_DatePicker);

        builder.setTitleText(R.string.search_for_bets);
        MaterialDatePicker picker = builder.build();
        picker.addOnPositiveButtonClickListener(
                (MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>)
                        selection -> {

                            // A date range clears every status and type checkbox. Each box may
                            // still be null, so each one is checked first.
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

                            ArrayList<Bet> filteredBets = new ArrayList<>();

                            // Formatting and then parsing with the same pattern keeps only the
                            // fields the pattern carries. Both bounds and every bet date are then
                            // compared at that resolution.
                            SimpleDateFormat zero = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
                            String firstDate = zero.format(new Date(selection.first));
                            String secondDate = zero.format(new Date(selection.second));
                            Date firstDateClean = null, secondDateClean = null;
                            try {
                                firstDateClean = zero.parse(firstDate);
                                secondDateClean = zero.parse(secondDate);
                            } catch (ParseException e) {
                                // On failure the bounds stay null. The loop below then ends with a
                                // caught NullPointerException, and the filter is not applied.
                                Log.i("PARSING_DATES", e.toString());
                            }
                            try {
                                for (Bet bet : BetsFragment.getAllBets()) {
                                    // A bet is kept when its date is on or after the first bound
                                    // and before the second, or when it equals the second bound.
                                    // Each bet date is parsed again for every comparison.
                                    if ((Objects.requireNonNull(zero.parse(bet.getDate())).after(firstDateClean) || Objects.equals(zero.parse(bet.getDate()), firstDateClean)) && (Objects.requireNonNull(zero.parse(bet.getDate())).before(secondDateClean)) || (Objects.equals(zero.parse(bet.getDate()), secondDateClean))) {
                                        filteredBets.add(bet);
                                    }
                                }
                            } catch (ParseException e) {
                                Log.i("PARSE", e.toString());
                            } catch (NullPointerException e) {
                                Log.i("NPE", e.toString());
                            }
                            // State, toolbar and listener change only when both bounds parsed.
                            // dateRangeBetsListener must be set by then.
                            if (firstDateClean != null && secondDateClean != null) {
                                dateFiltersOn = true;
                                setUpDateRangeToolbar(zero.format(firstDateClean), zero.format(secondDateClean));
                                dateRangeBetsListener.dateRangeFilter(filteredBets);
                            }
                        });

        // Dismissing the picker in either way turns the date filter off without changing the
        // current list.
        picker.addOnNegativeButtonClickListener(v -> dateFiltersOn = false);
        picker.addOnCancelListener(dialog -> dateFiltersOn = false);
        picker.show(getSupportFragmentManager(), picker.toString());
    }

    /**
     * True only when none of the seven checkbox filters is active.
     */
    private boolean checkBoxesState() {
        return !checkWonState && !checkLostState && !checkLiveState && !checkPreMatchState && !checkSingleState && !checkDoubleState && !checkParlayState;
    }

    /**
     * Stores the count and refreshes the tab title in one step.
     */
    public void getBetsCount(long passedBetsCount) {
        this.betsCount = passedBetsCount;
        setBetsTitlesAndCount(betsCount);
    }

    /**
     * Menu items 0 and 1 are addressed by position. If the menu has fewer items, the exception is
     * logged and the rest of the toggling is skipped.
     */
    public void disableAllFilterButtons(Boolean disable) {
        try {
            if (disable) {
                toolbar.getMenu().getItem(0).setEnabled(false);
                toolbar.getMenu().getItem(1).setEnabled(false);
                toolbar.getMenu().findItem(R.id.menu_period).setEnabled(false);
                toolbar.getMenu().findItem(R.id.menu_clear_all).setEnabled(false);
                toolbar.getChildAt(0).setEnabled(false);
            } else {
                toolbar.getMenu().getItem(0).setEnabled(true);
                toolbar.getMenu().getItem(1).setEnabled(true);
                toolbar.getMenu().findItem(R.id.menu_period).setEnabled(true);
                toolbar.getMenu().findItem(R.id.menu_clear_all).setEnabled(true);
                toolbar.getChildAt(0).setEnabled(true);
            }
        } catch (IndexOutOfBoundsException e) {
            Log.i("DISABLE_FILTERS", e.toString());
        }
    }

    /**
     * Builds the tab title from the active filters and a count. Index 0 of tabTitles is the
     * unfiltered title. Indexes up to 35 are used, so the array must hold at least 36 entries.
     */
    public void setBetsTitlesAndCount(long betsCount) {
        BetsMainFragment betsFragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");

        // Date-range mode ignores the checkbox states completely.
        if (checkDateRangeState) {
            if (!dateFiltersOn) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[0] + " (" + this.betsCount + ")");
                }
            } else {
                // A one-day range gets the "on" wording instead of "from … to".
                if (startDate.equals(endDate)) {
                    if (betsFragment != null) {
                        betsFragment.setTabLayoutTitlesAndCount(getResources().getString(R.string.bets_on) + " " + startDate + " (" + this.betsCount + ")");
                    }
                } else {
                    if (betsFragment != null) {
                        betsFragment.setTabLayoutTitlesAndCount(getResources().getString(R.string.bets_from) + " " + startDate + " " + getResources().getString(R.string.bets_to) + " " + endDate + " (" + this.betsCount + ")");
                    }
                }
            }
        } else {
            // Checkbox mode: every block is tested in turn, and each match overwrites the title.
            // The last matching block therefore wins. A combination that matches no block leaves
            // the previous title unchanged.
            if (checkBoxesState()) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[0] + " (" + this.betsCount + ")");
                }
            }
            // Won alone uses index 1. Won with Live or Pre-match uses 8 or 9. Won with live plus
            // single, double or parlay uses 13 to 15. Won with pre-match plus those types uses 16
            // to 18. Won with only a type uses 10 to 12.
            if (checkWonState && !checkLiveState && !checkPreMatchState && !checkSingleState && !checkDoubleState && !checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[1] + " (" + betsCount + ")");
                }
            }
            if (checkWonState && checkLiveState && !checkSingleState && !checkDoubleState && !checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[8] + " (" + betsCount + ")");
                }
            }
            if (checkWonState && checkPreMatchState && !checkSingleState && !checkDoubleState && !checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[9] + " (" + betsCount + ")");
                }
            }
            if (checkWonState && checkLiveState && checkSingleState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[13] + " (" + betsCount + ")");
                }
            }
            if (checkWonState && checkLiveState && checkDoubleState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[14] + " (" + betsCount + ")");
                }
            }
            if (checkWonState && checkLiveState && checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[15] + " (" + betsCount + ")");
                }
            }
            if (checkWonState && checkPreMatchState && checkSingleState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[16] + " (" + betsCount + ")");
                }
            }
            if (checkWonState && checkPreMatchState && checkDoubleState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[17] + " (" + betsCount + ")");
                }
            }
            if (checkWonState && checkPreMatchState && checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[18] + " (" + betsCount + ")");
                }
            }
            if (checkWonState && !checkLiveState && !checkPreMatchState && checkSingleState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[10] + " (" + betsCount + ")");
                }
            }
            if (checkWonState && !checkLiveState && !checkPreMatchState && checkDoubleState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[11] + " (" + betsCount + ")");
                }
            }
            if (checkWonState && !checkLiveState && !checkPreMatchState && checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[12] + " (" + betsCount + ")");
                }
            }
            // Lost follows the same layout as Won: 2, then 19 and 20, then 24 to 29, and 21 to 23
            // for type only.
            if (checkLostState && !checkLiveState && !checkPreMatchState && !checkSingleState && !checkDoubleState && !checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[2] + " (" + betsCount + ")");
                }
            }
            if (checkLostState && checkLiveState && !checkSingleState && !checkDoubleState && !checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[19] + " (" + betsCount + ")");
                }
            }
            if (checkLostState && checkPreMatchState && !checkSingleState && !checkDoubleState && !checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[20] + " (" + betsCount + ")");
                }
            }
            if (checkLostState && checkLiveState && checkSingleState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[24] + " (" + betsCount + ")");
                }
            }
            if (checkLostState && checkLiveState && checkDoubleState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[25] + " (" + betsCount + ")");
                }
            }
            if (checkLostState && checkLiveState && checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[26] + " (" + betsCount + ")");
                }
            }
            if (checkLostState && checkPreMatchState && checkSingleState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[27] + " (" + betsCount + ")");
                }
            }
            if (checkLostState && checkPreMatchState && checkDoubleState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[28] + " (" + betsCount + ")");
                }
            }
            if (checkLostState && checkPreMatchState && checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[29] + " (" + betsCount + ")");
                }
            }
            if (checkLostState && !checkLiveState && !checkPreMatchState && checkSingleState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[21] + " (" + betsCount + ")");
                }
            }
            if (checkLostState && !checkLiveState && !checkPreMatchState && checkDoubleState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[22] + " (" + betsCount + ")");
                }
            }
            if (checkLostState && !checkLiveState && !checkPreMatchState && checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[23] + " (" + betsCount + ")");
                }
            }
            // Live or Pre-match without Won or Lost uses 3 and 4 alone. With single, double or
            // parlay, Live uses 30 to 32 and Pre-match uses 33 to 35.
            if (checkLiveState && !checkWonState && !checkLostState && !checkSingleState && !checkDoubleState && !checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[3] + " (" + betsCount + ")");
                }
            }
            if (checkLiveState && checkSingleState && !checkWonState && !checkLostState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[30] + " (" + betsCount + ")");
                }
            }
            if (checkLiveState && checkDoubleState && !checkWonState && !checkLostState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[31] + " (" + betsCount + ")");
                }
            }
            if (checkLiveState && checkParlayState && !checkWonState && !checkLostState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[32] + " (" + betsCount + ")");
                }
            }
            if (checkPreMatchState && !checkWonState && !checkLostState && !checkSingleState && !checkDoubleState && !checkParlayState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[4] + " (" + betsCount + ")");
                }
            }
            if (checkPreMatchState && checkSingleState && !checkWonState && !checkLostState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[33] + " (" + betsCount + ")");
                }
            }
            if (checkPreMatchState && checkDoubleState && !checkWonState && !checkLostState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[34] + " (" + betsCount + ")");
                }
            }
            if (checkPreMatchState && checkParlayState && !checkWonState && !checkLostState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[35] + " (" + betsCount + ")");
                }
            }
            // A type alone uses 5, 6 or 7.
            if (checkSingleState && !checkWonState && !checkLostState && !checkLiveState && !checkPreMatchState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[5] + " (" + betsCount + ")");
                }
            }
            if (checkDoubleState && !checkWonState && !checkLostState && !checkLiveState && !checkPreMatchState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[6] + " (" + betsCount + ")");
                }
            }
            if (checkParlayState && !checkWonState && !checkLostState && !checkLiveState && !checkPreMatchState) {
                if (betsFragment != null) {
                    betsFragment.setTabLayoutTitlesAndCount(tabTitles[7] + " (" + betsCount + ")");
                }
            }
        }
    }

    /**
     * The saved language is applied before the base context is attached, so every resource loaded
     * by this activity uses it. It falls back to "en-Us" when nothing is saved.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        String lang = sharedPreferences.getString("LANGUAGE", "en-Us");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, lang));
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Records that the activity left the foreground. onResume overwrites this with "resume".
        editor.putString("EXIT", "exit");
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the highlighted tab from navSelected, which the open methods keep in sync.
        bottomNavigationView.getMenu().getItem(navSelected).setChecked(true);
        // A pending tip notification of any kind sends the user straight to the tips screen on
        // return.
        if (Variables.hasFreeTipNotification || Variables.hasVipTipNotification || Variables.hasLiveTipNotification) {
            openTipsFragment();
        }
        SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("EXIT", "resume");
        editor.apply();
    }

    /**
     * Shows the VIP tips screen. Bets, calculator, settings and remove-ads fragments are removed,
     * so their state is discarded. Tools, more, tips and chat fragments are only hidden, so their
     * state is kept.
     */
    public void openVIPFragment() {
        VipTipsFragment vipTipsFragment = (VipTipsFragment) getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
        BetsMainFragment betsFragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        TipsMainFragment tipsFragment = (TipsMainFragment) getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        OddsCalcFragment oddsCalcFragment = (OddsCalcFragment) getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
        RakeCalcFragment rakeCalcFragment = (RakeCalcFragment) getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
        TrixieFragment trixieFragment = (TrixieFragment) getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
        SureBetCalcFragment sureBetCalcFragment = (SureBetCalcFragment) getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
        KellyFragment kellyFragment = (KellyFragment) getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
        ToolsFragment toolsFragment = (ToolsFragment) getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
        PoissonFragment poissonFragment = (PoissonFragment) getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
        MoreFragment moreFragment = (MoreFragment) getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
        RemoveAdsFragment removeAdsFragment = (RemoveAdsFragment) getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_FRAGMENT");
        ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

        if (vipTipsFragment != null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                    R.anim.slide_in_left, R.anim.fade_out_anim).show(vipTipsFragment).commit();
        } else {
            // Bottom menu items are disabled only when the VIP fragment is created, not when an
            // existing one is shown again.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                    R.anim.slide_in_left, R.anim.fade_out_anim).add(R.id.fragment_container, new VipTipsFragment(), "VIP_FRAGMENT").commit();
            enableBottomMenuItems(false);
        }
        if (oddsCalcFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(oddsCalcFragment).commit();
        }
        if (toolsFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(toolsFragment).commit();
        }
        if (betsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(betsFragment).commit();
        }
        if (trixieFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(trixieFragment).commit();
        }
        if (rakeCalcFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(rakeCalcFragment).commit();
        }
        if (sureBetCalcFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(sureBetCalcFragment).commit();
        }
        if (kellyFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(kellyFragment).commit();
        }
        if (poissonFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(poissonFragment).commit();
        }
        if (moreFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(moreFragment).commit();
        }
        if (settingsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
        }
        if (tipsFragment != null) {
            // Only this hide runs synchronously. All the other transactions here are committed
            // asynchronously.
            getSupportFragmentManager().beginTransaction().hide(tipsFragment).commitNow();
        }
        if (removeAdsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(removeAdsFragment).commit();
        }
        if (chatFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(chatFragment).commit();
        }
        // The toolbar title is set only when an action bar is installed.
        if (getSupportActionBar() != null) {
            setupActionBar(getString(R.string.vip), false);
        }
        fabAddBet.hide();
        // Date and checkbox filters apply only to the bets list, so they are disabled on the VIP
        // screen.
        disableAllFilterButtons(true);
        if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            // The state change is posted to run after the current work on this thread finishes,
            // not during it.
            new Handler().post(() -> behavior.setState(BottomSheetBehavior.STATE_HIDDEN));
        }
        if (bottomNavigationView.getMenu().getItem(3) != null) {
            bottomNavigationView.getMenu().getItem(3).setChecked(true);
        }
        // Keeps the VIP tab selected when onResume restores the bottom navigation.
        navSelected = 3;
    }
}
