package com.jalsario.betSaveSuite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.login.LoginManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Main screen. It owns the bets, tips and tools fragments, the betting period spinner and the
 * filters bottom sheet. It also handles interstitial ads before a new bet, the new bet and bet
 * info results that start photo uploads, and the sign-out path when no user is signed in.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {


    private Toolbar toolbar;
    private boolean betAdded = false;
    private String userID;
    /**
     * True until the betting periods have been loaded once from the user document.
     */
    private boolean betPeriodRunOnlyAtStartUp = true;
    private AppCompatSpinner periodSpinner;
    private ActivityResultLauncher<Intent> activityResultNewBet;
    private ActivityResultLauncher<Intent> activityResultBetInfo;
    private ArrayList<String> bettingPeriods;
    /**
     * Index of the current betting period, shared statically; spinner positions are compared
     * against it.
     */
    public static long bettingPeriod;
    private boolean dateFiltersOn = false;
    private BadgeDrawable chatBadge;
    /**
     * Set to 3 by the interstitial callbacks.
     */
    private int clickCounterAddBet = 4;
    private InterstitialAd mInterstitialAd;
    /**
     * When false, loadInterstitialAd returns without requesting an ad.
     */
    public static boolean displayAds = true;
    private BottomSheetBehavior<View> behavior;
    private Menu optionsMenu;
    private CheckBox checkWon = null;
    private CheckBox checkLost = null;
    private CheckBox checkLive = null;
    private CheckBox checkPreMatch = null;
    private CheckBox checkSingle = null;
    private CheckBox checkDouble = null;
    private CheckBox checkParlay = null;
    private DocumentReference currentUserRef;



    /**
     * Runs clearDiskCache on a fresh background thread, then posts back to the main looper because
     * clearMemory must run there; the cleaning date is saved only after the disk cache has been
     * cleared.
     */
    private void clearGlideCacheThread() {
        Executors.newSingleThreadExecutor().execute(() -> {
            GlideApp.get(getApplicationContext()).clearDiskCache();
            new Handler(Looper.getMainLooper()).post(() -> {
                saveDateForGlideCacheCleaning();
                GlideApp.get(getApplicationContext()).clearMemory(); //Can only be called from the main thread
            });
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Applies the saved theme; an unmatched value leaves the current default night mode
        // unchanged.
        switch (getNightModeState()) {
            case "DAY_MODE":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "NIGHT_MODE":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "SYSTEM_DEFAULT":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }

        // Reopens the fragment for the saved default tab; an unmatched value opens none.
        switch (getDefaultTab()) {
            case "BETS":
                openChatFragment();
                break;
            case "TIPS":
                openTipsFragment();
                break;
            case "TOOLS":
                openToolsFragment();
                break;
        }
    }

    /**
     * Called with true and the bet id when a photo upload for that bet starts.
     */
    public interface uploading {
        void isUploading(boolean isUploading, String betId);
    }

    /**
     * Receives a filter name and whether it is checked.
     */
    public interface betFilter {
        void filter(String what, Boolean check);
    }

    private uploading uploadingListener;
    private betFilter filterListener;


    /*
     * Whether notifications are enabled in settings
     */
    private boolean getNotifState() {
        // Notifications default to enabled when the setting was never saved.
        return getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .getBoolean("NOTIFICATIONS", true);
    }

    /*
     * Registers the result handlers for the new bet and bet info activities.
     */
    private void declareActivitiesResult() {
        activityResultNewBet = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {

                        betAdded = true;
                        resetFilters();
                        dateFiltersOn = false;

                        // Menu item 0 is the date picker; the menu may not be inflated when this
                        // result arrives.
                        try {
                            toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_date_range_black_24dp);//Reset date picker icon
                        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                            //Ignore. Toolbar menu is not loaded yet
                        }

                        if (filterListener != null) {
                            filterListener.filter("won", false);
                        }

                        if (result.getData() != null) {
                            // The uploading listener is taken from the first child fragment's
                            // adapter. If there is none, the previously set listener, possibly
                            // null, is kept.
                            BetsMainFragment betsMainFragment = (BetsMainFragment) getSupportFragmentManager()
                                    .findFragmentByTag("MAIN_FRAGMENT");

                            if (betsMainFragment != null) {
                                try {
                                    //Get interface from recycler view adapter of bets fragment to start uploading
                                    setUploadingListener(((BetsFragment) betsMainFragment.getChildFragmentManager()
                                            .getFragments().get(0))
                                            .getRecyclerViewAdapter());
                                } catch (IndexOutOfBoundsException ignored) {
                                    Log.i("ON_ACTIVITY_RESULT", ignored.toString());
                                }

                            }


                            Uri photoUri = Uri.parse(result.getData().getStringExtra("IMAGE_URI"));
                            String betId = result.getData().getStringExtra("BET_ID");

                            if (uploadingListener != null) {
                                uploadingListener.isUploading(true, betId);
                            }

                            // Start uploading photos in adapter
                            try {
                                // Deferred to a later message on this thread; false marks a new
                                // bet, while the bet info path passes true.
                                new Handler().post(() -> photoUploader(betId, photoUri, false));
                            } catch (Exception e) {
                                Log.i("BET_PHOTO_UPLOADING", e.toString());
                            }
                        }
                    }
                });



        activityResultBetInfo = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Unlike the new bet path, filters and the date icon are left as they are
                        // here.
                        betAdded = false;
                        if (result.getData() != null) {

                            BetsMainFragment betsMainFragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
                            if (betsMainFragment != null) {
                                //Get interface from recycler view adapter of bets fragment to start uploading
                                setUploadingListener(((BetsFragment) betsMainFragment.getChildFragmentManager().getFragments().get(0)).getRecyclerViewAdapter());
                            }


                            //Start uploading photos in adapter
                            Uri imageUri = Uri.parse(result.getData().getStringExtra("IMAGE_URI"));
                            String betId = result.getData().getStringExtra("BET_ID");
                            uploadingListener.isUploading(true, betId);

                            try {
                                new Handler().post(() -> {
                                    photoUploader(betId, imageUri, true);

                                });
                            } catch (Exception ignored) {
                                Log.i("BET_PHOTO_UPLOADING", ignored.toString());
                            }
                        }
                    }
                });
    }

    /*
     * Launches the bet info activity for a result.
     */
    void startActivityBetInfo(Intent intent) {
        activityResultBetInfo.launch(intent);
    }

    /*
     * Loads an interstitial ad and sets its callbacks. If an error loading
     * or displaying the ad happens, another one is loaded.
     */
    private void loadInterstitialAd() {
        // With ads disabled no request is made, and any already loaded ad is left as is.
        if (!displayAds) {
            return;
        }

        Bundle extras = new Bundle();
        // Asks AdMob for restricted data processing on this request.
        extras.putInt("rdp", 1);//Restricted data processing
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        InterstitialAd.load(this, getString(R.string.interstitial_ads_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until an ad is loaded.
                        Log.i("ContentValues", "onAdLoaded");
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d("TAG", "The ad was dismissed.");
                                        // Set to 3 after an ad is shown or dismissed, while the
                                        // field starts at 4.
                                        clickCounterAddBet = 3;
                                        // The next ad is requested before the new bet screen
                                        // opens, so one can be ready for the next show.
                                        loadInterstitialAd();//Loads another ad in advance
                                        newBet();//Open new bet
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d("TAG", "The ad failed to show.");
                                        loadInterstitialAd();//Loads another ad
                                        // A failed show still opens the new bet screen, so the ad
                                        // never blocks adding a bet.
                                        newBet();//Open new bet
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        clickCounterAddBet = 3;
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitialAd = null;
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("ContentValues", loadAdError.getMessage());
                        mInterstitialAd = null;
                        // Each load failure immediately requests another ad.
                        loadInterstitialAd();//Loads another ad in advance
                    }
                });
    }

    /*
     * Whether the settings fragment should be shown
     */
    private boolean getSettingFragState() {
        // The settings fragment defaults to hidden when the setting was never saved.
        return getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .getBoolean("SHOW_SETTINGS_FRAG", false);
    }

    /*
     * Refreshes the auth token, starts the tutorial (after 0.5 seconds),
     * sets the spinner listener and loads the betting periods for the spinner
     */
    @Override
    protected void onStart() {
        super.onStart();

        try {
            // The try covers only the posting; an exception thrown later inside showcaseTutorial
            // is not caught here.
            new Handler().postDelayed(this::showcaseTutorial, 500);
        } catch (Exception ignored) {
            saveTutorialStatus(false, this);
            Toast.makeText(this,
                    R.string.error_on_tutorial, Toast.LENGTH_SHORT).show();
        }


        //Update token each time main activity is started or refreshed
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {

            // Passing true forces a server refresh of the ID token even when the cached one is
            // still valid.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
            userID = FirebaseAuth.getInstance().getCurrentUser().getUid();
            currentUserRef = FirebaseFirestore.getInstance().collection("users").document(userID);

            //Upload the FCM registration token
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.w("ContentValues", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                String token = task.getResult();

                Map<String, Object> map = new HashMap<>();

                // The token arrives asynchronously, so the signed-in user is checked again before
                // writing.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                    map.put("registration_token", token);

                    // Merge writes only registration_token and keeps the other fields of the user
                    // document.
                    currentUserRef.set(map, SetOptions.merge())
                            .addOnCompleteListener(task1 -> {
                                if (task1.isSuccessful()) {
                                    Log.i("NEW_TOKEN", "UPLOADED");
                                } else {
                                    Log.i("NEW_TOKEN", "NOT_UPLOADED");
                                }
                            });
                }
            });

        } else {
            //No signed in user: sign out everywhere and return to login
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(getString(R.string.default_web_client_id))
                            .requestEmail()
                            .build());

            BetsMainFragment betsMainFragment = (BetsMainFragment) getSupportFragmentManager()
                    .findFragmentByTag("MAIN_FRAGMENT");

            BetsFragment betsFragment = null;

            TipsMainFragment tipsMainFragment = (TipsMainFragment) getSupportFragmentManager()
                    .findFragmentByTag("TIPS_FRAGMENT");

            if (betsMainFragment != null) {
                try {
                    betsFragment = (BetsFragment) betsMainFragment.getChildFragmentManager()
                            .getFragments().get(0);
                } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                    Log.i("BETS_FRAGMENT", "NULL");
                }
            }

            if (GoogleSignIn.getLastSignedInAccount(MainActivity.this) != null) {
                //Sign out of google
                BetsFragment finalBetsFragment = betsFragment;
                // Listeners are stopped and Firebase is signed out only after the Google sign-out
                // completes.
                mGoogleSignInClient.signOut().addOnCompleteListener(task -> {

                    if (finalBetsFragment != null) {
                        finalBetsFragment.stopListeners();
                    }

                    if (tipsMainFragment != null) {
                        tipsMainFragment.stopListeners();
                    }

                    FirebaseAuth.getInstance().signOut();
                });

            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                if (betsFragment != null) {
                    betsFragment.stopListeners();
                }

                if (tipsMainFragment != null) {
                    tipsMainFragment.stopListeners();
                }

                if (LoginManager.getInstance() != null) {
                    LoginManager.getInstance().logOut();
                }

                FirebaseAuth.getInstance().signOut();
            }

            removeKeepUserIn();
            Toast.makeText(this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
            // CLEAR_TOP removes activities above an existing login activity; SIGNED_OUT tells it
            // why it was opened.
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("SIGNED_OUT", true));
            overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
            // finish() does not end onStart; the code below still runs, including the period
            // loading block.
            finish();
        }

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Child 0 is the view of the selected item; it is restyled on every selection and
                // may be null before layout.
                if (parentView.getChildAt(0) != null) {
                    ((TextView) parentView.getChildAt(0)).setTextColor(ContextCompat.getColor(MainActivity.this, R.color.light_font));
                    ((TextView) parentView.getChildAt(0)).setTextSize(16);
                }

                // A period change hides the filters sheet, and all filters are reset below.
                if (behavior != null && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }

                // Get bets main fragment and user bets fragment
                BetsMainFragment betsMainFragment = (BetsMainFragment) getSupportFragmentManager().
                        findFragmentByTag("MAIN_FRAGMENT");
                if (betsMainFragment != null) {
                    try {
                        resetFilters();

                        if (checkWon != null)
                            checkWon.setChecked(false);

                        if (checkLost != null)
                            checkLost.setChecked(false);

                        if (checkLive != null)
                            checkLive.setChecked(false);

                        if (checkPreMatch != null)
                            checkPreMatch.setChecked(false);

                        if (checkSingle != null)
                            checkSingle.setChecked(false);

                        if (checkDouble != null)
                            checkDouble.setChecked(false);

                        if (checkParlay != null)
                            checkParlay.setChecked(false);

                        dateFiltersOn = false;

                        //Reset date picker icon
                        toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_date_range_black_24dp);

                        // Throws IndexOutOfBoundsException when the bets main fragment has no
                        // child fragments yet; the catch below then skips the query, fab and menu
                        // updates.
                        BetsFragment betsFragment = (BetsFragment) betsMainFragment.getChildFragmentManager().getFragments().get(0);

                        //Run new query on current user bets
                        if (position == bettingPeriods.size() - 1) {//Show all recorded periods
                            betsFragment.setBetsQuery(-1);
                        } else {
                            betsFragment.setBetsQuery(position);
                        }

                        //If spinner position is not in the current period, do not show
                        //add bet fab
                        if (position != bettingPeriod) {
                            showFab(false);
                            optionsMenu.findItem(R.id.menu_period).setEnabled(false);
                        } else {
                            if (betsMainFragment.getViewPagerCurrentItem() == 0) {
                                showFab(true);
                            }
                            optionsMenu.findItem(R.id.menu_period).setEnabled(true);
                        }

                        if (filterListener != null) {
                            filterListener.filter("won", false);
                        }

                    } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                        Log.i("SET_BETTING_PERIOD", indexOutOfBoundsException.toString());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        //Show tips notifications
        if (!getDefaultTab().equalsIgnoreCase("TIPS") &&
                !Variables.hasFreeTipNotification && !Variables.hasVipTipNotification &&
                !Variables.hasLiveTipNotification) {

            new Handler().post(this::getTipsBadgeFromFirebase);
        }

        //Show chat notification
        ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

        if (chatFragment != null) {
            // The chat badge is shown only when the chat fragment exists but is not visible.
            if (!chatFragment.isVisible()) {//Show only when fragment is not visible
                chatBadge.setVisible(true);
            }
        }

        new Handler().post(this::getBetIdCounterFromFirebase);
        new Handler().post(this::getTipIdCounterFromFirebase);
        // Runs directly, while the other Firebase reads are posted to run after onStart returns.
        checkForActivePurchases();
        new Handler().post(this::getAdminStateFromFirebase);
        new Handler().post(this::getVipStatusFromFirebase);

        //Load the betting periods into the spinner once
        try {
            // currentUserRef is only assigned when a user is signed in; if it is null here, get()
            // throws and the catch below runs the full sign-out.
            if (betPeriodRunOnlyAtStartUp) {
                currentUserRef.get().addOnSuccessListener(documentSnapshot -> {
                    if (documentSnapshot.getLong("betting_period") != null) {
                        Long savedPeriod = documentSnapshot.getLong("betting_period");
                        if (savedPeriod != null) {
                            // A stored betting_period from the user document wins;
                            // getBettingPeriod() is the fallback, and the result is written back
                            // either way.
                            bettingPeriod = savedPeriod;
                        } else {
                            bettingPeriod = getBettingPeriod();
                        }
                    } else {
                        bettingPeriod = getBettingPeriod();
                    }

                    saveBettingPeriod(bettingPeriod);

                    bettingPeriods.clear();
                    // Builds one entry per period from 0 up to bettingPeriod inclusive, then
                    // appends "all periods". With bettingPeriod 2 the list is period 0, period 1,
                    // period 2, all periods (size 4), and the selection lands on index 2.
                    for (int period = 0; period <= bettingPeriod; period++) {
                        bettingPeriods.add(getString(R.string.betting_period) + " " + period);
                    }
                    bettingPeriods.add(getString(R.string.all_periods));

                    periodSpinner.setSelection((int) bettingPeriod);
                    // Cleared only inside the success listener, so if the user document fetch
                    // fails, the list is loaded again on the next onStart.
                    betPeriodRunOnlyAtStartUp = false;
                });
            }

        } catch (Exception exception) {

            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(getString(R.string.default_web_client_id))
                            .requestEmail()
                            .build());

            BetsMainFragment betsMainFragment = (BetsMainFragment) getSupportFragmentManager()
                    .findFragmentByTag("MAIN_FRAGMENT");

            TipsMainFragment tipsMainFragment = (TipsMainFragment) getSupportFragmentManager()
                    .findFragmentByTag("TIPS_FRAGMENT");

            BetsFragment betsFragment = null;

            if (betsMainFragment != null) {
                try {
                    betsFragment = (BetsFragment) betsMainFragment.getChildFragmentManager()
                            .getFragments().get(0);
                } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                    Log.i("BetsFragment", indexOutOfBoundsException.toString());
                }
            }

            if (GoogleSignIn.getLastSignedInAccount(MainActivity.this) != null) {
                //Sign out of google
                BetsFragment finalBetsFragment = betsFragment;
                mGoogleSignInClient.signOut().addOnCompleteListener(task -> {

                    if (finalBetsFragment != null) {
                        finalBetsFragment.stopListeners();
                    }

                    if (tipsMainFragment != null) {
                        tipsMainFragment.stopListeners();
                    }

                    FirebaseAuth.getInstance().signOut();
                });

            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                if (betsFragment != null) {
                    betsFragment.stopListeners();
                }

                if (tipsMainFragment != null) {
                    tipsMainFragment.stopListeners();
                }

                if (LoginManager.getInstance() != null) {
                    LoginManager.getInstance().logOut();
                }

                FirebaseAuth.getInstance().signOut();
            }

            removeKeepUserIn();
            Toast.makeText(this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("SIGNED_OUT", true));
            overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
            finish();
        }
    }

    /*
     * Hides the filters bottom sheet if it is shown
     */
    void hideBottomSheetFilters() {
        // Calling this when the sheet is already hidden or the behavior is null does nothing.
        if (behavior != null && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }


}
