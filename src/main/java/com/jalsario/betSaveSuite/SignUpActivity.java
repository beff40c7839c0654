/*
 * Runs the e-mail sign-up screen. It checks the typed address and password, asks Firebase
 * Authentication whether the address already has sign-in methods, creates the account and requests
 * a verification e-mail. It can also record a referrer uid in the Firestore users collection, then
 * opens LoginActivity with the credentials. The passVisible and passType flags track whether the
 * password is shown, and they survive recreation through the saved-state bundle. Controls are
 * locked while a request runs and unlocked on the failure paths the callbacks handle. The UI
 * language comes from the LANGUAGE entry of the SETTINGS preferences, applied both when the base
 * context is attached and in onCreate.
 */
package com.jalsario.betSaveSuite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpActivity extends AppCompatActivity {

    private EditText email, password;
    private Button btnSignUp;
    private ImageView imgPassVisible;
    private TextView tvSignIn;
    private FirebaseAuth mFirebaseAuth;
    /**
     * True while the password is shown in clear text; the toggle and the sign-up click both read
     * it.
     */
    private boolean passVisible = false;
    /**
     * Mirrors passVisible but is the flag stored under PassType and read in onCreate to pick the
     * first input type; passVisible itself is only restored later, in onRestoreInstanceState.
     */
    private boolean passType;
    private ProgressBar progressBar;
    /**
     * Filled from the REFERRER intent extra only after an account has been created successfully.
     */
    private String referrerUid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and before any layout is inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // Applies the saved language to the base resources before setContentView, so the inflated
        // layout's strings use it.
        loadLocale();

        // On a fresh start there is no bundle, so the password begins hidden.
        if(savedInstanceState != null){

            passType = savedInstanceState.getBoolean("PassType", false);
        }
        else passType = false;

        setContentView(R.layout.activity_sign_up);
        mFirebaseAuth = FirebaseAuth.getInstance();

        email = findViewById(R.id.emailSignUp);
        password = findViewById(R.id.passwordSignUp);
        btnSignUp = findViewById(R.id.btnSignUp);
        tvSignIn = findViewById(R.id.tvSignIn);
        imgPassVisible = findViewById(R.id.imgSignUpPassVisible);
        progressBar= findViewById(R.id.pbSignUp);

        // Picks hidden or visible password input from the restored flag; TYPE_CLASS_TEXT is
        // combined only with the hidden variation.
        if(!passType)
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        else
            password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // The icon always starts in the hidden state; onRestoreInstanceState switches it when
        // passVisible comes back true.
        imgPassVisible.setImageResource(R.drawable.ic_visibility_off_black_24dp);
        imgPassVisible.setOnClickListener(v -> {

            // Each tap flips between shown and hidden and keeps passVisible and passType equal.
            if(!passVisible){

                password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                imgPassVisible.setImageResource(R.drawable.ic_visibility_black_24dp);
                // Puts the cursor back at the end of the text after the input type changes.
                password.setSelection(password.getText().length());
                passVisible = true;
                passType = true;
            }
            else {
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                imgPassVisible.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                password.setSelection(password.getText().length());
                passVisible = false;
                passType = false;
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The eye icon shows only while the field holds at least one character; typing one
                // letter makes it visible, and deleting that letter hides it again.
                if(password.getText().toString().length() > 0)
                    imgPassVisible.setVisibility(View.VISIBLE);
                else imgPassVisible.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSignUp.setOnClickListener(v -> {

            // Hides the password again before submitting, so the field stays in hidden mode while
            // the request runs.
            if(passVisible){

                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                imgPassVisible.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                passVisible = false;
                passType = false;
            }

            // Locks input so a second tap cannot start a parallel sign-up; the early exits below
            // call enableAllButtons to undo this.
            disableAllButtons();

            // This trimmed value feeds every check, account creation and the extras
            // handed to LoginActivity.
            String emailID = email.getText().toString().trim();
            // The password is not trimmed, so leading or trailing spaces count as part of it.
            String pass = password.getText().toString();

            // An empty address is reported before the password is checked, so only one error shows
            // at a time.
            if (emailID.isEmpty()) {
                enableAllButtons();
                email.setError(getResources().getString(R.string.enter_email_prompt));
                email.requestFocus();
            }
            else if (pass.isEmpty()) {
                enableAllButtons();
                password.setError(getResources().getString(R.string.specify_password_prompt));
                password.requestFocus();
            }
            else
            {
                try {

                    // Only an address that matches the format reaches the network; see
                    // isEmailValid for the accepted shape.
                    if(isEmailValid(emailID)) {

                        btnSignUp.setText(R.string.signing_up);
                        progressBar.setVisibility(View.VISIBLE);

                        // Asks Firebase which sign-in methods exist for the address, so that an
                        // address already registered is refused before any account is created.
                        mFirebaseAuth.fetchSignInMethodsForEmail(emailID)
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) {
                                        // A null result, a null method list or an empty list all
                                        // count as a new address; a list holding the password
                                        // method means the address is taken.
                                        boolean isNewUser = task.getResult() == null || task.getResult().getSignInMethods() == null || task.getResult().getSignInMethods().isEmpty();
                                        if (!isNewUser) {

                                            enableAllButtons();
                                            btnSignUp.setText(R.string.sign_up);
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(this, (getResources().getString(R.string.email_already_in_use)), Toast.LENGTH_SHORT).show();
                                            email.requestFocus();

                                        } else {

                                            // The listener is not bound to the activity, so it
                                            // still runs if the activity stops.
                                            mFirebaseAuth.createUserWithEmailAndPassword(emailID, pass)
                                                    .addOnCompleteListener(task1 -> {
                                                        // Creation failed, so the form is unlocked for
                                                        // another attempt.
                                                        if (!task1.isSuccessful()) {

                                                            enableAllButtons();
                                                            btnSignUp.setText(R.string.sign_up);
                                                            Toast.makeText(SignUpActivity.this, (getResources().getString(R.string.sign_up_unsuccessful)), Toast.LENGTH_SHORT).show();
                                                            progressBar.setVisibility(View.GONE);

                                                        }
                                                        else {

                                                            // The verification request starts only when a
                                                            // signed-in user is present; the referrer and
                                                            // navigation steps below do not wait for its result.
                                                            if((mFirebaseAuth.getCurrentUser() != null)){


                                                                FirebaseUser mFirebaseUser = mFirebaseAuth.getCurrentUser();
                                                                mFirebaseUser.sendEmailVerification()
                                                                        .addOnCompleteListener(task2 -> {
                                                                            if(task2.isSuccessful())
                                                                                Toast.makeText(SignUpActivity.this,(getResources().getString(R.string.account_created) + " " + emailID + " " + getResources().getString(R.string.instructions_to_complete_reg)), Toast.LENGTH_LONG).show();
                                                                            else{
                                                                                // A failed verification send unlocks the controls,
                                                                                // but navigation to LoginActivity goes ahead on its
                                                                                // own path either way.
                                                                                enableAllButtons();
                                                                                Toast.makeText(SignUpActivity.this,(getResources().getString(R.string.error_send_verification)), Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        });
                                                            }

                                                            // A non-empty REFERRER extra leads to a Firestore
                                                            // write before navigation; otherwise navigation
                                                            // happens at once.
                                                            referrerUid = getIntent().getStringExtra("REFERRER");

                                                            if (referrerUid != null && !referrerUid.isEmpty()) {

                                                                Map<String, Object> userData = new HashMap<>();
                                                                userData.put("referrer", referrerUid);

                                                                FirebaseFirestore db2 = FirebaseFirestore.getInstance();
                                                                // Merges only the referrer field into the users
                                                                // document keyed by the new user's uid, so other
                                                                // fields of that document stay in place.
                                                                db2.collection("users")
                                                                        .document(mFirebaseAuth.getCurrentUser().getUid())
                                                                        .set(userData, SetOptions.merge())
                                                                        .addOnCompleteListener(task2 -> {

                                                                            // The new instance is not kept, so whatever
                                                                            // SaveUserInfo does happens in its constructor.
                                                                            new SaveUserInfo(SignUpActivity.this, emailID, pass);

                                                                            // CLEAR_TOP removes the activities above an existing
                                                                            // LoginActivity in the task, and finish() closes
                                                                            // this screen; the extras pass the address and
                                                                            // password on.
                                                                            startActivity(new Intent(SignUpActivity.this, LoginActivity.class)
                                                                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                                    .putExtra("USERNAME", emailID)
                                                                                    .putExtra("PASSWORD", pass));
                                                                            overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
                                                                            progressBar.setVisibility(View.GONE);
                                                                            finish();
                                                                        });
                                                            }

                                                            else {

                                                                // Same finishing steps as the referrer branch, run
                                                                // without the Firestore write.
                                                                new SaveUserInfo(SignUpActivity.this, emailID, pass);

                                                                startActivity(new Intent(SignUpActivity.this, LoginActivity.class)
                                                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                                        .putExtra("USERNAME", emailID)
                                                                        .putExtra("PASSWORD", pass));
                                                                overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
                                                                progressBar.setVisibility(View.GONE);
                                                                finish();

                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                    else {

                                        // The lookup itself failed, so nothing was created and the
                                        // form is unlocked.
                                        enableAllButtons();
                                        btnSignUp.setText(R.string.sign_up);
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(SignUpActivity.this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                                        email.requestFocus();
                                    }
                                });
                    }
                    else {

                        // The format was rejected locally; no Firebase call has been made.
                        enableAllButtons();
                        btnSignUp.setText(R.string.sign_up);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SignUpActivity.this, (getResources().getString(R.string.not_valid_email_format)), Toast.LENGTH_SHORT).show();
                        email.requestFocus();
                    }

                }
                catch (Exception e){
                    // Exceptions thrown while the checks and requests are being started are
                    // reported with a generic message.
                    Toast.makeText(SignUpActivity.this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Going back to sign-in carries SIGN_UP=RETURN instead of the credentials sent after a
        // successful sign-up.
        tvSignIn.setOnClickListener(v -> {

            startActivity(new Intent(SignUpActivity.this, LoginActivity.class)
                    .putExtra("SIGN_UP", "RETURN")
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
            finish();
        });
    }

    /**
     * The EditTexts are disabled, while the image and text views only lose clickability;
     * enableAllButtons reverses these same five changes.
     */
    private void disableAllButtons(){

        email.setEnabled(false);
        password.setEnabled(false);
        imgPassVisible.setClickable(false);
        btnSignUp.setClickable(false);
        tvSignIn.setClickable(false);
    }

    private void enableAllButtons(){

        email.setEnabled(true);
        password.setEnabled(true);
        imgPassVisible.setClickable(true);
        btnSignUp.setClickable(true);
        tvSignIn.setClickable(true);
    }

    private boolean isEmailValid(String email) {
        String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Back behaves like the sign-in link, with the same extra, flag and animation.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(SignUpActivity.this, LoginActivity.class)
                .putExtra("SIGN_UP","RETURN")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.slide_in_down,R.anim.fade_out_anim);
        finish();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        // Key names are case sensitive and must match the reads: PassType in onCreate, the other
        // three in onRestoreInstanceState.
        outState.putString("E-mail", email.getText().toString());
        outState.putString("Password",password.getText().toString());
        outState.putBoolean("passVisible", passVisible);
        outState.putBoolean("PassType", passType);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Reads the language before the activity's resources exist and hands it with the base
        // context to MyContextWrapper.wrap; the default here is en.
        SharedPreferences preferences = newBase.getSharedPreferences("SETTINGS", MODE_PRIVATE);
        String lang = preferences.getString("LANGUAGE", "en");

        super.attachBaseContext(MyContextWrapper.wrap(newBase, lang));
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {

        // Runs after onCreate, so the views found there already exist; restoring the text also
        // fires the watcher, which shows the eye icon when the password is non-empty.
        email.setText(savedInstanceState.getString("E-mail",""));
        password.setText(savedInstanceState.getString("Password",""));
        passVisible = savedInstanceState.getBoolean("passVisible", false);

        // Only the icon is updated here; the input type was already chosen in onCreate from
        // PassType.
        if(passVisible)
            imgPassVisible.setImageResource(R.drawable.ic_visibility_black_24dp);

        super.onRestoreInstanceState(savedInstanceState);
    }

    private void loadLocale(){

        // Same preference file and key as attachBaseContext, but the default is en-US when nothing
        // is stored.
        String langPref = "LANGUAGE";
        SharedPreferences prefs = getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE);
        String language = prefs.getString(langPref, "en-US");
        Resources resources = getBaseContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        android.content.res.Configuration config = resources.getConfiguration();
        // Updates the base context's resource configuration in place with a locale built from the
        // stored string.
        config.setLocale(new Locale(language));
        resources.updateConfiguration(config, displayMetrics);
    }
}
