/*
 * Runs the app's sign-in screen: on launch it decides whether an existing session may continue
 * straight to MainActivity, and otherwise offers e-mail/password, Google (button and One Tap) and
 * Facebook sign-in. Successful sign-ins open MainActivity. When the intent bundle carries a
 * notification "tag", the matching TIPS, VIP_TIPS or LIVE_TIPS extra is added on the way. The
 * sign-in paths write the SETTINGS preferences KEEP_IN, SHOW_ONE_TAP_UI, DISPLAY_ADS and LANGUAGE,
 * which onCreate, checkStart and attachBaseContext read back on later launches. The social flows
 * end in signInUser, while the e-mail flow repeats the same routing inline. A Facebook login whose
 * e-mail already belongs to a Google account is finished by signing in with Google and linking the
 * stored Facebook credential to that user.
 */
package com.jalsario.betSaveSuite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

/**
 * The fields below are shared by the many lambdas registered in onCreate; each lambda reads them
 * when it fires, not when it is registered, so later assignments (such as the launchers set by
 * declareActivitiesResult) are seen by listeners created earlier.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Used only as the tag for the debug and warning log calls in the One Tap and Facebook flows.
     */
    private static final String TAG = "ContentValues";

    // Initializing Attributes
    private EditText email, password;
    private Button btnSignIn, btnEmailSignIn, btnGoogleSignIn;
    private TextView tvSignUp, tvForgotPass, tvResendVerMail;
    private ImageView imgPassVisible;
    /**
     * The two check boxes are kept consistent by their listeners in onCreate: whenever chkKeepMeIn
     * is checked, chkRememberMe is forced to be checked too.
     */
    private CheckBox chkKeepMeIn, chkRememberMe;
    private ProgressBar progressBar, googleProgressBar, fbProgressBar;
    /**
     * passVisible drives the eye toggle; passType is saved under "PassType" and read back in
     * onCreate to pick the first input type after recreation; hasSavedInstance stops onResume from
     * overwriting text that was restored from saved state.
     */
    private boolean passVisible = false, passType, hasSavedInstance = false;
    /**
     * Holds the extras of the intent that started or last reused this activity; onNewIntent
     * replaces it, and every post-sign-in routing block reads its "tag" entry.
     */
    private Bundle bundle;
    /**
     * The two sign-up values come from the USERNAME and PASSWORD extras and stay empty strings
     * when absent, so the equalsIgnoreCase("") checks below mean "not passed"; fbEmail is filled
     * from the Graph response; referrerUid stays null unless a dynamic link names an inviter.
     */
    private String emailFromSignUp = "", passwordFromSignUp = "", fbEmail = "", referrerUid = null;
    /**
     * Kept as a field because onBackPressed plays it when closing the sign-in card, and its end
     * listener then brings the option buttons back.
     */
    private Animation slide_out_anim;
    private LinearLayout linearSignInOptions, linearLang, linearTermsAndPriv, linearContact;
    private MaterialCardView cardSignIn;
    /**
     * activityResultLauncher receives the normal Google button sign-in; activityResultLauncherLink
     * receives the Google sign-in that is started only to link a Facebook credential.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher, activityResultLauncherLink;
    /**
     * Receives the result of the One Tap pending intent started from onCreate.
     */
    private ActivityResultLauncher<IntentSenderRequest> activityResultLauncherOneTap;
    private GoogleSignInClient mGoogleSignInClient;
    private AppCompatSpinner langSpinner;
    private ArrayAdapter<String> langSpinnerAdapter;
    /**
     * A plain Button: Facebook login is started from its click listener through LoginManager, and
     * its text is reset by the failure paths of every social flow.
     */
    private Button fbLoginButton = null;
    /**
     * Facebook results reach this manager only because onActivityResult forwards them to it.
     */
    private CallbackManager callbackManager;
    /**
     * Set by handleFacebookAccessToken and read later, either by firebaseAuthWithGoogle when
     * linking or by the bottom sheet offered for password accounts.
     */
    private AuthCredential fbCredential = null;
    private SignInClient oneTapClient;
    /**
     * In-memory flag cleared whenever the screen hands off to another activity; onStop and
     * onDestroy write true to SHOW_ONE_TAP_UI only while it is still true, so a hand-off leaves
     * the stored value as last written.
     */
    private boolean showOneTapUI = true;
    /**
     * signInRequest looks only at accounts already authorised for the app; signUpRequest is built
     * on demand as the fallback that lists all accounts.
     */
    private BeginSignInRequest signInRequest, signUpRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the launcher theme applies to the window
        // before any view is created.
        setTheme(R.style.AppTheme_Launcher);
        super.onCreate(savedInstanceState);

        // When the launcher starts this activity into a task that already has screens on it,
        // finishing returns the user to that task as it was instead of stacking a second sign-in
        // screen; returning early also means no views are assigned.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            finish();
            return;
        }

        // Applied before setContentView so the layout inflates strings in the saved language.
        loadLocale();

        // Get Bundle's Intent Extras
        bundle = getIntent().getExtras();
        // Notification routing happens here only when a user is already signed in; otherwise the
        // tag stays in bundle and is used again once a sign-in succeeds. Any exception, such as a
        // missing tag despite the check, is only logged.
        if (bundle != null && bundle.getString("tag") != null) {
            try {
                if (Objects.requireNonNull(bundle.getString("tag")).equalsIgnoreCase("tips")) {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("TIPS", true));
                        Variables.hasFreeTipNotification = true;
                        this.getIntent().removeExtra("TIPS");
                        // Cleared so that onStop and onDestroy leave the stored One Tap preference
                        // untouched while this screen hands off to MainActivity.
                        showOneTapUI = false;
                        finish();
                    } else Log.i("FIREBASE_AUTH", "NOT_CONNECTED!");
                } else if (Objects.requireNonNull(bundle.getString("tag")).equalsIgnoreCase("vip_tips")) {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("VIP_TIPS", true));
                        Variables.hasVipTipNotification = true;
                        this.getIntent().removeExtra("VIP_TIPS");
                        showOneTapUI = false;
                        finish();
                    } else Log.i("FIREBASE_AUTH", "NOT_CONNECTED!");
                } else if (Objects.requireNonNull(bundle.getString("tag")).equalsIgnoreCase("live_tips")) {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("LIVE_TIPS", true));
                        Variables.hasLiveTipNotification = true;
                        this.getIntent().removeExtra("LIVE_TIPS");
                        showOneTapUI = false;
                        finish();
                    } else Log.i("FIREBASE_AUTH", "NOT_CONNECTED!");
                }
            } catch (Exception e) {
                Log.i("NOTIF_ERROR", e.toString());
            }
        }

        // Receiving credentials from sign-up signs out any current user, so the session check
        // below does not skip the form that these values prefill.
        if (getIntent().hasExtra("USERNAME")) {
            emailFromSignUp = getIntent().getStringExtra("USERNAME");
            FirebaseAuth.getInstance().signOut();
        }
        if (getIntent().hasExtra("PASSWORD")) {
            passwordFromSignUp = getIntent().getStringExtra("PASSWORD");
            FirebaseAuth.getInstance().signOut();
        }

        // Sign out if the previous session should not be kept
        checkStart();

        // isFinishing is checked because a notification branch may already have started
        // MainActivity and finished; without it MainActivity would be started twice. onCreate
        // still continues and builds the layout after finish().
        if (!isFinishing() && FirebaseAuth.getInstance().getCurrentUser() != null) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            showOneTapUI = false;
            finish();
        } else
            Log.i("FIREBASE_AUTH", "NOT_CONNECTED!");

        // Only passType is read here to choose the starting input type; passVisible and the field
        // texts are restored later in onRestoreInstanceState.
        if (savedInstanceState != null) { // Checks for previous entries
            hasSavedInstance = true;
            passType = savedInstanceState.getBoolean("PassType", false);
        } else {
            passType = false;
        }

        // Change App Theme To User Specified Mode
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

        setContentView(R.layout.activity_login);

        // Setting GUI Elements
        email = findViewById(R.id.emailSignIn);
        password = findViewById(R.id.passwordSignIn);
        btnSignIn = findViewById(R.id.btnSignIn);
        btnEmailSignIn = findViewById(R.id.btnSignInWithEmail);
        btnGoogleSignIn = findViewById(R.id.btnSignInWithGoogle);
        tvSignUp = findViewById(R.id.tvSignUp);
        tvForgotPass = findViewById(R.id.tvForgotPass);
        tvResendVerMail = findViewById(R.id.tvResendVerMail);
        imgPassVisible = findViewById(R.id.imgPassVisible);
        chkKeepMeIn = findViewById(R.id.chkKeepMeIn);
        chkRememberMe = findViewById(R.id.chkRememberMe);
        progressBar = findViewById(R.id.pbSignIn);
        googleProgressBar = findViewById(R.id.pbGoogleSignIn);
        langSpinner = findViewById(R.id.langSpinner);
        linearContact = findViewById(R.id.linearLoginContact);
        cardSignIn = findViewById(R.id.cardLogin);
        linearSignInOptions = findViewById(R.id.linearLoginOptions);
        linearLang = findViewById(R.id.linearLoginLang);
        linearTermsAndPriv = findViewById(R.id.linearTermsAndPrivacy);
        TextView tvTerms = findViewById(R.id.tvTerms);
        TextView tvPrivacy =  findViewById(R.id.tvPrivacy);
        fbLoginButton = findViewById(R.id.fb_login_button);
        fbProgressBar = findViewById(R.id.pbFbSignIn);

        // Must exist before LoginManager.registerCallback below and before onActivityResult
        // forwards any result to it.
        callbackManager = CallbackManager.Factory.create();

        // A SIGNED_OUT extra stores false before the check below reads it, so One Tap does not
        // prompt immediately after an explicit sign-out.
        if (this.getIntent().hasExtra("SIGNED_OUT"))
            saveOneTapUI(false);
        oneTapClient = Identity.getSignInClient(this);
        // This request offers saved passwords and Google ID tokens, limited to accounts the user
        // has already authorised for the app; it fails when there are none, which triggers the
        // fallback below.
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(
                        BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                .setSupported(true)
                                .setServerClientId(getString(R.string.default_web_client_id))
                                .setFilterByAuthorizedAccounts(true)
                                .build())
                .build();

        // One Tap is tried only on a fresh creation, never after a rotation, and only while the
        // stored flag is true (its default when never written).
        if (savedInstanceState == null && getOneTapUI()) {
            if (oneTapClient != null) {
                // The success listener fires asynchronously after onCreate has returned, by which
                // time declareActivitiesResult has assigned activityResultLauncherOneTap.
                oneTapClient.beginSignIn(signInRequest)
                        .addOnSuccessListener(this, result -> activityResultLauncherOneTap.launch(new IntentSenderRequest.Builder(result.getPendingIntent()).build()))
                        .addOnFailureListener(this, e -> {
                            // Fallback when no authorised account exists: the same request without
                            // the authorised-account filter lists every Google account on the
                            // device. It is launched only if the stored flag is still true, and
                            // its own failure has no listener.
                            signUpRequest = BeginSignInRequest.builder()
                                    .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                                            .setSupported(true)
                                            .build())
                                    .setGoogleIdTokenRequestOptions(
                                            BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                                    .setSupported(true)
                                                    .setServerClientId(getString(R.string.default_web_client_id))
                                                    .setFilterByAuthorizedAccounts(false)
                                                    .build())
                                    .build();
                            if (getOneTapUI())
                                if (oneTapClient != null)
                                    oneTapClient.beginSignIn(signUpRequest)
                                            .addOnSuccessListener(this, res -> activityResultLauncherOneTap.launch(new IntentSenderRequest.Builder(res.getPendingIntent()).build()));
                            // No saved credentials found. Launch the One Tap sign-up flow, or
                            // do nothing and continue presenting the signed-out UI.
                            Log.d(TAG, Objects.requireNonNull(e.getLocalizedMessage()));
                        });
            }
        }

        // Example: a deep link ending in "?invitedby=abc123" makes getBooleanQueryParameter return
        // true (any value except "false" or "0"), so referrerUid becomes "abc123"; "?invitedby=0"
        // returns false and nothing is kept. A user who is already signed in never gets a
        // referrer.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(this.getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    Uri deepLink = null;
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.getLink();
                    }

                    // Remember the inviting user for a new sign in
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        if (deepLink != null && deepLink.getBooleanQueryParameter("invitedby", false))
                            referrerUid = deepLink.getQueryParameter("invitedby");
                    }
                });

        // Set a premature User name and password
        if (!(emailFromSignUp.equalsIgnoreCase("") && passwordFromSignUp.equalsIgnoreCase(""))) {
            email.setText(emailFromSignUp);
            password.setText(passwordFromSignUp);
        }

        // passType is false on a fresh start, so the field starts hidden unless the saved state
        // recorded it visible.
        if (!passType) {
            password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT); // Password hidden
        } else {
            password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT); // Password visible
        }

        // The icon always starts as hidden; onRestoreInstanceState switches it when the restored
        // passVisible is true.
        imgPassVisible.setImageResource(R.drawable.ic_visibility_off_black_24dp);

        // Pre-Load Details (E-mail & Password) -Use savedInstanceState because of orientation change-
        if (savedInstanceState != null) {
            email.setText(savedInstanceState.getString("E-mail", ""));
            password.setText(savedInstanceState.getString("Password", ""));
        } else if (emailFromSignUp.equalsIgnoreCase("") && passwordFromSignUp.equalsIgnoreCase("")) {
            // Pre-Load Details (E-mail & Password)
            LoadUserInfo loadUserInfo = new LoadUserInfo(LoginActivity.this);
            email.setText(loadUserInfo.getEmail());
            password.setText(loadUserInfo.getPassword());
        }

        // Each tap flips both flags together; the selection is moved back to the end because
        // changing the input type resets the cursor position.
        imgPassVisible.setOnClickListener(v -> {
            if (!passVisible) { // Visible
                password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                imgPassVisible.setImageResource(R.drawable.ic_visibility_black_24dp);
                password.setSelection(password.getText().length());
                passVisible = true;
                passType = true;
            } else { // Invisible
                password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                imgPassVisible.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                password.setSelection(password.getText().length());
                passVisible = false;
                passType = false;
            }
        });

        // The listener has no behaviour; the slide-in animation only moves the sign-in card into
        // view.
        Animation slide_in_anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);
        slide_in_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Played by onBackPressed after the card is already GONE; only when it ends are the
        // options and terms rows shown again with a fade, so they never overlap the sliding card.
        slide_out_anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
        slide_out_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linearSignInOptions.setVisibility(View.VISIBLE);
                linearSignInOptions.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.fade_in));
                linearTermsAndPriv.setVisibility(View.VISIBLE);
                linearTermsAndPriv.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.fade_in));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Sign In With Google
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build());

        // When Play Services are unavailable, checkPlayServices shows its dialog or finishes the
        // activity, and the card stays hidden.
        btnEmailSignIn.setOnClickListener(v -> {
            if (checkPlayServices()) {
                linearSignInOptions.setVisibility(View.GONE);
                linearSignInOptions.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.fade_out));
                linearTermsAndPriv.setVisibility(View.GONE);
                linearTermsAndPriv.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.fade_out));

                cardSignIn.setVisibility(View.VISIBLE);
                cardSignIn.startAnimation(slide_in_anim);
            }
        });

        // The list order fixes the spinner positions used by both switches below: 0 English, 1
        // Greek, 2 Italian.
        List<String> languages = new ArrayList<>();
        languages.add(getString(R.string.english));
        languages.add(getString(R.string.greek));
        languages.add(getString(R.string.italian));

        langSpinnerAdapter = new ArrayAdapter<>(this, R.layout.currency_spinner_dropdown_layout, languages);
        langSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        langSpinner.setAdapter(langSpinnerAdapter);

        // Android N and later read the first locale from getLocales(); older versions read the
        // deprecated single locale field. A language that matches no case leaves the spinner at
        // its default position.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            switch (getResources().getConfiguration().getLocales().get(0).getLanguage()) {
                case "el":
                    langSpinner.setSelection(1);
                    break;
                case "it":
                    langSpinner.setSelection(2);
                    break;
                case "en-US":
                    langSpinner.setSelection(0);
                    break;
            }
        } else {
            switch (getResources().getConfiguration().locale.getLanguage()) {
                case "el":
                    if (langSpinner.getSelectedItemPosition() != 1)
                        langSpinner.setSelection(1);
                    break;
                case "it":
                    if (langSpinner.getSelectedItemPosition() != 2)
                        langSpinner.setSelection(2);
                    break;
                case "en-US":
                    if (langSpinner.getSelectedItemPosition() != 0)
                        langSpinner.setSelection(0);
                    break;
            }
        }

        // The spinner reports its initial selection after layout, so this listener also runs on
        // every creation; the language comparison in each case is what stops that initial callback
        // from recreating the activity again.
        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(@NonNull AdapterView<?> parent, View view, int position, long id) {
                // Posted so it runs after the spinner has laid out its selected item view; child 0
                // is that displayed view, and it is restyled on each selection.
                new Handler().post(() -> {
                    if (parent.getChildAt(0) != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.light_font));
                        ((TextView) parent.getChildAt(0)).setTextSize(16);
                    }
                });
                // Example: with the app in Italian the user picks position 1; the current language
                // "it" differs from "el", so setLocale("el") saves the choice and recreate()
                // restarts the screen. On the new creation the spinner is set to 1, the language
                // is already "el" and nothing more happens.
                switch (position) {
                    case 0: // English
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            if (!getResources().getConfiguration().getLocales().get(0).getLanguage().equalsIgnoreCase("en-US")) {
                                setLocale("en-US");
                                recreate();
                            }
                        } else {
                            if (!getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("en-US")) {
                                setLocale("en-US");
                                recreate();
                            }
                        }
                        break;
                    case 1: // Greek
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            if (!getResources().getConfiguration().getLocales().get(0).getLanguage().equalsIgnoreCase("el")) {
                                setLocale("el");
                                recreate();
                            }
                        } else {
                            if (!getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("el")) {
                                setLocale("el");
                                recreate();
                            }
                        }
                        break;
                    case 2: // Italian
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            if (!getResources().getConfiguration().getLocales().get(0).getLanguage().equalsIgnoreCase("it")) {
                                setLocale("it");
                                recreate();
                            }
                        } else {
                            if (!getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("it")) {
                                setLocale("it");
                                recreate();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do Nothing
            }
        });

        // Forgot Password
        tvForgotPass.setOnClickListener(v -> {
            // Reset uses whatever is in the e-mail field when Yes is pressed; the dialog itself
            // collects no input.
            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

            builder.setCancelable(true);
            builder.setTitle(getResources().getString(R.string.reset_password));
            builder.setMessage(getResources().getString(R.string.reset_pass_prompt));

            builder.setNegativeButton(getResources().getString(R.string.no), (dialogInterface, i) -> dialogInterface.cancel());

            builder.setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i) -> {
                // With an empty field nothing is sent and no message appears; the dialog just
                // closes.
                if (!(email.getText() == null) && !email.getText().toString().isEmpty()) {
                    FirebaseAuth.getInstance().sendPasswordResetEmail(email.getText().toString()).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.pass_reset_mail_has_been_sent_to) + " " + email.getText().toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.failed_sent_pass_reset_mail_to) + " " + email.getText().toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            builder.setIcon(R.drawable.reset);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The buttons are fetched after show() because an AlertDialog creates its button views
            // only when shown; before that getButton returns null.
            Button pos_btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button neg_btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            pos_btn.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.black));
            neg_btn.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.black));

        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do Nothing - Not Used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye icon appears only while the password has text; INVISIBLE keeps its
                // layout space so the field does not shift.
                if (password.getText().toString().length() > 0) {
                    imgPassVisible.setVisibility(View.VISIBLE);
                } else {
                    imgPassVisible.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do Nothing - Not Used
            }
        });

        // Checking Keep Me In also checks Remember Me; unchecking it leaves Remember Me as it is.
        chkKeepMeIn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                chkRememberMe.setChecked(true); // The user forces user's data to be saved
            }
        });

        // Together with the listener above this keeps the rule that Keep Me In implies Remember
        // Me: unchecking Remember Me while Keep Me In is on immediately re-checks it.
        chkRememberMe.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                if (chkKeepMeIn.isChecked()) { // Keep session open
                    chkRememberMe.setChecked(true);
                }
            }
        });

        // This link is made visible after the e-mail sign-in finds an unverified account; that
        // path does not sign the user out, so the current user is the account that just tried to
        // sign in.
        tvResendVerMail.setOnClickListener(v -> {
            if (!FirebaseAuth.getInstance().getCurrentUser().isEmailVerified()) {
                FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.verification_mail_sent_to) + " " + FirebaseAuth.getInstance().getCurrentUser().getEmail() + " " + getResources().getString(R.string.with_instructions_to_complete_reg), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_send_ver_mail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Contact
        linearContact.setOnClickListener(v -> {
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to e-mail apps; the
            // recipient and subject travel as extras.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bet_save_support));
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_support)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
            }
        });

        // Both texts get a link movement method and also an explicit click listener that opens the
        // page with ACTION_VIEW.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerms.setOnClickListener(v -> {
            Intent termsIntent = new Intent(Intent.ACTION_VIEW);
            termsIntent.setData(Uri.parse("https://site.example/terms-conditions"));
            startActivity(termsIntent);
        });

        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setOnClickListener(v -> {
            Intent policyIntent = new Intent(Intent.ACTION_VIEW);
            policyIntent.setData(Uri.parse("https://site.example/privacy-policy"));
            startActivity(policyIntent);
        });

        // Google Auth API Result Handler
        declareActivitiesResult();

        // A failure while starting the Google sign-in intent shows a generic error instead of
        // propagating.
        btnGoogleSignIn.setOnClickListener(v -> {
            if (checkPlayServices()) {
                try {
                    googleSignIn();
                } catch (Exception ex) {
                    Toast.makeText(LoginActivity.this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSignIn.setOnClickListener(v -> {

            // The password is hidden again before signing in, so the flags saved on rotation match
            // what is shown.
            if (passVisible) {
                password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                imgPassVisible.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                passVisible = false;
                passType = false;
            }

            // Every control is disabled for the duration of the request; each failure or
            // unverified branch below re-enables them, while the success branches leave the
            // screen.
            enableAllButtons(false);

            // The e-mail is trimmed but the password is used exactly as typed, so leading or
            // trailing spaces count as part of it.
            String emailStr = email.getText().toString().trim();
            String passStr = password.getText().toString();

            if (emailStr.isEmpty()) {
                enableAllButtons(true);
                email.setError(getString(R.string.enter_email_prompt));
                email.requestFocus();
            } else if (passStr.isEmpty()) {
                enableAllButtons(true);
                password.setError(getResources().getString(R.string.enter_pass_prompt));
                password.requestFocus();
            } else {
                btnSignIn.setText(R.string.signing_in);
                progressBar.setVisibility(View.VISIBLE);

                // Sign In
                FirebaseAuth.getInstance().signInWithEmailAndPassword(emailStr, passStr).addOnSuccessListener(LoginActivity.this, authResult -> {
                    // Verification is checked on the freshly signed-in current user; an unverified
                    // account goes to the else branch and is not sent to MainActivity.
                    if (FirebaseAuth.getInstance().getCurrentUser().isEmailVerified()) {

                        /*---Binary Steps---*/
                        // The user requests from app to save user's data -> Save user's data
                        if (chkRememberMe.isChecked()) {
                            new SaveUserInfo(LoginActivity.this, emailStr, passStr);
                        } else {
                            // Clear/Delete saved data if not requested
                            SharedPreferences emailDatabase = getSharedPreferences("EMAIL", MODE_PRIVATE);
                            SharedPreferences passDatabase = getSharedPreferences("PASSWORD", MODE_PRIVATE);
                            emailDatabase.edit().clear().apply();
                            passDatabase.edit().clear().apply();
                        }
                        /*------------------*/
                        /*---Binary Steps---*/
                        // The user requests to keep his/her session open while the app is alive (even if the app goes to the background)
                        SharedPreferences settingsFile = getSharedPreferences("SETTINGS", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settingsFile.edit();
                        if (chkKeepMeIn.isChecked()) {
                            // A one-element array lets the lambdas write the flag. Source.SERVER
                            // bypasses the local cache; a missing document or a missing
                            // display_ads field both count as true. The value is stored as
                            // DISPLAY_ADS whenever it arrives, so the navigation below does not
                            // wait for it.
                            final boolean[] displayAds = {true};
                            FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get(Source.SERVER)
                                    .addOnSuccessListener(documentSnapshot -> {
                                        if (documentSnapshot != null) {
                                            Boolean hide = documentSnapshot.getBoolean("display_ads");
                                            if (hide != null)
                                                displayAds[0] = hide;
                                            else
                                                displayAds[0] = true;
                                        } else
                                            displayAds[0] = true;
                                        saveDisplayAds(displayAds[0]);
                                    }).addOnFailureListener(e -> displayAds[0] = true);
                            editor.putBoolean("KEEP_IN", true);
                            editor.apply();

                            tvForgotPass.setVisibility(View.GONE);
                            tvResendVerMail.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);

                            // Go to Main Activity
                            if (bundle != null && bundle.getString("tag") != null) { // The user entered the app form Push Notification
                                try {
                                    if (Objects.requireNonNull(bundle.getString("tag")).equalsIgnoreCase("tips")) { // Open specific Activity
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("TIPS", true));
                                        Variables.hasFreeTipNotification = true;
                                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.logged_in_as) + " " + FirebaseAuth.getInstance().getCurrentUser().getEmail(), Toast.LENGTH_LONG).show();
                                        finish(); // Sent to Main so no reason to allow back button to take us here.
                                    } else if (Objects.requireNonNull(bundle.getString("tag")).equalsIgnoreCase("vip_tips")) {
                                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                            startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("VIP_TIPS", true));
                                            Variables.hasVipTipNotification = true;
                                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.logged_in_as) + " " + FirebaseAuth.getInstance().getCurrentUser().getEmail(), Toast.LENGTH_LONG).show();
                                            finish();
                                        } else Log.i("FIREBASE_AUTH", "NOT_CONNECTED!");
                                    } else if (Objects.requireNonNull(bundle.getString("tag")).equalsIgnoreCase("live_tips")) {
                                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                            startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("LIVE_TIPS", true));
                                            Variables.hasLiveTipNotification = true;
                                            this.getIntent().removeExtra("LIVE_TIPS");
                                            finish();
                                        } else Log.i("FIREBASE_AUTH", "NOT_CONNECTED!");
                                    }
                                } catch (Exception e) {
                                    Log.i("NOTIF_ERROR", e.toString());
                                }
                            }
                            // A tag branch that already started MainActivity and finished stops
                            // here; otherwise MainActivity is opened with CLEAR_TOP and this
                            // screen finishes.
                            if (isFinishing()) return;
                            // Open Normally
                            startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.logged_in_as) + " " + FirebaseAuth.getInstance().getCurrentUser().getEmail(), Toast.LENGTH_LONG).show();
                            finish(); // Sent to Main so no reason to allow back button to take us here.
                        } else { // The user requests the session to close when the app is in the background
                            final boolean[] displayAds = {true};
                            FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get(Source.SERVER)
                                    .addOnSuccessListener(documentSnapshot -> {
                                        if (documentSnapshot != null) {
                                            Boolean hide = documentSnapshot.getBoolean("display_ads");
                                            if (hide != null)
                                                displayAds[0] = hide;
                                            else
                                                displayAds[0] = true;
                                        } else
                                            displayAds[0] = true;
                                        saveDisplayAds(displayAds[0]);
                                    }).addOnFailureListener(e -> displayAds[0] = true);
                            // With false stored, checkStart signs the user out on the next launch
                            // whenever EXIT holds "exit", its default when absent.
                            editor.putBoolean("KEEP_IN", false);
                            editor.apply();

                            tvForgotPass.setVisibility(View.GONE);
                            tvResendVerMail.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);

                            // Go to Main Activity
                            if (bundle != null && bundle.getString("tag") != null) { // The user entered the app form Push Notification
                                try {
                                    if (Objects.requireNonNull(bundle.getString("tag")).equalsIgnoreCase("tips")) { // Open specific Activity
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("TIPS", true));
                                        Variables.hasFreeTipNotification = true;
                                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.logged_in_as) + " " + Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getEmail(), Toast.LENGTH_LONG).show();
                                        finish(); // Sent to Main so no reason to allow back button to take us here.
                                    } else if (Objects.requireNonNull(bundle.getString("tag")).equalsIgnoreCase("vip_tips")) {
                                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                            startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("VIP_TIPS", true));
                                            Variables.hasVipTipNotification = true;
                                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.logged_in_as) + " " + FirebaseAuth.getInstance().getCurrentUser().getEmail(), Toast.LENGTH_LONG).show();
                                            finish();
                                        } else Log.i("FIREBASE_AUTH", "NOT_CONNECTED!");
                                    } else if (Objects.requireNonNull(bundle.getString("tag")).equalsIgnoreCase("live_tips")) {
                                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                            startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("LIVE_TIPS", true));
                                            Variables.hasLiveTipNotification = true;
                                            this.getIntent().removeExtra("LIVE_TIPS");
                                            finish();
                                        } else Log.i("FIREBASE_AUTH", "NOT_CONNECTED!");
                                    }
                                } catch (Exception e) {
                                    Log.i("NOTIF_ERROR", e.toString());
                                }
                            }
                            if (isFinishing()) return;
                            // Open Normally
                            startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.logged_in_as) + " " + FirebaseAuth.getInstance().getCurrentUser().getEmail(), Toast.LENGTH_LONG).show();
                            finish(); // Sent to Main so no reason to allow back button to take us here.
                        }
                        /*--Binary Steps---*/
                    } else {
                        // An unverified account stays on this screen and is offered the resend link.
                        enableAllButtons(true);
                        btnSignIn.setText(R.string.sign_in);
                        progressBar.setVisibility(View.GONE);
                        tvForgotPass.setVisibility(View.GONE);
                        tvResendVerMail.setVisibility(View.VISIBLE);
                    }
                }).addOnFailureListener(e -> {
                    // Every failure, from a wrong password to no network, gets the same generic
                    // toast. If the resend link was showing, it is swapped back for the
                    // forgot-password link.
                    enableAllButtons(true);

                    btnSignIn.setText(R.string.sign_in);
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                    if (tvResendVerMail.getVisibility() == View.VISIBLE) {
                        tvResendVerMail.setVisibility(View.GONE);
                        tvForgotPass.setVisibility(View.VISIBLE);
                    } else {
                        tvForgotPass.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.GONE);
                });
            }

        });

        // Facebook delivers its login result through the activity result that onActivityResult
        // forwards to callbackManager, which then calls one of these three methods.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "facebook:onSuccess");
                        // The Graph "me" request asks for the e-mail, which the Firebase step
                        // needs for collision handling and messages. If the response has no e-mail
                        // field, getString throws JSONException, it is logged, and the flow stops
                        // without a Firebase sign-in.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                (object, response) -> {
                                    try {
                                        fbEmail = Objects.requireNonNull(object).getString("email");
                                        if (!fbEmail.isEmpty())
                                            handleFacebookAccessToken(loginResult.getAccessToken());
                                    } catch (JSONException e) {
                                        Log.i("GET_FB_MAIL", e.toString());
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error restore the controls and hide the Facebook progress
                        // bar; no Firebase call has been made at this point.
                        Log.d(TAG, "facebook:onCancel");
                        enableAllButtons(true);
                        fbProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(@NonNull FacebookException exception) {
                        Log.d(TAG, "facebook:onError", exception);
                        enableAllButtons(true);
                        fbProgressBar.setVisibility(View.GONE);
                    }
                });

        fbLoginButton.setOnClickListener(view -> {
            // Requests read access to the e-mail and public profile; the outcome arrives in the
            // callback registered above.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        });

        // Clears the One Tap flag both in memory and in storage before handing off, and passes
        // referrerUid on, which is null when no invite link was seen.
        tvSignUp.setOnClickListener(v -> {
            showOneTapUI = false; // Won't show One Tap UI when redirecting
            saveOneTapUI(false);
            startActivity(new Intent(LoginActivity.this, SignUpActivity.class).putExtra("REFERRER", referrerUid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
            finish(); // No need to return here anymore!
        });

        // Open the e-mail sign in form when requested with extra "SIGN_UP"
        if(getIntent().hasExtra("SIGN_UP"))
            if(btnEmailSignIn != null) btnEmailSignIn.performClick();

    }

    /**
     * Uses the GoogleSignInClient built in onCreate; the chosen account comes back through
     * activityResultLauncher.
     */
    private void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activityResultLauncher.launch(signInIntent);
    }

    /**
     * Edit texts and option buttons are disabled, while check boxes, links and layouts only lose
     * clickability, which still lets code change them, for example check box states set by other
     * listeners.
     */
    private void enableAllButtons(boolean enable) {
        email.setEnabled(enable);
        password.setEnabled(enable);
        chkKeepMeIn.setClickable(enable);
        chkRememberMe.setClickable(enable);
        imgPassVisible.setClickable(enable);
        btnSignIn.setClickable(enable);
        btnEmailSignIn.setEnabled(enable);
        btnGoogleSignIn.setEnabled(enable);
        fbLoginButton.setEnabled(enable);
        tvSignUp.setClickable(enable);
        tvForgotPass.setClickable(enable);
        tvResendVerMail.setClickable(enable);
        linearLang.setClickable(enable);
        linearContact.setClickable(enable);
    }

    /**
     * The Facebook SDK returns its login result through this legacy callback, so it is forwarded
     * to callbackManager; the super call matters because the activity's own implementation also
     * dispatches results for launchers registered with registerForActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers the three result launchers; it is called from onCreate so registration happens
     * before the activity starts.
     */
    private void declareActivitiesResult() {
        activityResultLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    // A cancelled picker or a missing result is ignored; nothing was disabled
                    // before launching, so the screen is already usable.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        enableAllButtons(false);
                        googleProgressBar.setVisibility(View.VISIBLE);
                        btnGoogleSignIn.setText(getString(R.string.signing_in));
                        // getResult(ApiException.class) rethrows the sign-in failure as
                        // ApiException, whose handler restores the Google button and re-enables
                        // the controls.
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                        try {
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            if (account != null)
                                firebaseAuthWithGoogle(account, false);
                        } catch (ApiException e) {
                            enableAllButtons(true);
                            btnGoogleSignIn.setText(getString(R.string.sign_in_with_google));
                            googleProgressBar.setVisibility(View.GONE);
                            Log.i("API_ERROR", e.toString());
                        }
                    }
                });

        // Completes the Facebook-to-Google linking started from the collision dialog in
        // handleFacebookAccessToken; a successful Google account is passed on with link set to
        // true.
        activityResultLauncherLink =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                            try {
                                GoogleSignInAccount account = task.getResult(ApiException.class);
                                if (account != null)
                                    firebaseAuthWithGoogle(account, true);
                            } catch (ApiException e) {
                                enableAllButtons(true);
                                Log.i("API_ERROR", e.toString());
                            }
                        }
                    } else {
                        LoginManager.getInstance().logOut();
                        if (GoogleSignIn.getLastSignedInAccount(LoginActivity.this) != null)
                            mGoogleSignInClient.signOut();
                        enableAllButtons(true);
                        fbLoginButton.setText(getString(R.string.sign_in_with_facebook));
                        fbProgressBar.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                    }
                });

        // One Tap can return a Google ID token or a saved password; only the ID token leads to a
        // Firebase sign-in.
        activityResultLauncherOneTap =
                registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                    // A result without data is ignored, leaving the screen as it was.
                    if (result.getData() != null) {
                        try {
                            SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(result.getData());
                            String idToken = credential.getGoogleIdToken();
                            credential.getId();
                            String password = credential.getPassword();
                            if (idToken != null) {
                                // Got an ID token from Google. Use it to authenticate
                                // with Firebase.
                                firebaseAuthWithGoogleOneTap(idToken);
                                Log.d(TAG, "Got ID token.");
                            } else if (password != null) {
                                // Got a saved password, which is not used for signing in here.
                                Log.d(TAG, "Got password.");
                            }
                        } catch (ApiException e) {
                            switch (e.getStatusCode()) {
                                // Stores false at once; since showOneTapUI stays true, onStop
                                // later writes true back, so this only affects re-prompts until
                                // the activity stops.
                                case CommonStatusCodes.CANCELED:
                                    Log.d(TAG, "One-tap dialog was closed.");
                                    saveOneTapUI(false);
                                    // Don't re-prompt the user. Let user click the default sign-in button.
                                    break;
                                // A network error stores nothing, so One Tap is tried again on the
                                // next fresh creation.
                                case CommonStatusCodes.NETWORK_ERROR:
                                    Log.d(TAG, "One-tap encountered a network error.");
                                    break;
                                default:
                                    Log.d(TAG, "Couldn't get credential from result."
                                            + e.getLocalizedMessage());
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Signs in to Firebase with a One Tap ID token; the null second argument means no Google
     * access token is supplied. On success the flow continues in signInUser.
     */
    private void firebaseAuthWithGoogleOneTap(String idToken) {
        btnGoogleSignIn.setText(getString(R.string.signing_in));
        googleProgressBar.setVisibility(View.VISIBLE);
        enableAllButtons(false);
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnSuccessListener(this, task -> {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithCredential:success");
                    // The user's e-mail is passed only so signInUser can show it in the "logged in
                    // as" toast.
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if(user != null)
                        signInUser(user.getEmail());
                }).addOnFailureListener(e -> {
                    // If sign in fails, display a message to the user.
                    if (GoogleSignIn.getLastSignedInAccount(LoginActivity.this) != null)
                        mGoogleSignInClient.signOut();
                    enableAllButtons(true);
                    fbLoginButton.setText(getString(R.string.sign_in_with_facebook));
                    fbProgressBar.setVisibility(View.GONE);
                    btnGoogleSignIn.setText(getString(R.string.sign_in_with_google));
                    googleProgressBar.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * With link false this is the normal Google sign-in; with link true the Google sign-in only
     * authenticates the existing account so fbCredential can be attached to it.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct, boolean link) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        if(!link) {
            btnGoogleSignIn.setText(getString(R.string.signing_in));
            googleProgressBar.setVisibility(View.VISIBLE);
        }
        enableAllButtons(false);
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnSuccessListener(this, task -> {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithCredential:success");
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if(user != null) {
                        // After a plain sign-in the flow ends in signInUser; when linking, the
                        // stored Facebook credential is attached to the Google-authenticated user
                        // instead.
                        if(!link)
                            signInUser(user.getEmail());
                        else if(fbCredential != null) {
                            // After a successful link the Facebook login is started again; its
                            // credential now belongs to this user, so handleFacebookAccessToken
                            // signs in normally and finishes through signInUser.
                            user.linkWithCredential(fbCredential)
                                    .addOnSuccessListener(authResult -> {
                                        Toast.makeText(this, R.string.acc_link_success, Toast.LENGTH_SHORT).show();
                                        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
                                    }).addOnFailureListener(e -> {
                                        LoginManager.getInstance().logOut();
                                        if (GoogleSignIn.getLastSignedInAccount(this) != null)
                                            mGoogleSignInClient.signOut();
                                        enableAllButtons(true);
                                        fbLoginButton.setText(getString(R.string.sign_in_with_facebook));
                                        fbProgressBar.setVisibility(View.GONE);
                                        Toast.makeText(this, getString(R.string.acc_link_fail), Toast.LENGTH_SHORT).show();
                                    });
                        }
                    }
                }).addOnFailureListener(e -> {
                    // Firebase rejected the Google credential: the Google session is dropped so
                    // the next attempt shows the account picker again.
                    if (GoogleSignIn.getLastSignedInAccount(LoginActivity.this) != null)
                        mGoogleSignInClient.signOut();
                    enableAllButtons(true);
                    fbLoginButton.setText(getString(R.string.sign_in_with_facebook));
                    fbProgressBar.setVisibility(View.GONE);
                    btnGoogleSignIn.setText(getString(R.string.sign_in_with_google));
                    googleProgressBar.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Turns a Facebook access token into a Firebase credential and signs in with it; the
     * credential is kept in fbCredential in case the e-mail already belongs to another sign-in
     * method.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken");
        fbLoginButton.setText(getString(R.string.signing_in));
        enableAllButtons(false);
        fbProgressBar.setVisibility(View.VISIBLE);
        fbCredential = FacebookAuthProvider.getCredential(token.getToken());
        FirebaseAuth.getInstance().signInWithCredential(fbCredential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.d(TAG, "signInWithCredential:success");
                        signInUser(fbEmail);
                    } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                        FirebaseAuthUserCollisionException e = (FirebaseAuthUserCollisionException) task.getException();
                        if(e.getErrorCode().equalsIgnoreCase("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL")) {
                            FirebaseAuth.getInstance().fetchSignInMethodsForEmail(fbEmail).addOnCompleteListener(t -> {
                                if (t.isSuccessful()) {
                                    // When the existing account uses Google, a dialog asks the
                                    // user to sign in with Google; OK starts the picker through
                                    // activityResultLauncherLink. Pressing OK dismisses rather
                                    // than cancels the dialog, so the controls stay disabled while
                                    // that flow runs.
                                    if (t.getResult().getSignInMethods() != null && t.getResult().getSignInMethods().contains("google.com")) {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                        builder.setCancelable(true);
                                        builder.setTitle(R.string.acc_link_req);
                                        builder.setMessage(getString(R.string.acc_link_req_prompt_1) + fbEmail + getString(R.string.acc_link_req_2));
                                        builder.setPositiveButton("OK", (dialog, which) -> {
                                            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                                            activityResultLauncherLink.launch(signInIntent);
                                        });
                                        builder.setIcon(R.drawable.ic_baseline_link_24);
                                        AlertDialog dialog = builder.create();
                                        // The dialog is shown only while the activity is alive.
                                        // Its cancel listener (back or outside touch, since it is
                                        // cancelable) restores the controls and logs out of
                                        // Facebook.
                                        if (!isFinishing())
                                            dialog.show();
                                        dialog.setOnCancelListener(dialogInterface -> {
                                            enableAllButtons(true);
                                            fbLoginButton.setText(getString(R.string.sign_in_with_facebook));
                                            LoginManager.getInstance().logOut();
                                            fbProgressBar.setVisibility(View.GONE);
                                        });
                                        Button pos_btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                        pos_btn.setTextColor(ContextCompat.getColor(this, R.color.black));
                                        // Returns from the lambda so the generic reset and error
                                        // toast at its end are skipped while the dialog is
                                        // pending.
                                        return;
                                    } else if (t.getResult().getSignInMethods() != null && t.getResult().getSignInMethods().contains("password")) {
                                        BottomSheetDialogLinkAccounts bottomSheetDialogLinkAccounts = new BottomSheetDialogLinkAccounts();
                                        bottomSheetDialogLinkAccounts.setEmail(fbEmail);
                                        bottomSheetDialogLinkAccounts.setCredentials(fbCredential);
                                        bottomSheetDialogLinkAccounts.show(getSupportFragmentManager(), "ModalBottomSheet");
                                        enableAllButtons(true);
                                        fbLoginButton.setText(getString(R.string.sign_in_with_facebook));
                                        fbProgressBar.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                                // Reached when the method lookup failed or listed neither
                                // google.com nor password: the attempt is abandoned with a
                                // Facebook logout and a generic error.
                                enableAllButtons(true);
                                fbLoginButton.setText(getString(R.string.sign_in_with_facebook));
                                LoginManager.getInstance().logOut();
                                fbProgressBar.setVisibility(View.GONE);
                                Toast.makeText(LoginActivity.this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                            });
                        }
                    } else {
                        // If sign in fails, display a message to the user.
                        Log.w(TAG, "signInWithCredential:failure", task.getException());
                        enableAllButtons(true);
                        fbLoginButton.setText(getString(R.string.sign_in_with_facebook));
                        LoginManager.getInstance().logOut();
                        fbProgressBar.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shared ending of the Google, One Tap and Facebook sign-ins. The email argument is only shown
     * in the toast, and KEEP_IN is always stored as true, so social sign-ins are never signed out
     * by checkStart on the next launch.
     */
    void signInUser(String email) {
        // Disables One Tap in memory and in storage before leaving, then fetches display_ads from
        // the server and stores it as DISPLAY_ADS when it arrives; missing data counts as true.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) { // Check for safety reasons
            showOneTapUI = false; // Won't show One Tap UI when redirecting
            saveOneTapUI(false);
            final boolean[] displayAds = {true};
            FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get(Source.SERVER)
                    .addOnSuccessListener(documentSnapshot -> {
                        if (documentSnapshot != null) {
                            Boolean hide = documentSnapshot.getBoolean("display_ads");
                            if (hide != null)
                                displayAds[0] = hide;
                            else
                                displayAds[0] = true;
                        } else
                            displayAds[0] = true;
                        saveDisplayAds(displayAds[0]);
                    }).addOnFailureListener(e -> displayAds[0] = true);
        }

        // Written whether or not a user was found above.
        SharedPreferences settingsFile = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor = settingsFile.edit();
        editor.putBoolean("KEEP_IN", true);
        editor.apply();

        // Same notification routing as in the e-mail flow; a finished branch makes the isFinishing
        // check below return.
        if (bundle != null && bundle.getString("tag") != null) { // The user entered the app form Push Notification
            try {
                if (Objects.requireNonNull(bundle.getString("tag")).equalsIgnoreCase("tips")) { // Open specific Activity
                    startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("TIPS", true));
                    Variables.hasFreeTipNotification = true;
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.logged_in_as) + " " + email, Toast.LENGTH_LONG).show();
                    finish(); // Sent to Main so no reason to allow back button to take us here.
                } else if (Objects.requireNonNull(bundle.getString("tag")).equalsIgnoreCase("vip_tips")) {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("VIP_TIPS", true));
                        Variables.hasVipTipNotification = true;
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.logged_in_as) + " " + email, Toast.LENGTH_LONG).show();
                        finish();
                    } else Log.i("FIREBASE_AUTH", "NOT_CONNECTED!");
                } else if (Objects.requireNonNull(bundle.getString("tag")).equalsIgnoreCase("live_tips")) {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("LIVE_TIPS", true));
                        Variables.hasLiveTipNotification = true;
                        this.getIntent().removeExtra("LIVE_TIPS");
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.logged_in_as) + " " + email, Toast.LENGTH_LONG).show();
                        finish();
                    } else Log.i("FIREBASE_AUTH", "NOT_CONNECTED!");
                }
            } catch (Exception e) {
                Log.i("NOTIF_ERROR", e.toString());
            }
        }
        if (isFinishing()) return;
        // Open Normally, storing the referrer first if the user was invited
        if(referrerUid != null && !referrerUid.isEmpty()) {
            Map<String, String> data= new HashMap<>();
            data.put("referrer", referrerUid);
            FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(data, SetOptions.merge())
                    .addOnCompleteListener(task -> {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.logged_in_as) + " " + email, Toast.LENGTH_LONG).show();
                        finish(); // Sent to Main so no reason to allow back button to take us here.
                    });
        } else {
            startActivity(new Intent(LoginActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.logged_in_as) + " " + email, Toast.LENGTH_LONG).show();
            finish(); // Sent to Main so no reason to allow back button to take us here.
        }
    }

    /**
     * A first back press closes the sign-in card with the slide-out animation, whose end listener
     * shows the options again; only a further press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (cardSignIn.getVisibility() == View.VISIBLE) {
            cardSignIn.setVisibility(View.GONE);
            cardSignIn.startAnimation(slide_out_anim);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs after onCreate and before onRestoreInstanceState, so after a rotation the restored
     * check box states replace the ones derived here.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Load Remember Me Toggle State
        LoadUserInfo loadUserInfo = new LoadUserInfo(LoginActivity.this);
        // Example: a stored e-mail "x" with an empty password checks Remember Me, since either
        // value being non-empty is enough; both empty, or either getter returning null, leaves it
        // unchecked.
        if (loadUserInfo.getEmail() != null && loadUserInfo.getPassword() != null) {
            if (loadUserInfo.getEmail().equalsIgnoreCase("") && loadUserInfo.getPassword().equalsIgnoreCase("")) { // Turn Remember Me OFF
                chkRememberMe.setChecked(false);
            } else if (!loadUserInfo.getEmail().equalsIgnoreCase("") || !loadUserInfo.getPassword().equalsIgnoreCase("")) { // Turn Remember Me ON
                chkRememberMe.setChecked(true);
            }
        } else { // Turn Remember Me OFF
            chkRememberMe.setChecked(false);
        }

        // Load Keep Me In Toggle State
        SharedPreferences settingsFile = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        // String.valueOf gives "true" or "false" and Gson parses it back into the same boolean, so
        // this equals the stored KEEP_IN, or false when absent.
        boolean expectToBeKeptIn = (new Gson()).fromJson(String.valueOf(settingsFile.getBoolean("KEEP_IN", false)), boolean.class); // User choice to keep him/her in or not when he/she launches the app again
        chkKeepMeIn.setChecked(expectToBeKeptIn);

        // Show the sign in form directly when both credentials were passed
        if (getIntent().hasExtra("USERNAME") && getIntent().hasExtra("PASSWORD")) {
            linearSignInOptions.setVisibility(View.GONE);
            linearTermsAndPriv.setVisibility(View.GONE);
            cardSignIn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When an existing instance is reused, getIntent and bundle are pointed at the new intent so a
     * later sign-in routes by its tag; onCreate's immediate routing does not run again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        bundle = intent.getExtras();
    }

    /**
     * Fills the fields from LoadUserInfo only on a fresh instance whose fields are both empty, for
     * example on returning after the user cleared them; a restored instance keeps its saved text.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!hasSavedInstance && email.getText().length() == 0 && password.getText().length() == 0) {
            // Pre-Load Data
            LoadUserInfo loadUserInfo = new LoadUserInfo(LoginActivity.this);
            email.setText(loadUserInfo.getEmail());
            password.setText(loadUserInfo.getPassword());
        }
    }

    /**
     * Stores true for the next creation unless this screen handed off to another activity and
     * cleared showOneTapUI.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(showOneTapUI)
            saveOneTapUI(true);
    }

    /**
     * chkRememberMe is null when onCreate returned early before setContentView, hence the check.
     * Stored credentials are wiped only when Remember Me is unchecked and nobody is signed in.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(showOneTapUI)
            saveOneTapUI(true);
        if (chkRememberMe != null) {
            // Check if user had requested to save account's details
            // and delete saved data if such a request wasn't made
            if (!chkRememberMe.isChecked() && FirebaseAuth.getInstance().getCurrentUser() == null) {
                SharedPreferences emailDatabase = getSharedPreferences("EMAIL", MODE_PRIVATE);
                SharedPreferences passDatabase = getSharedPreferences("PASSWORD", MODE_PRIVATE);
                emailDatabase.edit().clear().apply();
                passDatabase.edit().clear().apply();
            }
        }
    }

    // Check for availability of Google Play Services
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A user-resolvable problem shows the Play Services dialog
        // with request code 9000; any other problem shows a toast and finishes the activity. Every
        // caller skips its action on false.
        final GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int status = api.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(status)) {
                api.getErrorDialog(this, status, 9000).show();
            } else {
                Toast.makeText(this, R.string.not_supported_device, Toast.LENGTH_SHORT).show();
                finish();
            }
            return false;
        }
        return true;
    }

    // Handle Orientation Change
    @Override
    protected void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Save Entries (E-mail & Password)
        savedInstanceState.putString("E-mail", email.getText().toString());
        // The text, both visibility flags and the check box states go into the bundle;
        // "SignInOptions" stores the inverse of the card's visibility, so true means the option
        // buttons were showing.
        savedInstanceState.putString("Password", password.getText().toString());
        savedInstanceState.putBoolean("passVisible", passVisible);
        savedInstanceState.putBoolean("PassType", passType);
        savedInstanceState.putBoolean("RememberMe", chkRememberMe.isChecked());
        savedInstanceState.putBoolean("KeepIn", chkKeepMeIn.isChecked());
        savedInstanceState.putBoolean("SignInOptions", !(cardSignIn.getVisibility() == View.VISIBLE)); // The sign in card is open only when the sign in linear layout is set as gone

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Load Entries (E-mail & Password)
        email.setText(savedInstanceState.getString("E-mail", ""));
        password.setText(savedInstanceState.getString("Password", ""));
        // passVisible is restored here, while the matching input type was already applied in
        // onCreate from "PassType".
        passVisible = savedInstanceState.getBoolean("passVisible", false);

        // The separate option for sign in
        if(savedInstanceState.getBoolean("SignInOptions", true)) {
            // The default true means a bundle without the key restores the option buttons rather
            // than the card.
            cardSignIn.setVisibility(View.GONE);
            linearSignInOptions.setVisibility(View.VISIBLE);
            linearTermsAndPriv.setVisibility(View.VISIBLE);
        } else {
            linearSignInOptions.setVisibility(View.GONE);
            linearTermsAndPriv.setVisibility(View.GONE);
            cardSignIn.setVisibility(View.VISIBLE);
        }
        /*---------------------*/

        if (passVisible) // Retrieve passVisible state
            imgPassVisible.setImageResource(R.drawable.ic_visibility_black_24dp);

        // These overwrite the states onStart derived from the stored preferences, because
        // restoration runs after onStart.
        chkRememberMe.setChecked(savedInstanceState.getBoolean("RememberMe", false)); // Remember Me Toggle
        chkKeepMeIn.setChecked(savedInstanceState.getBoolean("KeepIn", false)); // Keep Me In Toggle

        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Runs before onCreate, so the stored LANGUAGE, "en-US" when absent, is passed to
        // MyContextWrapper.wrap before any resource is used.
        SharedPreferences settingsFile = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        String lang = settingsFile.getString("LANGUAGE", "en-US");
        super.attachBaseContext(MyContextWrapper.wrap(context, lang));
    }

    /**
     * Applies the stored language, lower-cased, to this activity's resources with the deprecated
     * updateConfiguration; it only changes the configuration and writes nothing.
     */
    private void loadLocale() { // onCreate() -> 1st time launch
        SharedPreferences settingsFile = getBaseContext().getSharedPreferences("SETTINGS", MODE_PRIVATE);
        String language = settingsFile.getString("LANGUAGE", "en-US"); // Default if no record exists

        // Change Locale Settings
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.setLocale(new Locale(language.toLowerCase()));
        resources.updateConfiguration(conf, dm);
    }

    private void setLocale(String language) { // After the user changes the language explicitly ->  Save user's choice
        // Change Locale Settings
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        // The language is applied first, and the result is checked afterwards to decide whether
        // the choice is stored.
        conf.setLocale(new Locale(language.toLowerCase()));
        resources.updateConfiguration(conf, dm);

        // Save user settings
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Created new settings only if that change is applied by the system
            if (getResources().getConfiguration().getLocales().get(0).getLanguage().equalsIgnoreCase(language)) {
                SharedPreferences settingsFile = getSharedPreferences("SETTINGS", MODE_PRIVATE);
                SharedPreferences.Editor editor = settingsFile.edit();
                editor.putString("LANGUAGE", language);
                editor.apply();
            } else { // It's an unsupported locale for this device
                Toast.makeText(getBaseContext(), getString(R.string.error_on_change_lang), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(language)) {
                SharedPreferences settingsFile = getSharedPreferences("SETTINGS", MODE_PRIVATE);
                SharedPreferences.Editor editor = settingsFile.edit();
                editor.putString("LANGUAGE", language);
                editor.apply();
            } else { // It's an unsupported locale for this device
                Toast.makeText(getBaseContext(), getString(R.string.error_on_change_lang), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stored as the string "true" or "false" rather than a boolean, so any reader of DISPLAY_ADS
     * must use getString.
     */
    private void saveDisplayAds(boolean display) {

        SharedPreferences settingsFile = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor = settingsFile.edit();
        editor.putString("DISPLAY_ADS", String.valueOf(display));
        editor.apply();
    }

    /**
     * Read through the application context, which opens the same SETTINGS file; returns
     * SYSTEM_DEFAULT when nothing was stored.
     */
    private String getNightModeState() {
        SharedPreferences settingsFile = this.getApplicationContext().getSharedPreferences("SETTINGS", MODE_PRIVATE);
        return settingsFile.getString("NIGHT_MODE", "SYSTEM_DEFAULT"); // Default if no record exists
    }

    /**
     * SHOW_ONE_TAP_UI is written here from onStop, onDestroy, the sign-up link, signInUser, the
     * SIGNED_OUT extra and a cancelled One Tap dialog.
     */
    private void saveOneTapUI(boolean status) {
        SharedPreferences settingsFile = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor = settingsFile.edit();
        editor.putBoolean("SHOW_ONE_TAP_UI", status);
        editor.apply();
    }

    /**
     * Returns true when the key was never written, so a first launch tries One Tap.
     */
    private boolean getOneTapUI() {
        SharedPreferences settingsFile = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        return settingsFile.getBoolean("SHOW_ONE_TAP_UI", true);
    }

    /**
     * Signs out only when EXIT equals "exit", which is its default when absent, and KEEP_IN is
     * false; with both keys absent the user is signed out, and any other EXIT value keeps the
     * session.
     */
    private void checkStart() {
        SharedPreferences settingsFile = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        String exitRequest = settingsFile.getString("EXIT", "exit");
        boolean expectToBeKeptIn = settingsFile.getBoolean("KEEP_IN", false); // User choice to keep him/her in or not when he/she launches the app again

        if (exitRequest != null) {
            if (exitRequest.equalsIgnoreCase("exit") && !expectToBeKeptIn) { // The session is not meant to be kept open
                FirebaseAuth.getInstance().signOut();
            }
        }
    }

}
