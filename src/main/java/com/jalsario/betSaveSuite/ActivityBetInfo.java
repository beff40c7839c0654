/*
 * Shows one saved bet rebuilt from the launching intent's extras and lets the user edit, delete or
 * share it. The bet is stored in the signed-in user's Firestore bets collection, and its photo in
 * Firebase Storage. onCreate wires every view and listener, and the edit button's label switches
 * between view mode and a validate-then-save step. Photo state lives in shared boolean flags that
 * the picker result, the remove button, the cancel paths and the save callbacks all read and
 * reset. Picking a photo goes from requestWritePermission to openSelectPhotoDialog to the launcher
 * that collectPhotoResult registers during onCreate.
 */
package com.jalsario.betSaveSuite;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;

/**
 * Edit mode is tracked in two ways: by isEditing, and by the edit button's text. The photo button
 * and the save handler compare that text, ignoring case, against the localized edit and done
 * strings.
 */
public class ActivityBetInfo extends AppCompatActivity {

    //Request permission for storage access
    private static final int STORAGE_WRITE_PERMISSION = 2;
    /**
     * Read only in onCreate, to get the signed-in user's uid, which names both the Firestore
     * collection and the Storage folder used here.
     */
    private final FirebaseAuth mAuth = FirebaseAuth.getInstance();
    //instance of currently showing animator
    private Animator currentAnimator;
    //the system "short" animation time duration in milliseconds
    private int shortAnimationDuration;
    /**
     * Full-screen zoomable view that the thumbnail expands into. Its visibility tells
     * onBackPressed whether back should zoom out instead of cancelling or leaving.
     */
    private SubsamplingScaleImageView betPhoto;
    private CardView cardWinLossInfo;
    private ImageButton photoButton;
    private Button btnEditBet;
    /**
     * These fields start disabled and show formatted values from the intent. Edit mode enables
     * them and strips the currency suffix from amount and winnings.
     */
    private EditText amount, winnings, selections, winLoss, txtOdds;
    private Toolbar toolbar;
    private MaterialAutoCompleteTextView provider;
    private RadioButton radioButtonLive, radioButtonPreMatch;
    private RadioGroup radiolive;
    /**
     * Points at users/{uid}/bets, and every document in it is keyed by the bet id turned into a
     * string.
     */
    private CollectionReference firestoreBetsRef;
    private String userID = null;
    /**
     * Content URI of the image picked in this session. It is null again after an oversized file is
     * rejected, and it is sent back to the caller when a newly added photo is saved.
     */
    private Uri imageUri;
    /**
     * hasPhoto turns true once the stored photo loads. addedPhoto turns true once a newly picked
     * image loads. photoRemoved is set when the user removes the photo or a picked image fails to
     * load, and photoEdited after the user removes a photo or a picked image loads. The cancel
     * paths reset photoRemoved and addedPhoto, and the save path picks its branch from these
     * values.
     */
    private boolean isEditing = false, photoEdited = false, addedPhoto = false, hasPhoto = false, photoRemoved = false;
    /**
     * Copied from the radio group on save and passed into the new Bet.
     */
    private boolean live = false;
    /**
     * Rebuilt on each photo removal to point at Bet Photos/{uid}/{betting period}/{id}.jpg.
     */
    private StorageReference rStorageRef;
    //Activity launcher for selecting photo
    private ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Main content container, hidden while the photo is zoomed in and shown again as it zooms out.
     */
    private LinearLayout linear;
    private ImageView remPhotoButton;
    /**
     * Spinner shown while the stored photo loads and while the save path handles the photo.
     */
    private ProgressBar progressBar;
    /**
     * Assigned only when ads are displayed, so it stays null in the no-ads layout. The zoom
     * animations check the same DISPLAY_ADS extra before touching it, and onDestroy checks for
     * null.
     */
    private AdView adViewUp;
    /**
     * The edited bet built on save; its id names the document that is overwritten.
     */
    private Bet bet;
    /**
     * Download URL of the stored photo. getBetInfo writes it as a side effect, so any read must
     * come after at least one getBetInfo call.
     */
    private String photoUrl;
    /**
     * Registered in collectPhotoResult and launched by requestWritePermission only below API 33
     * when the permission is missing.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;

    /**
     * Builds the screen in a fixed order. Theme and locale come before inflation, and views are
     * looked up before any listener uses them. The bet is read from the intent before the photo
     * load, because that read fills photoUrl. The result launchers are registered during creation,
     * as the Activity Result API requires. The fields are filled last, after the win/loss watcher
     * is attached, so the card gets its colour from the first value set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the layout inflated below uses it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // On API 24 and above a network callback is registered here. On those same versions the
        // save and delete paths read Variables.isNetworkConnected; older versions ask NetworkUtil
        // on a worker thread instead.
        CheckNetwork network = new CheckNetwork(getApplicationContext());
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            network.registerNetworkCallback();
        }

        // Applies the saved language to the base resources before the layout is inflated, so the
        // strings load in that language.
        loadLocale();

        // DISPLAY_ADS defaults to true, so a caller that sends no extra gets the layout with the
        // banner. The same check repeats wherever adViewUp is used, because only that layout
        // contains it.
        if (getIntent().getBooleanExtra("DISPLAY_ADS", true)) {
            setContentView(R.layout.activity_bet_info);
        } else {
            setContentView(R.layout.activity_bet_info_no_ads);
        }

        amount = findViewById(R.id.txtAmount);
        winnings = findViewById(R.id.txtWinnings);
        selections = findViewById(R.id.txtSelections);
        winLoss = findViewById(R.id.txtWinLoss);
        txtOdds = findViewById(R.id.txtOdds);
        radiolive = findViewById(R.id.radioLive);
        provider = findViewById(R.id.txtProviderInfo);
        // The two radio buttons are looked up inside the group whose checked id the save step
        // tests.
        radioButtonLive = radiolive.findViewById(R.id.radioButtonLive);
        radioButtonPreMatch = radiolive.findViewById(R.id.radioButtonPreMatch);
        btnEditBet = findViewById(R.id.btnEdit);
        toolbar = findViewById(R.id.infoToolbar);
        TextView toolbarTitle = findViewById(R.id.toolBarTitle);
        photoButton = findViewById(R.id.btnBetPhoto);
        cardWinLossInfo = findViewById(R.id.cardWinLossInfo);
        betPhoto = findViewById(R.id.betPhoto);
        // The thumbnail starts disabled. It is enabled only when a stored photo loads, when edit
        // mode starts, or when a cancel finds a stored photo.
        photoButton.setBackgroundColor(winLoss.getSolidColor());
        photoButton.setEnabled(false);

        remPhotoButton = findViewById(R.id.btnDelPhoto);

        linear = findViewById(R.id.linear);
        progressBar = findViewById(R.id.pbBetPhoto);

        //Loading the toolbar
        setSupportActionBar(toolbar);

        // This getBetInfo call also fills photoUrl, which the photo load further down depends on.
        // The title is the localized prefix, a space, the id and a closing bracket; for id 42 it
        // ends in " 42]".
        toolbarTitle.setText(getResources().getString(R.string.bet_id_title_info) + " " + getBetInfo().getId() + "]");

        //retrieve and cache the system's default "short" animation time
        shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The uid from the signed-in user names the users/{uid}/bets collection that every read
        // and write in this screen uses.
        if (mAuth.getCurrentUser() != null) {
            userID = mAuth.getCurrentUser().getUid();
        }
        //Referencing Firebase Firestore to add
        firestoreBetsRef = FirebaseFirestore.getInstance().collection("users").document(userID).collection("bets");

        // getBetProviders returns null when no provider list was ever saved, so the dropdown gets
        // an adapter only after at least one provider has been stored.
        if (getBetProviders() != null) {
            ArrayAdapter<String> adapterProvider = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getBetProviders());
            provider.setAdapter(adapterProvider);
        }

        // The same network extras bundle, with the rdp key set to 1, is built for the first
        // request and again for each reload below.
        if (getIntent().getBooleanExtra("DISPLAY_ADS", true)) {
            adViewUp = findViewById(R.id.adViewBetInfoUp);
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            adViewUp.loadAd(adRequest);
            // Each failed load and each closed ad start a fresh request built with the same
            // extras. Only a failed load or a closed ad starts another request.
            adViewUp.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

                    adViewUp.loadAd(adRequest);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

                    adViewUp.loadAd(adRequest);
                }
            });
        }


        //Loading the bet photo if it is available
        if (this.photoUrl != null && !this.photoUrl.isEmpty()) {
            // photoUrl was set by the getBetInfo call for the title, and a null or empty value
            // means the bet has no stored photo.
            progressBar.setVisibility(View.VISIBLE);
            // Glide caches both the source and the transformed image on disk, and the placeholder
            // shows until the load ends. Both listener methods return false, so Glide still places
            // the result or error state on the button itself.
            GlideApp.with(this)
                    .load(this.photoUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_photo_black_24dp)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed load leaves hasPhoto false, so the zoom, share, remove and
                            // Storage deletion paths all treat the bet as having no photo.
                            photoButton.setImageResource(R.drawable.add_photo);
                            photoButton.setEnabled(false);
                            progressBar.setVisibility(View.GONE);
                            photoButton.setEnabled(false);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            // A successful load is the place where hasPhoto becomes true at
                            // startup. That later enables zoom, sharing, the remove button and
                            // deleting the Storage object.
                            photoButton.setEnabled(true);
                            hasPhoto = true;
                            progressBar.setVisibility(View.GONE);
                            photoButton.setEnabled(true);
                            return false;
                        }
                    })
                    .fitCenter()
                    .into(photoButton);
        } else {
            // Clearing the button cancels any pending Glide request for it before the add-photo
            // icon is set, so a late load cannot replace the icon.
            GlideApp.with(this).clear(photoButton);
            photoButton.setImageResource(R.drawable.add_photo);
            photoButton.setEnabled(false);
        }

        // Removal here only changes the screen and the flags; the Storage object and the
        // document's photo field are deleted later, in the save path. Clicks are ignored outside
        // edit mode, when there is no stored or added photo, or when the photo is already removed.
        remPhotoButton.setOnClickListener(v -> {
            if (isEditing && (addedPhoto || hasPhoto) && !photoRemoved) {
                photoButton.setImageResource(R.drawable.add_photo);
                addedPhoto = false;
                photoRemoved = true;
                photoEdited = true;
                remPhotoButton.setVisibility(View.GONE);
            }
        });
        //Open dialog to get photo from external storage or view the photo in full
        // screen
        photoButton.setOnClickListener(v -> {
            // In edit mode, where the label reads done, a click starts the permission check and
            // then the picker. Otherwise, a loaded photo is zoomed to full screen.
            if (btnEditBet.getText().toString().equalsIgnoreCase(getString(R.string.done)))
                requestWritePermission();
            else if (hasPhoto) {
                // The button's drawable is cast to BitmapDrawable, and a mutable copy of its
                // bitmap is handed to the zoom view.
                Bitmap bm = ((BitmapDrawable)photoButton.getDrawable()).getBitmap();
                Bitmap bmp32 = bm.copy(bm.getConfig(), true);
                zoomImageFromThumb(photoButton, bmp32);
            }
        });

        // All inputs start read-only, and the edit button is what enables them.
        amount.setEnabled(false);
        winnings.setEnabled(false);
        selections.setEnabled(false);
        txtOdds.setEnabled(false);

        radioButtonLive.setEnabled(false);
        radioButtonPreMatch.setEnabled(false);
        provider.setEnabled(false);

        txtOdds.setEnabled(false);
        // Both result launchers are registered here, during creation, because the Activity Result
        // API accepts registration only before the activity starts.
        collectPhotoResult();
        //When back arrow is pressed from toolbar
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        // Outside edit mode the arrow closes the screen. In edit mode it cancels editing by
        // refilling every field from the intent, which discards unsaved input, and by returning
        // the photo to its stored state. onBackPressed repeats the same reset.
        toolbar.setNavigationOnClickListener(v -> {
            if (!isEditing) {
                finish();
                overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_right);
            } else {
                // Amounts are shown with two decimals in US format followed by the currency text;
                // for example "12.5" is shown as "12.50" plus the currency.
                amount.setText(String.format(Locale.US, "%.2f", Double.parseDouble(getBetInfo().getAmount())) + MainActivity.currency);
                winnings.setText(String.format(Locale.US, "%.2f", Double.parseDouble(getBetInfo().getWinnings())) + MainActivity.currency);
                selections.setText(String.valueOf(getBetInfo().getSelections()));
                txtOdds.setText(String.valueOf(getBetInfo().getOdds()));
                winLoss.setText(getBetInfo().padWin_loss() + MainActivity.currency);
                provider.setText(getBetInfo().getProvider());
                if (getBetInfo().getLive()) {
                    radioButtonLive.setChecked(true);
                } else if (!getBetInfo().getLive()) {
                    radioButtonPreMatch.setChecked(true);
                }

                amount.setEnabled(false);
                winnings.setEnabled(false);
                selections.setEnabled(false);
                txtOdds.setEnabled(false);

                radioButtonLive.setEnabled(false);
                radioButtonPreMatch.setEnabled(false);
                provider.setEnabled(false);

                btnEditBet.setText(getResources().getString(R.string.edit_bet));
                toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);

                // When the stored photo was changed during this edit, it is reloaded from photoUrl
                // so the thumbnail again matches what is saved.
                if (hasPhoto && photoEdited) {
                    if (photoUrl != null)
                        GlideApp.with(this)
                                .load(photoUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        photoButton.setImageResource(R.drawable.add_photo);
                                        photoButton.setEnabled(false);
                                        progressBar.setVisibility(View.GONE);
                                        photoButton.setEnabled(false);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                        photoButton.setEnabled(true);
                                        hasPhoto = true;
                                        progressBar.setVisibility(View.GONE);
                                        photoButton.setEnabled(true);
                                        return false;
                                    }
                                })
                                .fitCenter()
                                .into(photoButton);
                } else {
                    // With no stored photo the button goes back to the disabled add-photo icon;
                    // with one, it stays enabled for zooming.
                    if (!hasPhoto) {
                        GlideApp.with(this).clear(photoButton);
                        photoButton.setImageResource(R.drawable.add_photo);
                        photoButton.setEnabled(false);
                    } else photoButton.setEnabled(true);
                }

                // Resetting these flags makes the next edit session start from the stored photo
                // state; photoEdited keeps its value.
                photoRemoved = false;
                addedPhoto = false;

                isEditing = false;
                remPhotoButton.setVisibility(View.GONE);
            }
        });

        // The card colour follows the sign in the win/loss text: red when it holds a minus sign,
        // green when it holds a plus sign, blue otherwise. For example, "-5.00" turns it red and
        // "0.00" leaves it blue.
        winLoss.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.containsIgnoreCase(winLoss.getText().toString(), "-"))
                    cardWinLossInfo.setCardBackgroundColor(ContextCompat.getColor(ActivityBetInfo.this, R.color.red));
                else if (StringUtils.containsIgnoreCase(winLoss.getText().toString(), "+"))
                    cardWinLossInfo.setCardBackgroundColor(ContextCompat.getColor(ActivityBetInfo.this, R.color.green));
                else
                    cardWinLossInfo.setCardBackgroundColor(ContextCompat.getColor(ActivityBetInfo.this, R.color.blue));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Enable all widgets for editing, or validate and save the edited bet
        btnEditBet.setOnClickListener(v -> {
            // The label picks the branch: the edit label enters edit mode, and the done label
            // validates and saves. Both labels come from string resources, so renaming either one
            // changes how every click is routed.
            if (btnEditBet.getText().toString().equalsIgnoreCase(getString(R.string.edit_bet))) {

                amount.setEnabled(true);
                winnings.setEnabled(true);
                selections.setEnabled(true);
                txtOdds.setEnabled(true);

                radioButtonLive.setEnabled(true);
                radioButtonPreMatch.setEnabled(true);

                // The photo button is enabled in edit mode even without a photo, so a click can
                // open the picker.
                photoButton.setEnabled(true);

                provider.setEnabled(true);

                isEditing = true;

                // The currency text is stripped so the fields hold plain numbers while they are
                // edited. The amount field removes only the first match, and the winnings field
                // removes every match.
                if (!MainActivity.currency.isEmpty()) {
                    amount.setText(StringUtils.replaceOnceIgnoreCase(amount.getText().toString(), MainActivity.currency, ""));
                    winnings.setText(StringUtils.replaceIgnoreCase(winnings.getText().toString(), MainActivity.currency, ""));
                }

                // The remove button is offered only when a stored photo has loaded.
                if (hasPhoto)
                    remPhotoButton.setVisibility(View.VISIBLE);

                toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24);

                // Switching the label to done sends the next click to the save branch and makes
                // photo clicks open the picker.
                btnEditBet.setText(getString(R.string.done));
            } else if (btnEditBet.getText().toString().equalsIgnoreCase(getResources().getString(R.string.done))) {

                // Views stay disabled while the checks and the save run, and each failing check
                // enables them again before it returns.
                enableAllViews(false);

                // The trimmed copies are validated and saved, but the empty checks further down
                // read the untrimmed field text.
                String betAmount = amount.getText().toString().trim();
                String betWinnings = winnings.getText().toString().trim();
                String betSelections = selections.getText().toString().trim();
                String betSelectionsOdds = txtOdds.getText().toString().trim();
                String betProvider = null;

                // Any of these symbols rejects a field. Fields are checked in the order amount,
                // winnings, selections, odds, and only the first failing field is reported and
                // focused.
                if (betAmount.contains("-") || betAmount.contains("#") || betAmount.contains("(") || betAmount.contains(")")
                        || betAmount.contains("*") || betAmount.contains("+")) {
                    Toast.makeText(ActivityBetInfo.this, R.string.amount_cannot_contain_symbols, Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    amount.requestFocus();
                    return;
                } else if (betWinnings.contains("-") || betWinnings.contains("#") || betWinnings.contains("(") || betWinnings.contains(")")
                        || betWinnings.contains("*") || betWinnings.contains("+")) {
                    Toast.makeText(ActivityBetInfo.this, R.string.winnings_cannot_contain_symbols, Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    winnings.requestFocus();
                    return;
                } else if (betSelections.contains("-") || betSelections.contains("#") || betSelections.contains("(") || betSelections.contains(")")
                        || betSelections.contains("*") || betSelections.contains("+")) {
                    Toast.makeText(ActivityBetInfo.this, R.string.selections_cannot_contain_symbols, Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    selections.requestFocus();
                    return;
                } else if (betSelectionsOdds.contains("-") || betSelectionsOdds.contains("#") || betSelectionsOdds.contains("(") || betSelectionsOdds.contains(")")
                        || betSelectionsOdds.contains("*") || betSelectionsOdds.contains("+")) {
                    Toast.makeText(ActivityBetInfo.this, R.string.odds_cannot_contain_symbols, Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    txtOdds.requestFocus();
                    return;
                }

                //Replace , to . if present
                if (betAmount.contains(","))
                    betAmount = betAmount.replace(",", ".");
                if (betWinnings.contains(","))
                    betWinnings = betWinnings.replace(",", ".");

                if (betSelectionsOdds.contains(","))
                    betSelectionsOdds = betSelectionsOdds.replace(",", ".");

                // When two or more of amount, winnings and selections are empty, a generic
                // fill-all-fields message shows, with focus on amount. When exactly one is empty,
                // a message for that field shows. For example, an empty amount with winnings "5"
                // and selections "3" skips the first three branches and reaches the
                // amount-cannot-be-empty message.
                if (amount.getText().toString().isEmpty() || winnings.getText().toString().isEmpty() || selections.getText().toString().isEmpty()) {
                    if (amount.getText().toString().isEmpty() && (winnings.getText().toString().isEmpty() || selections.getText().toString().isEmpty())) {
                        Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                        enableAllViews(true);
                        amount.requestFocus();
                        return;
                    } else if (winnings.getText().toString().isEmpty() && (amount.getText().toString().isEmpty() || selections.getText().toString().isEmpty())) {
                        Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                        enableAllViews(true);
                        amount.requestFocus();
                        return;
                    } else if (selections.getText().toString().isEmpty() && (amount.getText().toString().isEmpty() || winnings.getText().toString().isEmpty())) {
                        Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                        enableAllViews(true);
                        amount.requestFocus();
                        return;
                    } else if (amount.getText().toString().isEmpty()) {
                        Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.bet_amount_cannot_be_empty), Toast.LENGTH_SHORT).show();
                        enableAllViews(true);
                        amount.requestFocus();
                        return;
                    } else if (winnings.getText().toString().isEmpty()) {
                        Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.bet_winnings_cannot_be_empty), Toast.LENGTH_SHORT).show();
                        enableAllViews(true);
                        winnings.requestFocus();
                        return;
                    } else if (selections.getText().toString().isEmpty()) {
                        Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.bet_selections_cannot_be_empty), Toast.LENGTH_SHORT).show();
                        enableAllViews(true);
                        selections.requestFocus();
                        return;
                    }
                }

                // Commas were already turned into dots, so an input such as "12," arrives here as
                // "12." and is rejected like any value that ends in a dot. A lone dot is rejected
                // too.
                if (amount.getText().toString().trim().equalsIgnoreCase(".") || betAmount.trim().endsWith(".") || betAmount.trim().endsWith(",")) {
                    Toast.makeText(ActivityBetInfo.this, R.string.select_valid_amount, Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    amount.requestFocus();
                    return;
                }

                if (winnings.getText().toString().trim().equalsIgnoreCase(".") || betWinnings.trim().endsWith(".") || betWinnings.trim().endsWith(",")
                ) {
                    Toast.makeText(ActivityBetInfo.this, R.string.select_valid_winnings, Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    winnings.requestFocus();
                    return;
                }

                // Any value that parses to zero, such as "0" or "0.00", is refused.
                if (Double.parseDouble(betAmount.trim()) == 0) {
                    Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.bet_amount_cannot_be_zero), Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    amount.requestFocus();
                    return;
                }

                // Selections must lie between 1 and 99: zero is refused here, and anything above
                // 99 by the next check.
                if (Long.parseLong(selections.getText().toString().trim()) == 0) {
                    Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.bet_selections_cannot_be_zero), Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    selections.requestFocus();
                    return;
                }

                if (Long.parseLong(selections.getText().toString().trim()) > 99) {
                    Toast.makeText(ActivityBetInfo.this, R.string.selections_greater_than_99, Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    selections.requestFocus();
                    return;
                }

                // A checked id of -1 means no button in the live/pre-match group is selected.
                if (radiolive.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.select_live_or_prematch), Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    return;
                } else {
                    live = radioButtonLive.isChecked();
                    if (radioButtonPreMatch.isChecked())
                        live = false;


                    betProvider = provider.getText().toString().trim();

                    // A provider of "-" is stored as an empty string.
                    if (betProvider.equalsIgnoreCase("-"))
                        betProvider = "";

                    // The new Bet keeps the original date, id and betting period from the intent,
                    // and takes only the editable values from the form.
                    bet = new Bet(betAmount, betWinnings, Integer.parseInt(betSelections), betSelectionsOdds, live,
                            betProvider, getBetInfo().getDate(), String.valueOf(getBetInfo().getId()),
                            getBetInfo().getBetting_period());


                    // networkAvailable starts true and is cleared when no connection is known.
                    // offlineSave is a one-slot array, so the background check below can call a
                    // Runnable that is only assigned further down.
                    AtomicBoolean networkAvailable = new AtomicBoolean(true);
                    Runnable[] offlineSave = new Runnable[1];
                    // On API 24 and above the cached connectivity flag is read at once. Older
                    // versions ask NetworkUtil on a worker thread and post the answer to the main
                    // thread. When that answer is DISCONNECTED, the flag is cleared and the
                    // offline completion runs. The posted task runs after this click handler has
                    // returned, so offlineSave[0] is already assigned by then.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (!Variables.isNetworkConnected)
                            networkAvailable.set(false);
                    } else {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(() -> {
                            String result = NetworkUtil.getConnectivityStatusString(ActivityBetInfo.this);
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (result.equalsIgnoreCase("DISCONNECTED")) {
                                    networkAvailable.set(false);
                                    offlineSave[0].run();
                                }
                            });
                        });
                        // shutdown lets the already submitted check run to completion and only
                        // stops the executor from accepting further tasks.
                        executor.shutdown();
                    }

                    final String providerName = betProvider;
                    // A provider of "-" was emptied above, so only a real name counts. This value
                    // decides whether the name is added to the saved list on completion.
                    boolean hasProvider = betProvider != null && !betProvider.isEmpty() && !betProvider.equalsIgnoreCase("-");

                    final boolean hasProviderFinal = hasProvider;
                    // set without options replaces the whole document with the bet's fields, so a
                    // stored photo field disappears unless it is written back, as the success path
                    // below does with a merge. Firestore also applies the write to its local cache
                    // when there is no connection.
                    firestoreBetsRef.document(String.valueOf(bet.getId()))
                            .set(bet)
                            .addOnSuccessListener(aVoid -> {
                                // There are three outcomes: a photo kept or newly added, a photo
                                // removed, or no photo before or after the edit. Each outcome
                                // saves a new provider name where needed and then finishes.
                                if ((addedPhoto || hasPhoto) && !photoRemoved) {
                                    remPhotoButton.setVisibility(View.GONE);
                                    // The stored photo is unchanged, so its URL is merged back
                                    // into the document that the set above overwrote.
                                    if (hasPhoto && !addedPhoto && photoUrl != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        HashMap<String, Object> betPhotoMap = new HashMap<>();
                                        betPhotoMap.put("photo", photoUrl);
                                        firestoreBetsRef.document(String.valueOf(getBetInfo().getId())).set(betPhotoMap, SetOptions.merge());
                                        progressBar.setVisibility(View.GONE);
                                        // The toast joins the bet-id label, a space, the id and
                                        // the edited suffix.
                                        Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.bet_id) + " " + getBetInfo().getId() + getResources().getString(R.string.successfully_edited), Toast.LENGTH_LONG).show();
                                        setResult(RESULT_OK);
                                    } else {
                                        // A newly picked photo: the bet id and the image URI go
                                        // back to the caller in the result intent, and nothing is
                                        // uploaded in this activity.
                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra("BET_ID", String.valueOf(bet.getId()));
                                        resultIntent.putExtra("IMAGE_URI", imageUri.toString());
                                        setResult(RESULT_OK, resultIntent);
                                    }
                                    // The saved provider list is copied, or started empty if none
                                    // exists, and is saved again only when this provider is new.
                                    ArrayList<String> providerValue;
                                    if (getBetProviders() != null)
                                        providerValue = new ArrayList<>(getBetProviders());
                                    else
                                        providerValue = new ArrayList<>();

                                    if (hasProviderFinal && !providerValue.contains(providerName)) {
                                        providerValue.add(providerName);
                                        saveBetProviders(providerValue);
                                    }
                                    finish();
                                    overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_right);
                                } else {
                                    // The Storage object is found under the bet's own betting
                                    // period. The photo field is removed from the document only
                                    // after that object is deleted. If the deletion fails, the
                                    // field stays and the activity still finishes with RESULT_OK.
                                    if (photoRemoved) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        rStorageRef = FirebaseStorage.getInstance().getReference("Bet Photos")
                                                .child(userID)
                                                .child(String.valueOf(getBetInfo().getBetting_period()))
                                                .child(getBetInfo().getId() + ".jpg");
                                        rStorageRef
                                                .delete()
                                                .addOnSuccessListener(aVoid1 -> {
                                                    Map<String, Object> updates = new HashMap<>();
                                                    updates.put("photo", FieldValue.delete());
                                                    firestoreBetsRef.document(String.valueOf(getBetInfo().getId())).update(updates);
                                                    Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.bet_id) + " " + getBetInfo().getId() + getResources().getString(R.string.successfully_edited), Toast.LENGTH_LONG).show();
                                                    progressBar.setVisibility(View.GONE);

                                                    Log.i("PHOTO_DELETED", "SUCCESS!");
                                                    setResult(RESULT_OK);

                                                    ArrayList<String> providerValue;
                                                    if (getBetProviders() != null)
                                                        providerValue = new ArrayList<>(getBetProviders());
                                                    else
                                                        providerValue = new ArrayList<>();

                                                    if (hasProviderFinal && !providerValue.contains(providerName)) {
                                                        providerValue.add(providerName);
                                                        saveBetProviders(providerValue);
                                                    }
                                                    finish();
                                                    overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_right);
                                                })
                                                .addOnFailureListener(e -> {
                                                    Log.i("PHOTO_DELETION", e.toString());
                                                    setResult(RESULT_OK);
                                                    finish();
                                                    overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_right);
                                                });
                                    } else {
                                        // There was no photo before or after the edit, so the
                                        // document write was the only change needed.
                                        Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.bet_id) + " " + getBetInfo().getId() + getResources().getString(R.string.successfully_edited), Toast.LENGTH_LONG).show();
                                        setResult(RESULT_OK);

                                        ArrayList<String> providerValue;
                                        if (getBetProviders() != null)
                                            providerValue = new ArrayList<>(getBetProviders());
                                        else
                                            providerValue = new ArrayList<>();

                                        if (hasProviderFinal && !providerValue.contains(providerName)) {
                                            providerValue.add(providerName);
                                            saveBetProviders(providerValue);
                                        }
                                        finish();
                                        overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_right);
                                    }
                                }
                            })
                            .addOnFailureListener(e -> {
                                // When the write fails, an error toast shows and the activity
                                // closes without setting a result.
                                Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.edited_bet_not_saved), Toast.LENGTH_LONG).show();
                                finish();
                                overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_right);
                            });

                    //Without network, the changes are kept in the local cache
                    offlineSave[0] = () -> {
                    // Runs only while networkAvailable is false, so on a connected device the call
                    // below does nothing and the Firestore callbacks finish the activity instead.
                    // The branches mirror the online ones, but the toast says the changes stayed
                    // in the cache.
                    if (!networkAvailable.get()) {
                        if ((addedPhoto || hasPhoto) && !photoRemoved) {
                            remPhotoButton.setVisibility(View.GONE);
                            if (hasPhoto && !addedPhoto && photoUrl != null) {
                                progressBar.setVisibility(View.VISIBLE);
                                HashMap<String, Object> betPhotoMap = new HashMap<>();
                                betPhotoMap.put("photo", photoUrl);
                                firestoreBetsRef.document(String.valueOf(getBetInfo().getId())).set(betPhotoMap, SetOptions.merge());
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ActivityBetInfo.this, R.string.changes_saved_on_cache, Toast.LENGTH_LONG).show();
                                setResult(RESULT_OK);

                                finish();
                                overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_right);
                            } else {
                                // Offline with a new photo, the result intent still carries the
                                // bet id and the image URI, as in the online branch.
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("BET_ID", String.valueOf(bet.getId()));
                                resultIntent.putExtra("IMAGE_URI", imageUri.toString());
                                Toast.makeText(ActivityBetInfo.this, R.string.changes_saved_on_cache, Toast.LENGTH_LONG).show();
                                setResult(RESULT_OK, resultIntent);
                                finish();
                                overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_right);
                            }
                        } else {
                            // Offline, the Storage deletion and the removal of the photo field
                            // both start without waiting for each other, and the activity finishes
                            // straight away.
                            if (photoRemoved) {
                                progressBar.setVisibility(View.VISIBLE);
                                rStorageRef = FirebaseStorage.getInstance().getReference("Bet Photos")
                                        .child(userID)
                                        .child(String.valueOf(getBetInfo().getBetting_period()))
                                        .child(getBetInfo().getId() + ".jpg");
                                rStorageRef
                                        .delete()
                                        .addOnCompleteListener(task1 -> {
                                            if (task1.isSuccessful())
                                                Log.i("PHOTO_DELETION", "SUCCESS!");
                                            else
                                                Log.i("PHOTO_DELETION", "FAILED!");
                                        });
                                Map<String, Object> updates = new HashMap<>();
                                updates.put("photo", FieldValue.delete());
                                firestoreBetsRef.document(String.valueOf(getBetInfo().getId())).update(updates);
                            }

                            Toast.makeText(ActivityBetInfo.this, R.string.changes_saved_on_cache, Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK);

                            progressBar.setVisibility(View.GONE);
                            ArrayList<String> providerValue;
                            if (getBetProviders() != null)
                                providerValue = new ArrayList<>(getBetProviders());
                            else
                                providerValue = new ArrayList<>();

                            // hasProvider is assigned only once, which keeps it effectively final,
                            // as its use inside this lambda requires.
                            if (hasProvider && !providerValue.contains(providerName)) {
                                providerValue.add(providerName);
                                saveBetProviders(providerValue);
                            }
                            finish();
                            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_right);
                        }
                    }
                    };
                    // On API 24 and above the offline path runs here when the cached flag was
                    // false. On older versions the flag is still true at this point, and the
                    // posted connectivity check runs this again if it finds no connection.
                    offlineSave[0].run();
                }
            }
        });

        //Bet information activity receives data from intent and sets persisting views
        amount.setText(String.format(Locale.US, "%.2f", Double.parseDouble(getBetInfo().getAmount())) + MainActivity.currency);
        winnings.setText(String.format(Locale.US, "%.2f", Double.parseDouble(getBetInfo().getWinnings())) + MainActivity.currency);
        selections.setText(String.valueOf(getBetInfo().getSelections()));
        txtOdds.setText(String.valueOf(getBetInfo().getOdds()));
        // Setting the win/loss text after the watcher was attached runs the watcher, which gives
        // the card its starting colour.
        winLoss.setText(getBetInfo().padWin_loss() + MainActivity.currency);
        provider.setText(getBetInfo().getProvider());

        if (getBetInfo().getLive()) {
            radioButtonLive.setChecked(true);
        } else if (!getBetInfo().getLive()) {
            radioButtonPreMatch.setChecked(true);
        }

        // showcaseTutorial runs 500 ms later on the main thread, after onCreate has returned.
        try {
            new Handler().postDelayed(this::showcaseTutorial, 500);
        }
        catch (NullPointerException e) {
            Toast.makeText(this, R.string.error_on_tutorial, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds a Bet from the intent extras on every call instead of caching it, so callers always
     * get the launch values, never the form's edits; the cancel paths rely on this. Missing extras
     * fall back to 0 selections, period 0 and live true. It also writes photoUrl as a side effect.
     */
    public Bet getBetInfo() {
        //Bet information activity receives data from intent and sets persisting views
        Intent intent = getIntent();
        String amount = intent.getStringExtra("AMOUNT");
        String winnings = intent.getStringExtra("WINNINGS");
        int selections = intent.getIntExtra("SELECTIONS", 0);
        String provider = intent.getStringExtra("PROVIDER");
        String odds = intent.getStringExtra("ODDS");
        String id = intent.getStringExtra("ID");
        String date = intent.getStringExtra("DATE");
        long period = intent.getLongExtra("PERIOD", 0);
        boolean live = intent.getBooleanExtra("LIVE", true);
        photoUrl = intent.getStringExtra("PHOTO");

        return new Bet(amount, winnings, selections, odds, live, provider, date, id, period);
    }

    /**
     * Used around validation: called with false while the checks run and with true when one fails.
     * The delete item is enabled only for a bet of the current betting period, the same rule as in
     * onPrepareOptionsMenu.
     */
    private void enableAllViews(boolean val) {
        btnEditBet.setEnabled(val);
        toolbar.getMenu().findItem(R.id.menuDelete).setEnabled(val && getBetInfo().getBetting_period() == MainActivity.bettingPeriod);
        toolbar.getMenu().findItem(R.id.menuShare).setEnabled(val);
        amount.setEnabled(val);
        winnings.setEnabled(val);
        selections.setEnabled(val);
        radioButtonLive.setEnabled(val);
        radioButtonPreMatch.setEnabled(val);
        photoButton.setEnabled(val);
    }

    /**
     * Shows four guides in a chain (the edit button, the photo, delete, share), each built when
     * the previous one is dismissed. The delete and share targets are looked up through the
     * toolbar's child at index 3.
     */
    private void showcaseTutorial() throws NullPointerException {
        if (showInfoTutorial(this)) {
            new GuideView.Builder(ActivityBetInfo.this)
                    .setTitle(getResources().getString(R.string.edit_bet_tutorial))
                    .setContentText(getResources().getString(R.string.edit_bet_tut_body))
                    .setContentTextSize(14)
                    .setTitleTextSize(16)
                    .setTargetView(btnEditBet)
                    .setDismissType(DismissType.anywhere)
                    .setGuideListener(view -> new GuideView.Builder(this)
                            .setTitle(getResources().getString(R.string.bet_photo_tutorial))
                            .setContentText(getResources().getString(R.string.bet_photo_edit_tut_body))
                            .setContentTextSize(14)
                            .setTitleTextSize(16)
                            .setTargetView(photoButton)
                            .setDismissType(DismissType.anywhere)
                            .setGuideListener(view1 -> new GuideView.Builder(this)
                                    .setTitle(getString(R.string.delete_bet_title))
                                    .setContentText(getString(R.string.remove_bet_tutorial))
                                    .setContentTextSize(14)
                                    .setTitleTextSize(16)
                                    .setTargetView(toolbar.getChildAt(3).findViewById(R.id.menuDelete))
                                    .setDismissType(DismissType.anywhere)
                                    .setGuideListener(view2 -> new GuideView.Builder(this)
                                            .setTitle(getString(R.string.share_bet_title))
                                            .setContentText(getString(R.string.share_bet_tutorial))
                                            .setContentTextSize(14)
                                            .setTitleTextSize(16)
                                            .setTargetView(toolbar.getChildAt(3).findViewById(R.id.menuShare))
                                            .setDismissType(DismissType.anywhere)
                                            .build()
                                            .show())

                                    .build()
                                    .show())

                            .build()
                            .show())

                    .build()
                    .show();
        }
        // The flag is cleared whether or not the guides were shown, so the tutorial appears only
        // on the first visit.
        showTutorial(false, ActivityBetInfo.this);
    }

    /**
     * Writes the tutorial flag under SHOW in its own SHOW_INFO_TUTORIAL preferences file.
     */
    public void showTutorial(boolean val, Context context) {
        SharedPreferences MyPref = context.getSharedPreferences("SHOW_INFO_TUTORIAL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = MyPref.edit();
        editor.putBoolean("SHOW", val);
        editor.apply();
    }

    /**
     * Defaults to true, so a first run with no stored value shows the tutorial.
     */
    private boolean showInfoTutorial(Context context) {
        SharedPreferences MyPref = context.getSharedPreferences("SHOW_INFO_TUTORIAL", Context.MODE_PRIVATE);
        return MyPref.getBoolean("SHOW", true);
    }

    //Intercepting the back button
    @Override
    public void onBackPressed() {
        // While the photo is zoomed in, back performs a click on it, which runs the zoom-out
        // listener that zoomImageFromThumb set. Only otherwise does back cancel editing or leave.
        if (betPhoto.getVisibility() == View.VISIBLE) {
            betPhoto.performClick();
        } else {
            if (isEditing) {
                amount.setText(String.format(Locale.US, "%.2f", Double.parseDouble(getBetInfo().getAmount())) + MainActivity.currency);
                winnings.setText(String.format(Locale.US, "%.2f", Double.parseDouble(getBetInfo().getWinnings())) + MainActivity.currency);
                selections.setText(String.valueOf(getBetInfo().getSelections()));
                txtOdds.setText(String.valueOf(getBetInfo().getOdds()));
                provider.setText(getBetInfo().getProvider());
                winLoss.setText(getBetInfo().padWin_loss() + MainActivity.currency);

                if (getBetInfo().getLive()) {
                    radioButtonLive.setChecked(true);
                } else if (!getBetInfo().getLive()) {
                    radioButtonPreMatch.setChecked(true);
                }

                amount.setEnabled(false);
                winnings.setEnabled(false);
                selections.setEnabled(false);
                txtOdds.setEnabled(false);

                radioButtonLive.setEnabled(false);
                radioButtonPreMatch.setEnabled(false);
                provider.setEnabled(false);

                btnEditBet.setText(getResources().getString(R.string.edit_bet));
                toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);

                if (hasPhoto && photoEdited) {
                    if (photoUrl != null)
                        GlideApp.with(this).load(photoUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        photoButton.setImageResource(R.drawable.add_photo);
                                        photoButton.setEnabled(false);
                                        progressBar.setVisibility(View.GONE);
                                        photoButton.setEnabled(false);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                        photoButton.setEnabled(true);
                                        hasPhoto = true;
                                        progressBar.setVisibility(View.GONE);
                                        photoButton.setEnabled(true);
                                        return false;
                                    }
                                }).fitCenter().into(photoButton);
                } else {
                    if (!hasPhoto) {
                        GlideApp.with(this).clear(photoButton);
                        photoButton.setImageResource(R.drawable.add_photo);
                        photoButton.setEnabled(false);
                    } else photoButton.setEnabled(true);
                }

                photoRemoved = false;
                addedPhoto = false;

                isEditing = false;
                remPhotoButton.setVisibility(View.GONE);
            } else {
                finish();
                overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_right);
            }
        }
    }


    /**
     * Expands the thumbnail into the full-screen zoom view with a translate-and-scale animation,
     * and attaches a click listener that reverses it. currentAnimator holds the running set, so a
     * new zoom or a click cancels it first.
     */
    private void zoomImageFromThumb(final View thumbView, Bitmap imageResId) {
        //If there's an animation in progress, cancel it immediately and proceed with this one
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        SubsamplingScaleImageView expandedImageView = findViewById(R.id.betPhoto);
        expandedImageView.setImage(ImageSource.bitmap(imageResId));

        //Calculate the starting end ending bounds for the zoomed-in image
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        //The start bounds to be the bounds of the thumbnail
        //and the final bounds to be the bounds of the expanded image
        thumbView.getGlobalVisibleRect(startBounds);
        // Both rectangles are shifted by the container's global offset, so they share the
        // container's coordinate origin, which the X and Y animations use.
        findViewById(R.id.container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        //Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        float startScale;
        // Example: final bounds of 1080x1920 (ratio 0.5625) against a 300x300 thumbnail (ratio
        // 1.0) take the vertical branch. There startScale = 300/1080 ≈ 0.278, startHeight ≈ 533
        // and deltaHeight ≈ 117, so the start rectangle grows about 117 px upward and downward.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            //Extend start bounds horizontally
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            //Extend start bounds vertically
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        //Hide the thumbnail and show the zoomed-in view. When the animation
        //begins, it will position the zoomed-in view in the place of the
        //thumbnail
        thumbView.setAlpha(0f);
        expandedImageView.setVisibility(View.VISIBLE);

        //Set the pivot point for SCALE_X and SCALE_Y transformations
        //to the top-left corner of the zoomed-in view (the default
        //is the center of the view)
        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);

        //Construct and run the parallel animation of the four translation and
        //scale properties (X, Y, SCALE_X, and SCALE_Y)
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator
                .ofFloat(expandedImageView, View.X, startBounds.left,
                        finalBounds.left))
                .with(ObjectAnimator
                        .ofFloat(expandedImageView, View.Y, startBounds.top,
                                finalBounds.top))
                .with(ObjectAnimator
                        .ofFloat(expandedImageView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator
                        .ofFloat(expandedImageView, View.SCALE_Y, startScale, 1f));
        set.setDuration(shortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // Starting the zoom hides the page content, toolbar, edit button and, when shown, the
        // banner, so only the zoomed photo stays visible.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                linear.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.INVISIBLE);
                btnEditBet.setVisibility(View.INVISIBLE);
                if (getIntent().getBooleanExtra("DISPLAY_ADS", true))
                    adViewUp.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing currentAnimator when the animation ends or is cancelled means the next
                // zoom finds nothing to cancel.
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        // Stored after start so that a click or a second zoom can cancel this set.
        currentAnimator = set;

        //Upon clicking the zoomed-in image, it should zoom back down
        //to the original bounds and show the thumbnail instead of
        //the expanded image
        final float startScaleFinal = startScale;
        // startScale is copied into a final local because it is assigned in two branches and a
        // lambda can capture only effectively final values.
        expandedImageView.setOnClickListener(v -> {
            if (currentAnimator != null) {
                currentAnimator.cancel();
            }

            //Animate the four positioning/sizing properties in parallel
            //back to their original values
            AnimatorSet set1 = new AnimatorSet();
            // Each animator gets only an end value, so it runs from the view's current position
            // and scale back to the thumbnail's bounds, even if the zoom-in was cancelled partway.
            set1.play(ObjectAnimator
                    .ofFloat(expandedImageView, View.X, startBounds.left))
                    .with(ObjectAnimator
                            .ofFloat(expandedImageView,
                                    View.Y, startBounds.top))
                    .with(ObjectAnimator
                            .ofFloat(expandedImageView,
                                    View.SCALE_X, startScaleFinal))
                    .with(ObjectAnimator
                            .ofFloat(expandedImageView,
                                    View.SCALE_Y, startScaleFinal));
            set1.setDuration(shortAnimationDuration);
            set1.setInterpolator(new DecelerateInterpolator());
            set1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The content reappears as soon as the zoom-out starts, while the photo
                    // shrinks back over it.
                    linear.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    btnEditBet.setVisibility(View.VISIBLE);
                    if (getIntent().getBooleanExtra("DISPLAY_ADS", true))
                        adViewUp.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The thumbnail is shown again and the zoom view removed from the layout
                    // whether the zoom-out ends or is cancelled.
                    thumbView.setAlpha(1f);
                    thumbView.setBackgroundColor(winLoss.getSolidColor());
                    expandedImageView.setVisibility(View.GONE);
                    currentAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    thumbView.setAlpha(1f);
                    thumbView.setBackgroundColor(winLoss.getSolidColor());
                    expandedImageView.setVisibility(View.GONE);
                    currentAnimator = null;
                }
            });
            set1.start();
            currentAnimator = set1;
        });
    }

    //method to inflate the menu bar choices
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the delete and share items; onPrepareOptionsMenu then decides whether delete is
        // enabled.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bet_info_menu, menu);
        return true;
    }

    //Opens the photo picker, or shows the current photo in full screen when not editing
    private void openSelectPhotoDialog() {

        // The picker is asked for any type and then narrowed to these three MIME types through
        // EXTRA_MIME_TYPES.
        String[] mimeTypes = {"image/jpg","image/jpeg","image/png"};
        // With no photo, the picker always opens. With a photo, the picker opens only in edit
        // mode, to replace it; otherwise the photo is zoomed.
        if (!hasPhoto) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            activityResultLauncher.launch(intent);
        }
        else {
            if (btnEditBet.getText().toString().equalsIgnoreCase(getResources().getString(R.string.done))) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                activityResultLauncher.launch(intent);
            }
            else {
                Bitmap bm = ((BitmapDrawable)photoButton.getDrawable()).getBitmap();
                Bitmap bmp32 = bm.copy(bm.getConfig(), true);
                zoomImageFromThumb(photoButton, bmp32);
            }
        }

    }

    /**
     * Stacks c above s on an ARGB_8888 canvas as wide as the wider image. For example, an 800x600
     * photo and an 800x200 logo give an 800x800 bitmap with the logo starting at y = 600; a
     * narrower image leaves unpainted space on its right.
     */
    public Bitmap combineImages(Bitmap c, Bitmap s) {
        Bitmap cs;

        int width, height;

        height = c.getHeight() + s.getHeight();

        width = Math.max(c.getWidth(), s.getWidth());

        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, 0f, 0f, null);
        comboImage.drawBitmap(s, 0f, c.getHeight(), null);

        return cs;
    }

    /**
     * Scales the image so that its larger relative side reaches maxImageSize, keeping the aspect
     * ratio. For a 400x100 icon and a maxImageSize of 800, ratio = min(800/400, 800/100) = 2,
     * giving 800x200. A ratio above 1 enlarges the image.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    //Bets from another betting period cannot be deleted
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, comparing the betting period from the intent with
        // MainActivity.bettingPeriod.
        MenuItem item = menu.findItem(R.id.menuDelete);
        if (getBetInfo().getBetting_period() != MainActivity.bettingPeriod) {
            item.setEnabled(false);
        } else {
            item.setEnabled(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuDelete: {
                // The network state is checked before the dialog opens and read again when the
                // user confirms.
                AtomicBoolean networkAvailable = new AtomicBoolean(true);
                // This is the same connectivity check as in the save path. Below API 24 the answer
                // arrives in a posted main-thread task, so it counts only if it lands before the
                // yes button is pressed.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (!Variables.isNetworkConnected)
                        networkAvailable.set(false);
                } else {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        String result = NetworkUtil.getConnectivityStatusString(this);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (result.equalsIgnoreCase("DISCONNECTED"))
                                networkAvailable.set(false);
                        });
                    });
                    executor.shutdown();
                }
                //Removing the bet
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                // The dialog can be dismissed, and the no button simply cancels it.
                dialogBuilder.setCancelable(true);
                dialogBuilder.setTitle(getString(R.string.remove_bet));
                dialogBuilder.setMessage(getResources().getString(R.string.are_you_sure_remove_bet));

                dialogBuilder.setNegativeButton(getResources().getString(R.string.no),
                        (dialog, which) -> dialog.cancel());

                dialogBuilder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
                    // The delete is always sent. When there is no connection, Firestore applies it
                    // locally, and the offline block below finishes the screen without waiting for
                    // these callbacks.
                    firestoreBetsRef.document(String.valueOf(getBetInfo().getId()))
                            .delete()
                            .addOnSuccessListener(aVoid -> {

                                //Removing bet from global bets arraylist
                                for (Bet bet : BetsFragment.getAllBets()) {
                                    // The remove inside the for-each is followed at once by break,
                                    // so iteration stops before the changed list is read again.
                                    if (bet.getId() == getBetInfo().getId()) {
                                        BetsFragment.getAllBets().remove(bet);
                                        break;
                                    }
                                }

                                //If the bet has a photo, delete it from remote storage
                                if (hasPhoto) {
                                    // The photo path uses MainActivity.bettingPeriod. Delete is
                                    // enabled only for bets of the current period, so this equals
                                    // the bet's own period.
                                    Log.i("PHOTO_REF",FirebaseStorage.getInstance().getReference("Bet Photos")
                                            .child(userID)
                                            .child(String.valueOf(MainActivity.bettingPeriod))
                                            .child(getBetInfo().getId() + ".jpg").toString());
                                    FirebaseStorage.getInstance().getReference("Bet Photos")
                                            .child(userID)
                                            .child(String.valueOf(MainActivity.bettingPeriod))
                                            .child(getBetInfo().getId() + ".jpg")
                                            .delete()
                                            .addOnSuccessListener(aVoid1 -> {
                                                Log.i("PHOTO_DELETION", "SUCCESS");
                                            })
                                            .addOnFailureListener(e -> {
                                                Log.i("PHOTO_DELETION", e.toString());
                                            });
                                }

                                Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.bet_id) + " " + getBetInfo().getId() + getResources().getString(R.string.info_bet_removed), Toast.LENGTH_LONG).show();

                                finish();
                                overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_right);
                            })
                            .addOnFailureListener(e -> {
                                Toast.makeText(ActivityBetInfo.this, getResources().getString(R.string.error_occurred_remove_bet) + getBetInfo().getId() + getResources().getString(R.string.info_bet_not_removed), Toast.LENGTH_LONG).show();
                            });
                    // Offline, the bet is removed from the shared list and the photo deletion is
                    // started here instead of in the success listener, and the activity closes at
                    // once.
                    if (!networkAvailable.get()) {
                        for (Bet bet : BetsFragment.getAllBets()) {
                            if (bet.getId() == getBetInfo().getId()) {
                                BetsFragment.getAllBets().remove(bet);
                                break;
                            }
                        }

                        if (hasPhoto) {
                            FirebaseStorage.getInstance().getReference("Bet Photos")
                                    .child(userID)
                                    .child(String.valueOf(MainActivity.bettingPeriod))
                                    .child(getBetInfo().getId() + ".jpg")
                                    .delete()
                                    .addOnSuccessListener(aVoid -> Log.i("BET_PHOTO", "DELETED"))
                                    .addOnFailureListener(e -> Log.i("BET_PHOTO", "NOT_DELETED"));
                        }
                        Toast.makeText(ActivityBetInfo.this, R.string.changes_saved_on_cache, Toast.LENGTH_LONG).show();
                        finish();
                        overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_right);
                    }
                });
                dialogBuilder.setIcon(R.drawable.ic_delete_black_dialog_24dp);
                //Creating dialog box
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
                // The button colours are set after show, because getButton returns the dialog's
                // buttons only once the dialog has been shown.
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positive.setTextColor(ContextCompat.getColor(this, R.color.black));
                negative.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
            break;

            case R.id.menuShare:
                // Sharing needs the loaded photo. The logo is scaled to the photo's width and
                // stacked under it, written as a JPEG at quality 100 to cache/images/image.jpeg,
                // and handed to a chooser through the FileProvider authority made of the package
                // name plus ".provider". Each share overwrites the same file.
                if (hasPhoto) {
                    Drawable image = ResourcesCompat.getDrawable(getResources(), R.drawable.share_logo, null);
                    // Both the logo drawable and the thumbnail drawable are cast to BitmapDrawable
                    // to get their bitmaps.
                    Bitmap icon = ((BitmapDrawable)Objects.requireNonNull(image)).getBitmap();
                    Bitmap bmp = ((BitmapDrawable)photoButton.getDrawable()).getBitmap();
                    Bitmap scaledIcon = scaleDown(icon, bmp.getWidth(), true);
                    Bitmap result = combineImages(bmp, scaledIcon);
                    try {
                        // mkdirs creates cache/images the first time it is needed and does nothing
                        // when the folder exists.
                        File cacheDirectory = new File(getApplication().getCacheDir(), "images");
                        cacheDirectory.mkdirs();
                        FileOutputStream out = new FileOutputStream(cacheDirectory + "/" + "image.jpeg");
                        result.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    }
                    catch (IOException e) {
                        Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    // The path is rebuilt from the cache directory to get a content URI for the
                    // same file written above.
                    File imagePath = new File(getApplicationContext().getCacheDir(), "images");
                    File newFile = new File(imagePath, "image.jpeg");
                    Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", newFile);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The read grant lets the receiving app open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_bet_photo)));
                }
                else {
                    Toast.makeText(this, getResources().getString(R.string.add_photo_so_you_can_share), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return true;
    }

    //Register the launchers for the storage permission request and the photo picker
    private void collectPhotoResult() {
        // When the permission is denied, only an explanatory dialog is shown and the picker does
        // not open.
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (isGranted) {
                        //Permission given, open dialog
                        openSelectPhotoDialog();
                    } else {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setTitle(R.string.storage_permission_needed);
                        dialogBuilder.setMessage(R.string.enable_storage_user_bet_photo);
                        dialogBuilder.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
                        dialogBuilder.setIcon(R.drawable.ic_baseline_info_24);
                        //Creating dialog box
                        AlertDialog alertDialog = dialogBuilder.create();
                        alertDialog.show();
                        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positive.setTextColor(getResources().getColor(R.color.black));
                    }
                });
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled picker or a result without data leaves the current photo and
                    // flags untouched.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            imageUri = data.getData();
                            File file;
                            try {
                                // RealPathUtil turns the content URI into a file path so the size
                                // can be checked. Any failure shows a toast and returns, with
                                // imageUri still holding the picked URI.
                                file = new File(RealPathUtil.getRealPath(this, imageUri));
                            } catch (Exception e) {
                                Toast.makeText(ActivityBetInfo.this, R.string.error_occurred_try_again, Toast.LENGTH_SHORT).show();
                                Log.i("ADD_PHOTO_ADD_BET", e.toString());
                                return;
                            }

                            //Images of 2 MB or more are rejected
                            if (file.length() / 1024 >= 2048) {
                                // The size check divides the byte count by 1024 and compares
                                // kilobytes: 2,097,151 bytes gives 2047 and passes, while
                                // 2,097,152 bytes gives 2048 and is rejected.
                                imageUri = null;
                                Toast.makeText(ActivityBetInfo.this,
                                        R.string.too_large_image, Toast.LENGTH_SHORT).show();
                            } else {
                                // The URI is shown at once, then Glide loads it again without disk
                                // caching, and its listener sets the flags. On a failed load the
                                // photo counts as removed and the remove button hides, while the
                                // error drawable shows the add-photo icon.
                                photoButton.setImageURI(imageUri);
                                GlideApp.with(ActivityBetInfo.this)
                                        .load(imageUri)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                addedPhoto = false;
                                                photoEdited = false;
                                                photoRemoved = true;
                                                remPhotoButton.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                                addedPhoto = true;
                                                photoEdited = true;
                                                photoRemoved = false;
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

    //Request write permission
    public void requestWritePermission() {
        // From Android 13, where the permission is never granted, or once it is held, the picker
        // or zoom opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            //Permission given, open dialog
            openSelectPhotoDialog();
        } else {
            // Below API 33, when the permission is missing, the system prompt appears and its
            // answer is handled by the launcher registered in collectPhotoResult.
            requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Saves the whole provider list as a single JSON string under PROVIDERS in the SETTINGS
     * preferences, replacing what was stored.
     */
    private void saveBetProviders(ArrayList<String> arrayList) {
        SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("PROVIDERS", json);
        editor.apply();
    }

    /**
     * Reads the JSON list back. With no stored value, Gson receives a null string and the method
     * returns null, which each caller checks for.
     */
    private ArrayList<String> getBetProviders() {
        SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("PROVIDERS", null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * The saved language is applied when the base context is attached, through MyContextWrapper,
     * with "en" as the default. loadLocale later updates the base resources again, with a default
     * of "en-US".
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        String lang = sharedPreferences.getString("LANGUAGE", "en");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, lang));
    }

    private void loadLocale() {
        SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("LANGUAGE", "en-US");
        Locale locale = new Locale(language);
        Resources resources = getBaseContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, displayMetrics);
    }

    /**
     * The banner exists only in the ads layout, which is why the check for null comes before
     * releasing it.
     */
    @Override
    protected void onDestroy() {
        if (adViewUp != null) {
            adViewUp.destroy();
        }
        super.onDestroy();
    }
}
