package com.jalsario.betSaveSuite;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.suddenh4x.ratingdialog.AppRating;
import com.suddenh4x.ratingdialog.preferences.MailSettings;
import com.suddenh4x.ratingdialog.preferences.RatingThreshold;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    public static long bettingPeriod;
    public static String currency = "";
    private BottomSheetBehavior<View> behavior;
    private ArrayList<String> bettingPeriods;
    private RelativeLayout bottomSheetDialogFilters;

    private FloatingActionButton fabAddBet;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView toolbarOnline;
    private LinearLayout linearOnline;
    private ImageView imgToolbarInfo;
    private ImageView imgToolbarChatOnline;
    private AppCompatSpinner periodSpinner;
    private String[] tabTitles;

    private BillingClient billingClient;
    private InterstitialAd mInterstitialAd;

    private BottomNavigationView bottomNavigationView;
    private int navSelected = 0;

    private BadgeDrawable tipsBadge;

    private ImageView imgBetsToolbarClose;
    private TextView tvBetsToolbarTitle;
    private Toolbar betsOnlyToolbar;
    public static boolean displayAds = true;

    private int clickCounterAddBet = 4;

    private BadgeDrawable chatBadge;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, so that the views
        // inflated below use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        loadLocale();
        setContentView(R.layout.activity_main);

        // Missing key means ads are on. The value goes into a static field, so it outlives this
        // activity instance.
        displayAds = this.getSharedPreferences("SETTINGS", MODE_PRIVATE).getBoolean("DISPLAY_ADMOB_ADS", true);

        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // Runs only on a fresh start. A recreation such as a rotation passes a non-null bundle and
        // skips the rating check.
        if (savedInstanceState == null) {
            new AppRating.Builder(this)
                    .setMinimumLaunchTimes(5)
                    .setMinimumDays(7)
                    .setMinimumLaunchTimesToShowAgain(5)
                    .setMinimumDaysToShowAgain(10)
                    .setRatingThreshold(RatingThreshold.FOUR)
                    .showRateNeverButtonAfterNTimes(R.string.never, null, 10)
                    .setMailSettingsForFeedbackDialog(new MailSettings("support@mail.example", getString(R.string.contact_betsave), "", getString(R.string.no_email_client)))
                    .setTitleTextId(R.string.how_was_your_exp)
                    .setConfirmButtonTextId(R.string.confirm)
                    .setStoreRatingTitleTextId(R.string.play_store_rating)
                    .setRateLaterButtonTextId(R.string.later)
                    .setFeedbackTitleTextId(R.string.give_feedback)
                    .setNoFeedbackButtonTextId(R.string.cancel)
                    .setRateNowButtonTextId(R.string.rate_now)
                    .setMailFeedbackMessageTextId(R.string.improve_app_feedback)
                    .setMailFeedbackButtonTextId(R.string.send_feedback_btn)
                    .setStoreRatingMessageTextId(R.string.store_rating_msg)
                    .showIfMeetsConditions();
        }


        // Starts loading early. The add-bet button only shows an interstitial once mInterstitialAd
        // is non-null, and falls back to newBet() until then.
        loadInterstitialAd();


        bottomSheetDialogFilters = findViewById(R.id.bottomSheetFilters);
        // With skipCollapsed set and the initial state hidden, the filter sheet starts out of view
        // and moves between hidden and expanded.
        behavior = BottomSheetBehavior.from(bottomSheetDialogFilters);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Looked up on every state change rather than cached, because the fragment can be
                // added or replaced after onCreate.
                BetsMainFragment fragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");

                if (newState == BottomSheetBehavior.STATE_HIDDEN) {

                    if (fragment != null) {
                        // The FAB comes back only when the sheet is hidden, the first pager tab is
                        // showing, the fragment is visible, and the spinner is on the latest
                        // period. Position == bettingPeriod is that entry; older periods and "all
                        // periods" sit at other indexes.
                        if (fragment.getViewPagerCurrentItem() == 0 && fragment.isVisible() && periodSpinner.getSelectedItemPosition() == bettingPeriod) {
                            Handler handler = new Handler();
                            // Posted so the FAB change runs after the sheet callback returns, not
                            // inside it.
                            handler.post(() -> showFab(true));
                        }
                    }
                } else {

                    // Every state other than hidden hides the FAB, including dragging and
                    // settling.
                    Handler handler = new Handler();
                    handler.post(() -> showFab(false));
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });


        // The spinner list is periods 0..bettingPeriod followed by one "all periods" entry. For
        // example, bettingPeriod = 2 gives four entries: indexes 0, 1 and 2 are periods and index
        // 3 is "all periods".
        bettingPeriod = getBettingPeriod();
        bettingPeriods = new ArrayList<>();
        for (int i = 0; i <= bettingPeriod; i++) {
            bettingPeriods.add(getString(R.string.betting_period) + " " + i);
        }
        bettingPeriods.add(getString(R.string.all_periods));
        toolbar = findViewById(R.id.mainToolbar);
        betsOnlyToolbar = findViewById(R.id.betsOnlyToolbar);
        tvBetsToolbarTitle = findViewById(R.id.tvBetsToolbarTitle);
        imgBetsToolbarClose = findViewById(R.id.imgBetsToolbarClose);
        setSupportActionBar(toolbar);

        toolbarTitle = findViewById(R.id.tvActionBarTitle);
        toolbarTitle.setText("MAIN_FRAGMENT");


        toolbarOnline = findViewById(R.id.tvActionBarChatOnline);
        linearOnline = findViewById(R.id.linearOnlineUsers);
        imgToolbarInfo = findViewById(R.id.imgActionBarClose);
        imgToolbarChatOnline = findViewById(R.id.imgActionChatOnline);

        periodSpinner = findViewById(R.id.periodSpinner);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_dropdown_layout, bettingPeriods);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(arrayAdapter);
        // Posted so the selection is applied after the adapter is attached and the spinner is laid
        // out. The long is narrowed to an int index.
        periodSpinner.post(() -> periodSpinner.setSelection((int) bettingPeriod));

        // A long press shows the date of the first and the last bet in getAllBets(). Nothing shows
        // for an empty list or when either date is an empty string. Returning true consumes the
        // press.
        periodSpinner.setOnLongClickListener(v -> {

            String playingPeriodDate;
            String startingPeriod = getString(R.string.period_from);
            String to = getString(R.string.spinner_date_to);

            if (!BetsFragment.getAllBets().isEmpty()) {
                playingPeriodDate = BetsFragment.getAllBets().get(0).getDate();
                String lastPeriodStartingDate = BetsFragment.getAllBets().get(BetsFragment.getAllBets().size() - 1).getDate();
                if (!playingPeriodDate.isEmpty() && !lastPeriodStartingDate.isEmpty()) {
                    Toast.makeText(this, startingPeriod + " " + playingPeriodDate + " " + to + " " + lastPeriodStartingDate, Toast.LENGTH_LONG).show();
                }
            }
            return true;
        });


        fabAddBet = findViewById(R.id.myFab);
        // The bet photo is hidden 300 ms after the tap, whether or not a new bet is started.
        fabAddBet.setOnClickListener(v -> {

            BetsMainFragment fragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            BetsFragment betsFragment = null;
            if (fragment != null) {
                try {
                    // The first child of the pager's fragment manager is taken as the bets list.
                    // With no children, get(0) throws, and the photo step is skipped.
                    betsFragment = (BetsFragment) fragment.getChildFragmentManager().getFragments().get(0);
                } catch (IndexOutOfBoundsException ex) {
                    Log.i(BetsFragment.class.getSimpleName(), ex.toString());
                }

            }
            if (betsFragment != null) {
                Handler handler = new Handler();
                BetsFragment finalBetsFragment = betsFragment;
                handler.postDelayed(finalBetsFragment::hideBetPhoto, 300);
            }


            // The counter starts at 4, drops by one per tap while ads are on, and stops at 0.
            // After the drop it reads 3, 2, 1, 0, 0, ... so taps 1, 4, 5, 6, ... meet the show
            // condition. Taps 2 and 3 go straight to newBet().
            if (isDisplayAds()) {
                if (clickCounterAddBet > 0)
                    clickCounterAddBet--;

                // An interstitial is shown only when one is loaded. If none is loaded, the tap
                // starts a new bet instead. When the ad is shown, newBet() is not called on this
                // path.
                if (mInterstitialAd != null && (clickCounterAddBet <= 0 || clickCounterAddBet >= 3)) {
                    mInterstitialAd.show(MainActivity.this);
                } else {
                    newBet();
                    Log.d("TAG", "Interstitial not loaded");
                }
            } else {
                newBet();
            }
        });


        setSupportActionBar(toolbar);

        tabTitles = getResources().getStringArray(R.array.tab_titles);

        bottomNavigationView = findViewById(R.id.bottom_nav_view);
        bottomNavigationView.setOnItemSelectedListener(bottomNavMethod);
        bottomNavigationView.getMenu().getItem(navSelected).setChecked(true);


        tipsBadge = bottomNavigationView.getOrCreateBadge(R.id.menu_tips);
        tipsBadge.setBadgeGravity(BadgeDrawable.TOP_END);
        // The tips badge starts hidden. The chat badge keeps its default visibility.
        tipsBadge.setVisible(false);

        chatBadge = bottomNavigationView.getOrCreateBadge(R.id.menu_chat);
        chatBadge.setBadgeGravity(BadgeDrawable.TOP_END);


        // A saved settings state takes priority over the default tab.
        if (getSettingFragState()) {
            openSettingsFragment();
        } else {
            // For TOOLS and CHAT, a notification extra (TIPS, VIP_TIPS or LIVE_TIPS) opens the
            // tips tab instead. A value other than the three cases opens no fragment here.
            switch (getDefaultTab()) {
                case "TIPS":
                    openTipsFragment();
                    break;
                case "TOOLS":
                    if (getIntent().getBooleanExtra("TIPS", false) || getIntent().getBooleanExtra("VIP_TIPS", false) || getIntent().getBooleanExtra("LIVE_TIPS", false))
                        openTipsFragment();
                    else
                        openToolsFragment();
                    break;
                case "CHAT":
                    if (getIntent().getBooleanExtra("TIPS", false) || getIntent().getBooleanExtra("VIP_TIPS", false) || getIntent().getBooleanExtra("LIVE_TIPS", false))
                        openTipsFragment();
                    else
                        openChatFragment();
                    break;
            }
        }

        imgBetsToolbarClose.setOnClickListener(v -> openToolsFragment());
        // The info icon acts as a back button. If chat is visible, it shows the chat info dialog.
        // If the toolbar title is Remove Ads or Settings, it returns to More. Otherwise it returns
        // to Tools.
        imgToolbarInfo.setOnClickListener(v -> {
            BetsMainFragment fragment0 = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            TipsMainFragment fragment1 = (TipsMainFragment) getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
            SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");

            OddsCalcFragment fragment3 = (OddsCalcFragment) getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");

            TrixieFragment fragment4 = (TrixieFragment) getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");

            RakeCalcFragment rakeCalcFragment = (RakeCalcFragment) getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");

            SureBetCalcFragment sureBetCalcFragment = (SureBetCalcFragment) getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");

            KellyFragment kellyFragment = (KellyFragment) getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");

            PoissonFragment poissonFragment = (PoissonFragment) getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");

            ToolsFragment fragment5 = (ToolsFragment) getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");

            MoreFragment moreFragment = (MoreFragment) getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");

            RemoveAdsFragment removeAdsFragment = (RemoveAdsFragment) getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_FRAGMENT");

            ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

            if (chatFragment != null && chatFragment.isVisible()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.betting_chat));
                builder.setMessage(getResources().getString(R.string.chat_with_others_prompt));
                builder.setPositiveButton("OK",
                        (dialog, which) -> dialog.cancel());
                builder.setIcon(R.drawable.ic_baseline_info_24);

                AlertDialog alert = builder.create();
                alert.show();
                Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                Button pbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(getResources().getColor(R.color.black));
                pbutton.setTextColor(getResources().getColor(R.color.black));
            } else if (toolbarTitle.getText().toString().equalsIgnoreCase(getString(R.string.remove_ads)) || toolbarTitle.getText().toString().equalsIgnoreCase(getString(R.string.settings))) {
                // More is reused if it already exists. It is only added when missing, and only
                // then are the bottom menu items disabled.
                if (moreFragment != null)
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim, R.anim.slide_out_right, R.anim.slide_in_right).show(moreFragment).commit();
                else {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim, R.anim.slide_out_right, R.anim.slide_in_right).add(R.id.fragment_container, new MoreFragment(), "MORE_FRAGMENT").commit();
                    enableBottomMenuItems(false);
                }

                // Main, tips, tools, more and chat are only hidden, which keeps their state. The
                // calculator, remove-ads and settings fragments are removed, so they are built new
                // the next time they open.
                if (fragment0 != null) {
                    getSupportFragmentManager().beginTransaction().hide(fragment0).commit();
                }

                if (fragment1 != null) {
                    getSupportFragmentManager().beginTransaction().hide(fragment1).commit();
                }


                if (fragment4 != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment4).commit();
                }

                if (fragment3 != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment3).commit();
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

                if (fragment5 != null)
                    getSupportFragmentManager().beginTransaction().hide(fragment5).commit();

                if (removeAdsFragment != null)
                    getSupportFragmentManager().beginTransaction().remove(removeAdsFragment).commit();

                if (settingsFragment != null)
                    getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();

                if (chatFragment != null)
                    getSupportFragmentManager().beginTransaction().hide(chatFragment).commit();

                if (getSupportActionBar() != null)
                    setupActionBar(getString(R.string.more), false);
                fabAddBet.hide();
                disableAllFilterButtons(true);
                // Index 4 is the More entry of the bottom navigation. The tools branch below uses
                // index 1.
                navSelected = 4;
            } else {
                if (fragment5 != null)
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim, R.anim.slide_out_right, R.anim.slide_in_right).show(fragment5).commit();
                else {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim, R.anim.slide_out_right, R.anim.slide_in_right).add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT").commit();
                    enableBottomMenuItems(false);
                }

                if (fragment0 != null) {
                    getSupportFragmentManager().beginTransaction().hide(fragment0).commit();
                }

                if (fragment1 != null) {
                    getSupportFragmentManager().beginTransaction().hide(fragment1).commit();
                }


                if (fragment4 != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment4).commit();
                }

                if (fragment3 != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment3).commit();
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

                if (moreFragment != null)
                    getSupportFragmentManager().beginTransaction().hide(moreFragment).commit();

                if (removeAdsFragment != null)
                    getSupportFragmentManager().beginTransaction().remove(removeAdsFragment).commit();

                if (settingsFragment != null)
                    getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();

                if (chatFragment != null)
                    getSupportFragmentManager().beginTransaction().hide(chatFragment).commit();

                if (fragment5 != null)
                    fragment5.setNullFragment();

                if (getSupportActionBar() != null)
                    setupActionBar(getString(R.string.betting_tools), false);
                fabAddBet.hide();
                disableAllFilterButtons(true);
                navSelected = 1;
            }
        });


        createOnlineUsersAnim();
        declareActivitiesResult();
        currency = loadCurrency(this);


        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        // getSystemService(Class) needs API 23. On older devices the manager stays null, and the
        // channel step below is skipped.
        NotificationManager notificationManager = null;
        if (Build.VERSION.SDK_INT >= 23) {
            notificationManager = getSystemService(NotificationManager.class);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist only from API 26. Creating a channel whose id already exists does not
            // make a duplicate, so running this on every start is harmless.
            NotificationChannel channel = new NotificationChannel("MyNotifications", "MyNotifications",
                    NotificationManager.IMPORTANCE_DEFAULT);

            if (notificationManager != null) notificationManager.createNotificationChannel(channel);

        }

        // The subscription result is only logged. A failed subscribe is not retried here.
        if (getNotifState()) {
            FirebaseMessaging.getInstance().subscribeToTopic("betting_tips")
                    .addOnCompleteListener(task -> {
                        String msg = "SUCCESSFUL";
                        if (!task.isSuccessful()) {
                            msg = "FAILED";
                        }
                        Log.i("SUBSCRIBED_TO_TOPIC", msg);
                    });
        }

        clearGlideDiskCache();
    }

    /**
     * Stores today's date as text, using R.string.date_format in the default locale.
     * getGlideCacheCleaningDate reads it back with the same pattern.
     */
    private void saveDateForGlideCacheCleaning() {
        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
        edit.putString("GLIDE_CACHE_CLEAR_DATE", new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault()).format(Calendar.getInstance().getTime()));
        edit.apply();
    }

    /**
     * Returns null when nothing is stored or the text no longer parses, for example after the
     * format or locale changed. In both cases clearGlideDiskCache just stores today's date.
     */
    private Date getGlideCacheCleaningDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
        // The string "null" is the "never saved" marker, compared without regard to case.
        String date = getApplicationContext().getSharedPreferences("SETTINGS", MODE_PRIVATE).getString("GLIDE_CACHE_CLEAR_DATE", "null");
        if (date != null && !date.equalsIgnoreCase("null")) {
            try {
                return sdf.parse(date);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    // Clears the Glide cache once 30 days have passed since the saved date; saves today's date if none is stored
    private void clearGlideDiskCache() {

        if (getGlideCacheCleaningDate() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(getGlideCacheCleaningDate());
            // Adds 30 days to the saved date. For a date saved on day D, the cache is cleared on
            // the first launch after D + 30, because after() is strict.
            cal.add(Calendar.DAY_OF_YEAR, 30);

            Date newDate = cal.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());

            // Today is formatted and parsed with the same pattern as the saved date. This brings
            // both dates to the same precision before they are compared.
            String dateS = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault()).format(Calendar.getInstance().getTime());


            try {
                Date date = sdf.parse(dateS);
                if (date != null)
                    if (date.after(newDate)) {
                        clearGlideCacheThread();
                    }
            } catch (ParseException ignored) {
            }
        } else {
            // With no usable stored date, no clearing happens. Today's date is recorded so the
            // 30-day count starts from now.
            saveDateForGlideCacheCleaning();
        }
    }


}
