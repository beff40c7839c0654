/*
 * Collects a new bet from a form, checks each field in a fixed order, writes the bet to Firestore
 * under the signed-in user's bets collection and finishes with a result that can carry the bet id
 * and a picked image URI. onCreate builds the views, optionally loads a banner ad, fills the
 * provider dropdown from a Gson list kept in the SETTINGS preferences and wires the add button,
 * whose handler stops at the first failed check and re-enables the form. A photo goes through
 * requestWritePermission, then openSelectPhotoDialog, then the launcher registered in
 * declareActivityResult, which sets mImageUri and photoAdded for the save path to read. When the
 * device is reported offline the handler finishes through finishWithCache instead of waiting for
 * Firestore, and on first start a chain of guide overlays walks through each input.
 */
package com.jalsario.betSaveSuite;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;

/**
 * Screen for entering one bet; it is started for a result, and the result extras BET_ID and
 * IMAGE_URI are only set when a photo was added.
 */
public class ActivityAddBet extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * results with any other code are ignored there.
     */
    private static final int STORAGE_WRITE_PERMISSION = 2;
    /**
     * URI of the picked image, set by the picker callback and cleared only when the file is too
     * large; the save and cache paths call toString on it when photoAdded is true.
     */
    private Uri mImageUri;
    private EditText editTextAmount, editTextWinnings, editTextSelections, editTextOdds;
    private MaterialAutoCompleteTextView editTextProvider;
    private RadioGroup radioGroupLive;
    private RadioButton radioButtonLive, radioButtonPreMatch;
    private ImageButton photoButton;
    private ImageView remPhotoButton;
    /**
     * Becomes true only when Glide reports the image drawn into photoButton; the remove button, a
     * failed load and an oversized file set it back to false, and it decides whether BET_ID and
     * IMAGE_URI go into the result.
     */
    private boolean photoAdded = false;
    /**
     * Assigned only inside the add-button handler when a user is signed in, pointing at
     * users/uid/bets.
     */
    private CollectionReference firestoreBetsRef;
    /**
     * The signed-in user's own document, where the bet id is merged in as id_counter.
     */
    private DocumentReference firestoreIdRef;
    /**
     * String form of the new Bet's id; the same value becomes the Firestore document id, the
     * id_counter number and the BET_ID extra, so it must parse as a long.
     */
    private String betID;
    private Button btnAddBet;
    /**
     * Stays null when DISPLAY_ADS is false, which is why onDestroy checks it before destroying.
     */
    private AdView adViewUp;

    // for picking images from phone library
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to every view inflated afterwards.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // The network callback is registered only from API 24; below that the save path asks
        // NetworkUtil instead of reading the shared connection flag.
        CheckNetwork n = new CheckNetwork(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            n.registerNetworkCallback();
        }
        // Runs before setContentView so the strings inflated from the layout already use the saved
        // LANGUAGE setting.
        loadLocale();

        //check whether to display ads or not
        boolean displayAds = getIntent().getBooleanExtra("DISPLAY_ADS", true);

        // The DISPLAY_ADS extra defaults to true, so a caller that omits it gets the ad layout;
        // the banner is looked up further down only in that same case.
        if (displayAds) {
            setContentView(R.layout.activity_add_bet);
        } else {
            setContentView(R.layout.activity_add_bet_no_ads);
        }

        Toolbar infoToolbar = findViewById(R.id.infoToolbar);
        editTextAmount = findViewById(R.id.txtAmount);
        editTextWinnings = findViewById(R.id.txtWinnings);
        editTextSelections = findViewById(R.id.txtSelections);
        editTextOdds = findViewById(R.id.txtOdds);
        radioGroupLive = findViewById(R.id.radioLive);
        radioButtonLive = radioGroupLive.findViewById(R.id.radioButtonLive);
        radioButtonPreMatch = radioGroupLive.findViewById(R.id.radioButtonPreMatch);
        editTextProvider = findViewById(R.id.txtProvider);
        photoButton = findViewById(R.id.btnAddPhoto);
        // Gives the image button the same background as the amount field so it blends into the
        // form.
        photoButton.setBackgroundColor(editTextAmount.getSolidColor());
        remPhotoButton = findViewById(R.id.btnDelPhoto);
        ProgressBar pbAddBet = findViewById(R.id.pbAddBet);
        //set the progress bar at zero initially
        pbAddBet.setProgress(0);

        infoToolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);
        infoToolbar.setNavigationOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
        });

        //set options for betting providers
        List<String> betProviders;
        // getBetProviders parses the stored JSON on each call; with nothing saved it returns null
        // and the dropdown gets no adapter, so the field works as plain free text.
        if (getBetProviders() != null) {
            betProviders = getBetProviders();
            ArrayAdapter<String> betProvAdapter = new ArrayAdapter<>(ActivityAddBet.this,
                    android.R.layout.simple_list_item_1,
                    betProviders);
            editTextProvider.setAdapter(betProvAdapter);
        }


        if (displayAds) {
            adViewUp = findViewById(R.id.adViewAddBetUp);

            //create instance of extra params and pass it to ad request
            Bundle extras = new Bundle();
            // The same extras bundle is attached to every banner request, including each reload
            // made by the listener below.
            extras.putInt("rdp", 1);

            AdRequest adRequestAddBetUp = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adViewUp.loadAd(adRequestAddBetUp);
            // The listener keeps the banner filled by requesting a new ad after a failure and
            // after the ad is closed, each time with a freshly built request.
            adViewUp.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load asks for another ad straight away, so repeated failures keep
                    // issuing new requests for as long as the view lives.
                    super.onAdFailedToLoad(loadAdError);
                    Bundle extras1 = new Bundle();
                    extras1.putInt("rdp", 1);

                    AdRequest adRequest1 = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras1)
                            .build();

                    adViewUp.loadAd(adRequest1);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    // After the user comes back from an opened ad, a new ad is requested for the
                    // same view.
                    Bundle extras12 = new Bundle();
                    extras12.putInt("rdp", 1);

                    AdRequest adRequest12 = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras12)
                            .build();

                    adViewUp.loadAd(adRequest12);
                }
            });
        }

        //set the default image for the photo button
        if (photoButton.getDrawable() == null) {
            // Falls back to the add-photo image only when the layout gave the button no drawable.
            photoButton.setImageResource(R.drawable.add_photo);
        }

        //declare activity result to get photo from external storage
        declareActivityResult();

        //request permission to write to external storage and open external images
        photoButton.setOnClickListener(view -> requestWritePermission());

        //delete photo that has been added
        remPhotoButton.setOnClickListener(view -> {
            // Acts only while an image is shown; mImageUri keeps its old value, but photoAdded
            // false keeps it out of any result.
            if (photoAdded) {
                photoButton.setImageResource(R.drawable.add_photo);
                photoAdded = false;
                remPhotoButton.setVisibility(View.GONE);
            }
        });

        btnAddBet = findViewById(R.id.btnAdd);
        btnAddBet.setOnClickListener(view -> {
            // Locks the form while checking; every early return below re-enables it, and the
            // success paths finish the activity instead.
            enableAllViews(false);

            String amount = editTextAmount.getText().toString().trim();
            String winnings = editTextWinnings.getText().toString().trim();
            String selections = editTextSelections.getText().toString().trim();
            String provider = editTextProvider.getText().toString().trim();
            String odds = editTextOdds.getText().toString().trim();

            //check for empty or incorrectly formatted fields
            if (amount.contains("-") || amount.contains("#")
                    || amount.contains("(") || amount.contains(")")
                    || amount.contains("*") || amount.contains("+")) {
                Toast.makeText(this, R.string.amount_cannot_contain_symbols,
                        Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                editTextAmount.requestFocus();
                return;
            } else if (winnings.contains("-") || winnings.contains("#")
                    || winnings.contains("(") || winnings.contains(")")
                    || winnings.contains("*") || winnings.contains("+")) {
                Toast.makeText(this, R.string.winnings_cannot_contain_symbols,
                        Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                editTextWinnings.requestFocus();
                return;
            } else if (selections.contains("-") || selections.contains("#")
                    || selections.contains("(") || selections.contains(")")
                    || selections.contains("*") || selections.contains("+")) {
                Toast.makeText(this, R.string.selections_cannot_contain_symbols,
                        Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                editTextSelections.requestFocus();
                return;
            } else if (odds.contains("-") || odds.contains("#")
                    || odds.contains("(") || odds.contains(")")
                    || odds.contains("*") || odds.contains("+")) {
                Toast.makeText(this, R.string.odds_cannot_contain_symbols,
                        Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                editTextOdds.requestFocus();
                return;
            }

            //replace , with . for better handling
            if (amount.contains(",")) {
                amount = amount.replace(",", ".");
            }
            if (winnings.contains(",")) {
                winnings = winnings.replace(",", ".");
            }
            if (odds.contains(",")) {
                odds = odds.replace(",", ".");
            }

            //check that all amounts have been keyed in before continuing
            if (amount.isEmpty() || winnings.isEmpty() || selections.isEmpty()) {
                //amount and another field are empty
                if (amount.isEmpty() && (winnings.isEmpty() || selections.isEmpty())) {
                    Toast.makeText(this, getResources()
                                    .getString(R.string.fill_in_all_fields),
                            Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    editTextAmount.requestFocus();
                    return;
                }
                //winnings and another field are empty
                else if (winnings.isEmpty() && (amount.isEmpty() || selections.isEmpty())) {
                    Toast.makeText(this, getResources()
                                    .getString(R.string.fill_in_all_fields),
                            Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    editTextAmount.requestFocus();
                    return;
                }
                //selections and another field are empty
                else if (selections.isEmpty() && (amount.isEmpty() || winnings.isEmpty())) {
                    Toast.makeText(this, getResources()
                                    .getString(R.string.fill_in_all_fields),
                            Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    editTextAmount.requestFocus();
                    return;
                }
                //only amount is empty
                else if (amount.isEmpty()) {
                    Toast.makeText(this, getResources()
                                    .getString(R.string.bet_amount_cannot_be_empty),
                            Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    editTextAmount.requestFocus();
                    return;
                }
                //only winnings is empty
                else if (winnings.isEmpty()) {
                    Toast.makeText(this, getResources()
                                    .getString(R.string.bet_winnings_cannot_be_empty),
                            Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    editTextWinnings.requestFocus();
                    return;
                }
                //only selections is empty
                else if (selections.isEmpty()) {
                    Toast.makeText(this, getResources()
                                    .getString(R.string.bet_selections_cannot_be_empty),
                            Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    editTextSelections.requestFocus();
                    return;
                }
            }

            //validate whether the bet amount is actually a number
            if (amount.trim().equalsIgnoreCase(".") ||
                    amount.trim().endsWith(".") || amount.trim().endsWith(",")) {
                Toast.makeText(this, R.string.select_valid_amount,
                        Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                editTextAmount.requestFocus();
                return;
            }

            //validate whether the bet winnings is actually a number
            if (winnings.trim().equalsIgnoreCase(".") ||
                    winnings.trim().endsWith(".") || winnings.trim().endsWith(",")) {
                Toast.makeText(this, R.string.select_valid_winnings,
                        Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                editTextWinnings.requestFocus();
                return;
            }

            //check that amount is greater than 0
            if (Double.parseDouble(amount.trim()) == 0) {
                Toast.makeText(this, getResources()
                                .getString(R.string.bet_amount_cannot_be_zero),
                        Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                editTextAmount.requestFocus();
                return;
            }

            //check that selections is an integer
            if (selections.contains(",") || selections.contains(".") ||
                    selections.contains("-")) {
                Toast.makeText(this, R.string.selections_must_be_integer,
                        Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                editTextSelections.requestFocus();
                return;
            }

            //check that selections is greater than zero
            if (Long.parseLong(selections.trim()) == 0) {
                Toast.makeText(this, getResources()
                                .getString(R.string.bet_selections_cannot_be_zero),
                        Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                editTextSelections.requestFocus();
                return;
            }

            //check that selections is less than 100
            if (Long.parseLong(selections.trim()) > 99) {
                Toast.makeText(this, R.string.selections_greater_than_99,
                        Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                editTextSelections.requestFocus();
                return;
            }

            //set provider
            if (provider.isEmpty()) {
                provider = "-";
            }

            //check whether the variable will be set to live or not
            if (radioGroupLive.getCheckedRadioButtonId() == -1) {
                Toast.makeText(this, getResources()
                                .getString(R.string.select_live_or_prematch),
                        Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                return;
            } else {
                //create bet object and add to firebase
                Bet mBet = new Bet(amount, winnings, Integer.parseInt(selections), odds,
                        radioButtonLive.isChecked(), provider);
                // The id comes from the Bet itself, and Long.valueOf below needs it to be numeric.
                betID = String.valueOf(mBet.getId());

                //create a map that stores the user's id_counter
                Map<String, Long> idCounterMap = new HashMap<>();

                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                //save in user's document
                if (mAuth.getCurrentUser() != null) {
                    String uid = mAuth.getCurrentUser().getUid();
                    firestoreBetsRef = FirebaseFirestore.getInstance().collection("users")
                            .document(uid).collection("bets");

                    firestoreIdRef = FirebaseFirestore.getInstance().collection("users")
                            .document(uid);
                    //save the bet id as the id counter
                    idCounterMap.put("id_counter", Long.valueOf(betID));
                    // Merge writes id_counter without touching the user document's other fields;
                    // on failure the activity shows an error and finishes, while the bet write
                    // further down is still issued on its own.
                    firestoreIdRef.set(idCounterMap, SetOptions.merge())
                            .addOnCompleteListener(task -> Log.i("IDCounter",
                                    MainActivity.idCounter + " UPDATED!"))
                            .addOnFailureListener(e -> {
                                Toast.makeText(this,
                                        getString(R.string.error_occurred_try_again),
                                        Toast.LENGTH_SHORT).show();
                                Log.i("IDCounter",
                                        MainActivity.idCounter + " NOT UPDATED!");
                                finish();
                                overridePendingTransition(R.anim.fade_in_anim,
                                        R.anim.slide_out_down);
                            });

                    //stays true while a network connection is available
                    AtomicBoolean goLocal = new AtomicBoolean(true);

                    //check network connectivity
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        //check whether there is any network connection
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());
                        executor.execute(() -> {
                            String result = NetworkUtil.getConnectivityStatusString(ActivityAddBet.this);

                            handler.post(() -> {
                                //no network connection at all, store locally(cache)
                                if (result.equalsIgnoreCase("DISCONNECTED")) {
                                    goLocal.set(false);
                                    finishWithCache();
                                }
                            });
                        });
                        executor.shutdown();
                    } else {
                        // From API 24 a shared flag held in Variables decides whether the device
                        // counts as offline.
                        if (!Variables.isNetworkConnected) {
                            goLocal.set(false);
                        }
                    }

                    //save bet to Firestore
                    String finalProvider1 = provider;
                    // The bet is stored under its own id. On success, with a photo the result
                    // carries BET_ID and IMAGE_URI, without one only RESULT_OK is set; on failure
                    // no result is set, so the caller sees the default cancelled code. In every
                    // case the provider list is updated and the activity finishes.
                    firestoreBetsRef.document(betID).set(mBet).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            if (photoAdded) {
                                try {
                                    Intent data = new Intent();
                                    data.putExtra("BET_ID", betID);
                                    data.putExtra("IMAGE_URI", mImageUri.toString());
                                    setResult(Activity.RESULT_OK, data);
                                } catch (Exception e) {
                                    Toast.makeText(ActivityAddBet.this,
                                            getResources()
                                                    .getString(R.string.error_occurred_try_again),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(ActivityAddBet.this, getResources()
                                                .getString(R.string.bet_saved),
                                        Toast.LENGTH_LONG).show();
                                setResult(Activity.RESULT_OK);
                            }
                        } else {
                            Toast.makeText(ActivityAddBet.this, getResources()
                                            .getString(R.string.bet_not_saved),
                                    Toast.LENGTH_LONG).show();
                        }

                        // create list of providers
                        List<String> list;
                        // The stored list is copied into a new ArrayList so the cast in
                        // saveBetProviders holds even when nothing was saved before.
                        if (getBetProviders() != null) {
                            list = new ArrayList<>(getBetProviders());
                        } else {
                            list = new ArrayList<>();
                        }

                        //add the provider to shared prefs if it doesn't already exist
                        if (finalProvider1 != null && !finalProvider1.isEmpty() && !finalProvider1.equalsIgnoreCase("-") && !list.contains(finalProvider1)) {
                            list.add(finalProvider1);
                            // save new listOfProviders on Sharedprefs
                            saveBetProviders((ArrayList<String>) list);
                        }

                        finish();
                        overridePendingTransition(R.anim.fade_in_anim,
                                R.anim.slide_out_down);

                    });

                    //without a network connection the bet stays in the cache, so finish right away
                    if (!goLocal.get()) {
                        finishWithCache();
                    }
                } else {
                    // No signed-in user: nothing is written and the form is unlocked so the user
                    // can try again.
                    Toast.makeText(this, R.string.error_occurred_try_again,
                            Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                }
            }
        });

        //show tutorial on the items that can be keyed in
        try {
            // Schedules the tutorial 500 ms after onCreate on the main thread's handler, so the
            // target views have been laid out by the time the guides attach to them.
            new Handler().postDelayed(this::showcaseTutorial, 500);
        } catch (NullPointerException e) {
            Toast.makeText(this, R.string.error_on_tutorial, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each guide's listener fires when that guide is dismissed by a tap anywhere and builds the
     * next one, in the order amount, winnings, selections, odds, provider, live or pre-match,
     * photo. The flag is cleared right after the first guide is shown, so closing the screen
     * mid-chain still stops the tutorial from appearing again.
     */
    private void showcaseTutorial() throws NullPointerException {

        //show tutorial on the amount item only once
        if (showAddTutorial(ActivityAddBet.this)) {
            new GuideView.Builder(ActivityAddBet.this)
                    .setTitle(getResources().getString(R.string.bet_amount_tutorial))
                    .setContentText(getResources().getString(R.string.bet_amount_tut_body))
                    .setContentTextSize(14)
                    .setTitleTextSize(16)
                    .setTargetView(editTextAmount)
                    .setDismissType(DismissType.anywhere)
                    .setGuideListener(view -> {
                        new GuideView.Builder(ActivityAddBet.this)
                                .setTitle(getResources().getString(R.string.bet_winnings_tutorial))
                                .setContentText(getResources().getString(R.string.bet_winnings_tut_body))
                                .setContentTextSize(14)
                                .setTitleTextSize(16)
                                .setTargetView(editTextWinnings)
                                .setDismissType(DismissType.anywhere)
                                .setGuideListener(view2 -> {
                                    new GuideView.Builder(ActivityAddBet.this)
                                            .setTitle(getResources()
                                                    .getString(R.string.bet_selections_tutorial))
                                            .setContentText(getString(R.string.bet_selections_tut_body))
                                            .setContentTextSize(14)
                                            .setTitleTextSize(16)
                                            .setTargetView(editTextSelections)
                                            .setDismissType(DismissType.anywhere)
                                            .setGuideListener(view3 -> {
                                                new GuideView.Builder(ActivityAddBet.this)
                                                        .setTitle(getString(R.string.tutorial_title_bet_odds))
                                                        .setContentText(getString(R.string.tutorial_content_bet_odds))
                                                        .setContentTextSize(14)
                                                        .setTitleTextSize(16)
                                                        .setTargetView(editTextOdds)
                                                        .setDismissType(DismissType.anywhere)
                                                        .setGuideListener(view4 -> {
                                                            new GuideView.Builder(ActivityAddBet.this)
                                                                    .setTitle(getString(R.string.betting_provider_tutorial_title))
                                                                    .setContentText(getString(R.string.betting_provider_tutorial_content))
                                                                    .setContentTextSize(14)
                                                                    .setTitleTextSize(16)
                                                                    .setTargetView(editTextProvider)
                                                                    .setDismissType(DismissType.anywhere)
                                                                    .setGuideListener(view5 -> {
                                                                        new GuideView.Builder(ActivityAddBet.this)
                                                                                .setTitle(getResources()
                                                                                        .getString(R.string.live_prematch_tutorial))
                                                                                .setContentText(getResources()
                                                                                        .getString(R.string.live_prematch_tut_body))
                                                                                .setContentTextSize(14)
                                                                                .setTitleTextSize(16)
                                                                                .setTargetView(radioGroupLive)
                                                                                .setDismissType(DismissType.anywhere)
                                                                                .setGuideListener(view6 -> {
                                                                                    new GuideView.Builder(ActivityAddBet.this)
                                                                                            .setTitle(getResources()
                                                                                                    .getString(R.string.bet_photo_tutorial))
                                                                                            .setContentText(getResources()
                                                                                                    .getString(R.string.bet_photo_tut_body))
                                                                                            .setContentTextSize(14)
                                                                                            .setTitleTextSize(16)
                                                                                            .setTargetView(photoButton)
                                                                                            .setDismissType(DismissType.anywhere)
                                                                                            .build()
                                                                                            .show();
                                                                                })
                                                                                .build()
                                                                                .show();
                                                                    })
                                                                    .build()
                                                                    .show();
                                                        })
                                                        .build()
                                                        .show();
                                            })
                                            .build()
                                            .show();

                                })
                                .build()
                                .show();
                    })
                    .build()
                    .show();
        }
        // Runs on every call, whether or not the guides were shown, so the tutorial appears at
        // most once per install unless SHOW is written back as true.
        showTutorial(false, ActivityAddBet.this);
    }

    /**
     * Writes SHOW into the SHOW_ADD_TUTORIAL preferences; apply saves it asynchronously, and the
     * in-memory value is visible to the next read at once.
     */
    public void showTutorial(boolean sth, Context context) {
        SharedPreferences introShown = context.getSharedPreferences("SHOW_ADD_TUTORIAL",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor introEditor = introShown.edit();
        introEditor.putBoolean("SHOW", sth);
        introEditor.apply();
    }

    /**
     * Defaults to true, so the tutorial shows until showTutorial(false, ...) has been called once.
     */
    private boolean showAddTutorial(Context context) {
        SharedPreferences introShown = context.getSharedPreferences("SHOW_ADD_TUTORIAL",
                Context.MODE_PRIVATE);
        return introShown.getBoolean("SHOW", true);
    }

    /**
     * Below Android 13 the picker opens only once WRITE_EXTERNAL_STORAGE is granted; from Android
     * 13 it opens directly. When it is not yet granted,
     * the picker is opened later from onRequestPermissionsResult.
     */
    public void requestWritePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(ActivityAddBet.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.shouldShowRequestPermissionRationale(ActivityAddBet.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // The request code lets onRequestPermissionsResult match this request and open the
            // picker once permission is granted.
            ActivityCompat.requestPermissions(ActivityAddBet.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_WRITE_PERMISSION);

            //the result arrives in onRequestPermissionsResult
            Log.i("PERMISSION", "NOT_GRANTED_ASKED");
        } else {
            // Permission has already been granted
            Log.i("PERMISSION", "GRANTED");
            openSelectPhotoDialog();
        }
    }

    /**
     * The callback reacts only to RESULT_OK with non-null data, so a cancelled pick leaves the
     * current image untouched. mImageUri is replaced before the size check, so when the path
     * cannot be resolved the new URI stays set while photoAdded keeps its previous value.
     */
    private void declareActivityResult() {
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            mImageUri = data.getData();

                            //reject images of 2MB or more
                            //convert Uri to file
                            File selectedFile;
                            try {
                                // RealPathUtil turns the content URI into a file path, and any
                                // exception it throws ends the pick with an error toast.
                                selectedFile = new File(RealPathUtil.getRealPath(this, mImageUri));
                            } catch (Exception e) {
                                Toast.makeText(ActivityAddBet.this,
                                        R.string.error_occurred_try_again, Toast.LENGTH_SHORT).show();
                                Log.i("ADD_PHOTO_ADD_BET", e.toString());
                                return;
                            }
                            //get file size in kb
                            long fileSize = selectedFile.length() / 1024;
                            if (fileSize >= 2048) {
                                //show error and return
                                mImageUri = null;
                                photoAdded = false;
                                photoButton.setImageResource(R.drawable.add_photo);
                                remPhotoButton.setVisibility(View.GONE);
                                Toast.makeText(ActivityAddBet.this,
                                        R.string.too_large_image, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                //photo's size is okay, load it into the photo button
                                GlideApp.with(this)
                                        .load(mImageUri)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e,
                                                                        Object model,
                                                                        Target<Drawable> target,
                                                                        boolean isFirstResource) {
                                                photoAdded = false;
                                                remPhotoButton.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource,
                                                                           Object model,
                                                                           Target<Drawable> target,
                                                                           DataSource dataSource,
                                                                           boolean isFirstResource) {
                                                photoAdded = true;
                                                remPhotoButton.setVisibility(View.VISIBLE);
                                                return false;
                                            }
                                        })
                                        .error(R.drawable.add_photo)
                                        .fitCenter()
                                        .into(photoButton);
                            }
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back closes with the same animation as the toolbar close icon and sets no result, so the
        // caller gets the default cancelled code.
        finish();
        overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
    }

    private void openSelectPhotoDialog() {
        String[] mimeTypes = {"image/jpg", "image/jpeg", "image/png"};
        Intent openPhotoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        openPhotoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openPhotoIntent.setType("*/*");
        openPhotoIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        activityResultLauncher.launch(openPhotoIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or a cancelled request only logs; the picker does not open and the user can tap
        // the button again to be asked once more.
        if (requestCode == STORAGE_WRITE_PERMISSION) { // If request is cancelled,
            // the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("PERMISSION", "GRANTED");
                openSelectPhotoDialog();
            } else {
                Log.i("PERMISSION", "NOT_GRANTED_ASKED");
            }
        }
    }

    /**
     * The whole list is written as one JSON array under PROVIDERS in SETTINGS, replacing the
     * previous value.
     */
    private void saveBetProviders(ArrayList<String> listOfProviders) {
        SharedPreferences.Editor editor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(listOfProviders);
        editor.putString("PROVIDERS", json);
        editor.apply();
    }

    /**
     * Gson returns null when PROVIDERS has never been saved, and callers check for that before
     * using the list.
     */
    private ArrayList<String> getBetProviders() {
        SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("PROVIDERS", null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //set the selected language at start-up
        SharedPreferences prefs = newBase.getSharedPreferences("SETTINGS", MODE_PRIVATE);
        // Runs before onCreate, so the wrapped context already carries the saved language; "en-US"
        // is used when none has been saved.
        String mLang = prefs.getString("LANGUAGE", "en-US");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, mLang));
    }

    /**
     * Reports success with the cached message even though Firestore has not confirmed the write;
     * with a photo the result also carries BET_ID and IMAGE_URI, just as the online success path
     * does.
     */
    private void finishWithCache() {
        //check whether a local image has been saved and show message
        if (photoAdded) {
            Intent data = new Intent();
            data.putExtra("BET_ID", betID);
            data.putExtra("IMAGE_URI", mImageUri.toString());
            Toast.makeText(ActivityAddBet.this,
                    R.string.changes_saved_on_cache,
                    Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_OK, data);
        } else {
            Toast.makeText(ActivityAddBet.this,
                    R.string.changes_saved_on_cache,
                    Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_OK);
        }

        //finish activity after all operations are done
        finish();
        overridePendingTransition(R.anim.fade_in_anim,
                R.anim.slide_out_down);
    }

    /**
     * Covers the add button, the four numeric fields, both radio buttons and the photo button; the
     * provider field and the remove-photo control keep their state.
     */
    private void enableAllViews(boolean enable) {
        btnAddBet.setEnabled(enable);
        editTextAmount.setEnabled(enable);
        editTextWinnings.setEnabled(enable);
        editTextSelections.setEnabled(enable);
        editTextOdds.setEnabled(enable);
        radioButtonLive.setEnabled(enable);
        radioButtonPreMatch.setEnabled(enable);
        photoButton.setEnabled(enable);
    }

    /**
     * Applies the saved LANGUAGE to the base context's resources. The tag is passed whole to the
     * Locale constructor, and updateConfiguration changes those resources in place.
     */
    private void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        String language = prefs.getString("LANGUAGE", "en-US");
        Resources res = getBaseContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (language != null) {
            conf.setLocale(new Locale(language));
        }
        res.updateConfiguration(conf, dm);
    }

    @Override
    protected void onDestroy() {
        // The banner exists only in the ad layout, so the null check covers the case where
        // DISPLAY_ADS was false.
        if (adViewUp != null) {
            adViewUp.destroy();
        }
        super.onDestroy();
    }
}
