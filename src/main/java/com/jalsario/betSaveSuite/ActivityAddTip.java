/*
 * Lets an admin compose a betting tip and upload it to Firestore. onStart reads the shared
 * "betting_tips/tips" document to get the current season and the tip id counter. onCreate wires
 * the form and offers team and league names saved in SharedPreferences as autocomplete
 * suggestions. The add button checks the input, saves any new names, builds a BetTip and writes it
 * under the current season into a collection chosen by the VIP and live checkboxes. Uploading
 * waits on onStart's read, because the click handler refuses to write while currentSeason is still
 * null.
 */
package com.jalsario.betSaveSuite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One screen-sized form whose views are looked up once in onCreate and kept in fields, so that
 * enableAllViews and the click handler can reach them later.
 */
public class ActivityAddTip extends AppCompatActivity {

    private Button btnAddTip;
    private MaterialAutoCompleteTextView txtHome, txtAway, txtLeague;
    private EditText txtDateTime, txtTip, txtOdds, txtStake;
    private AppCompatCheckBox vip, bonusTip, euro2020, liveTip;
    private RadioButton soccer, basketball, volleyball, handball, tennis, americanFootball, iceHockey, baseball;
    /**
     * Season document id read from "current_season" in onStart. It stays null until that
     * asynchronous read succeeds, or for good if the field is absent, and while it is null every
     * upload attempt is refused.
     */
    private String currentSeason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place when the window and layout
        // are created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before setContentView, so the layout inflates with the
        // stored language already applied to the resources.
        loadLocale();
        setContentView(R.layout.activity_add_tip_no_ads);

        Toolbar toolbarTip = findViewById(R.id.infoToolbarTip);
        btnAddTip = findViewById(R.id.btnAddTip);
        txtHome = findViewById(R.id.txtHome);
        txtAway = findViewById(R.id.txtAway);
        txtLeague = findViewById(R.id.txtLeague);
        txtDateTime = findViewById(R.id.txtStartTime);
        txtTip = findViewById(R.id.txtTip);
        txtOdds = findViewById(R.id.txtOdds);
        txtStake = findViewById(R.id.txtStake);
        soccer = findViewById(R.id.radioSoccer);
        basketball = findViewById(R.id.radioBasketball);
        volleyball = findViewById(R.id.radioVolleyball);
        handball = findViewById(R.id.radioHandball);
        tennis = findViewById(R.id.radioTennis);
        americanFootball = findViewById(R.id.radioFootball);
        iceHockey = findViewById(R.id.radioIceHockey);
        baseball = findViewById(R.id.radioBaseball);
        vip = findViewById(R.id.checkVip);
        bonusTip = findViewById(R.id.checkBonusTip);
        euro2020 = findViewById(R.id.checkEuro2020);
        liveTip = findViewById(R.id.checkLive);

        toolbarTip.setNavigationIcon(R.drawable.ic_baseline_close_24);
        // Closing from the toolbar, the back button and every upload outcome all end with the same
        // fade-in / slide-down exit pair set right after finish().
        toolbarTip.setNavigationOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
        });

        // getTeams returns null when nothing has been saved yet, so the adapter is attached only
        // once at least one list exists. The home and away fields share one suggestion list.
        if (getTeams() != null){
            ArrayAdapter<String> adapter = new ArrayAdapter<>(ActivityAddTip.this, android.R.layout.simple_list_item_1, getTeams());
            txtHome.setAdapter(adapter);
            txtAway.setAdapter(adapter);
        }

        if (getLeagues() != null){
            ArrayAdapter<String> adapter = new ArrayAdapter<>(ActivityAddTip.this, android.R.layout.simple_list_item_1, getLeagues());
            txtLeague.setAdapter(adapter);
        }

        // Pre-fills the start time with the current moment as day/month/year and 24-hour
        // hours:minutes in the device locale. The field stays free text and is stored as typed.
        String currentDateTimeString = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
        txtDateTime.setText(currentDateTimeString);
        vip.setChecked(false);
        bonusTip.setChecked(false);

        // A long press only shows the tip id counter that onStart loaded, which makes it easy to
        // check the value before uploading.
        btnAddTip.setOnLongClickListener(v -> {
            Toast.makeText(ActivityAddTip.this, String.valueOf(MainActivity.tipIdCounter), Toast.LENGTH_SHORT).show();
            return true;
        });

        btnAddTip.setOnClickListener(v -> {
            // A signed-in user other than the admin account may not upload tips
            if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equalsIgnoreCase("ADMIN_UID_PLACEHOLDER")) {
                Toast.makeText(ActivityAddTip.this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                return;
            }
            // All inputs are disabled while the tip is checked and sent, to block a second tap.
            // Every early return below enables them again, while the Firestore paths finish the
            // activity instead. The checkboxes are not part of enableAllViews.
            enableAllViews(false);

            String home = txtHome.getText().toString().trim();
            String away = txtAway.getText().toString().trim();
            String league = txtLeague.getText().toString().trim();
            String dateTime = txtDateTime.getText().toString().trim();
            String tip = txtTip.getText().toString().trim();
            String odds = txtOdds.getText().toString().trim();
            String stake = txtStake.getText().toString().trim();
            boolean isVip = vip.isChecked();
            boolean isBonusTip = bonusTip.isChecked();
            boolean isEuro2020 = euro2020.isChecked();
            boolean isLiveTip = liveTip.isChecked();

            // All fields are required. The chained else-ifs put focus on the first empty one in
            // form order (home, away, league, time, tip, odds, stake), so with both away and odds
            // empty the cursor lands in away.
            if (home.isEmpty() || away.isEmpty() || league.isEmpty() || dateTime.isEmpty() || tip.isEmpty() || odds.isEmpty() || stake.isEmpty()) {
                if (home.isEmpty()) {
                    Toast.makeText(ActivityAddTip.this, getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    txtHome.requestFocus();
                }
                else if (away.isEmpty()) {
                    Toast.makeText(ActivityAddTip.this, getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    txtAway.requestFocus();
                }
                else if (league.isEmpty()) {
                    Toast.makeText(ActivityAddTip.this, getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    txtLeague.requestFocus();
                }
                else if (dateTime.isEmpty()) {
                    Toast.makeText(ActivityAddTip.this, getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    txtDateTime.requestFocus();
                }
                else if (tip.isEmpty()) {
                    Toast.makeText(ActivityAddTip.this, getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    txtTip.requestFocus();
                }
                else if (odds.isEmpty()) {
                    Toast.makeText(ActivityAddTip.this, getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    txtOdds.requestFocus();
                }
                else if (stake.isEmpty()) {
                    Toast.makeText(ActivityAddTip.this, getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    enableAllViews(true);
                    txtStake.requestFocus();
                }
                return;
            }

            // A sport must be picked, but no view here reports which radio is missing, so the
            // toast is the same generic fill-in message.
            if (!soccer.isChecked() && !basketball.isChecked() && !volleyball.isChecked() && !handball.isChecked() && !tennis.isChecked() && !americanFootball.isChecked() && !iceHockey.isChecked() && !baseball.isChecked()) {
                Toast.makeText(ActivityAddTip.this, getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                return;
            }

            String uid = FirebaseAuth.getInstance().getUid();
            // Turns the checked radio into the stored sport label by testing in a fixed order, for
            // example basketball becomes "BASKETBALL" and iceHockey becomes "HOCKEY". Thanks to
            // the check above the empty fallback is never reached.
            String sportType = soccer.isChecked() ? "SOCCER" :
                    basketball.isChecked() ? "BASKETBALL" :
                            volleyball.isChecked() ? "VOLLEYBALL" :
                                    handball.isChecked() ? "HANDBALL" :
                                            tennis.isChecked() ? "TENNIS" :
                                                    americanFootball.isChecked() ? "FOOTBALL" :
                                                            iceHockey.isChecked() ? "HOCKEY" :
                                                                   baseball.isChecked() ? "BASEBALL" : "";

            // The team list is copied so a fresh one is used even when nothing is stored. Example:
            // stored ["A"], home "A", away "B" leaves home alone and appends "B", which saves
            // ["A","B"]. Names are compared exactly, so "a" and "A" are stored as two entries.
            ArrayList<String> teams = getTeams() != null ? new ArrayList<>(getTeams()) : new ArrayList<>();
            if (home != null && away != null){
                if (!away.isEmpty()){
                    if (!teams.contains(home)){
                        teams.add(home);
                        saveTeams(teams);
                    }
                    if (!teams.contains(away)){
                        teams.add(away);
                        saveTeams(teams);
                    }
                }
            }

            // Same de-duplicating append as for teams, but for the league name, stored under the
            // "LEAGUES" key.
            ArrayList<String> leagues = getLeagues() != null ? new ArrayList<>(getLeagues()) : new ArrayList<>();
            if (league != null){
                if (!league.isEmpty() && !leagues.contains(league)){
                    leagues.add(league);
                    saveLeagues(leagues);
                }
            }

            // This runs only after the names have already been saved locally, so a press before
            // onStart's read lands still records new teams and leagues and then refuses the
            // upload.
            if (currentSeason == null) {
                Toast.makeText(ActivityAddTip.this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                enableAllViews(true);
                return;
            }

            // The tip id used for every document below comes from BetTip, and the same id is
            // written back as "tip_id_counter".
            BetTip betTip = new BetTip(home, away, league, tip, odds, stake, dateTime, sportType, isVip, isBonusTip, uid);

            // The counter is merged into the shared tips document so other fields there, such as
            // "current_season", keep their values. This write does not wait on or block the tip
            // write that follows.
            Map<String, Object> idCounterMap = new HashMap<>();
            idCounterMap.put("tip_id_counter", betTip.getTipId());
            FirebaseFirestore.getInstance().collection("betting_tips").document("tips").set(idCounterMap, SetOptions.merge())
                    .addOnSuccessListener(aVoid -> Log.i("TipIDCounter", MainActivity.idCounter + " UPDATED!"))
                    .addOnFailureListener(e -> Log.i("TipIDCounter", MainActivity.idCounter + " NOT UPDATED!"));

            // The collection is chosen from two flags. VIP without live goes to prematch_tips and
            // vip_tips. Live goes only to live_tips, whatever the VIP flag says. Anything else
            // goes to prematch_tips and tips. So VIP=true with live=true ends up in live_tips
            // only.
            if (isVip && !isLiveTip) {
                FirebaseFirestore.getInstance().collection("betting_tips")
                        .document("tips").collection("betting_seasons").document(currentSeason)
                        .collection("prematch_tips").document(String.valueOf(betTip.getTipId())).set(betTip)
                        .addOnSuccessListener(aVoid -> {
                            // The second copy is written only after the prematch write succeeds,
                            // and its own result is not checked. Then "all_settled" is set to
                            // false on the shared document.
                            FirebaseFirestore.getInstance().collection("betting_tips")
                                    .document("tips").collection("betting_seasons").document(currentSeason)
                                    .collection("vip_tips").document(String.valueOf(betTip.getTipId())).set(betTip);
                            // Setting "all_settled" to false through a merge marks the season as
                            // holding an unsettled tip without touching the counter or the season
                            // fields.
                            Map<String, Object> allSettledMap = new HashMap<>();
                            allSettledMap.put("all_settled", false);
                            FirebaseFirestore.getInstance().collection("betting_tips").document("tips").set(allSettledMap, SetOptions.merge());
                            Toast.makeText(getBaseContext(), R.string.tip_uploaded_successfully, Toast.LENGTH_LONG).show();
                            finish();
                            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
                        })
                        .addOnFailureListener(e -> {
                            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
                            finish();
                            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
                        });
            }
            else if (isLiveTip) {
                FirebaseFirestore.getInstance().collection("betting_tips")
                        .document("tips").collection("betting_seasons").document(currentSeason)
                        .collection("live_tips").document(String.valueOf(betTip.getTipId())).set(betTip)
                        .addOnSuccessListener(aVoid -> {
                            Map<String, Object> allSettledMap = new HashMap<>();
                            allSettledMap.put("all_settled", false);
                            FirebaseFirestore.getInstance().collection("betting_tips")
                                    .document("tips").set(allSettledMap, SetOptions.merge());
                            Toast.makeText(getBaseContext(), R.string.tip_uploaded_successfully, Toast.LENGTH_LONG).show();
                            finish();
                            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
                        })
                        .addOnFailureListener(e -> {
                            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
                            finish();
                            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
                        });
            }
            else {
                // A plain pre-match tip goes first to prematch_tips and, only once that succeeds,
                // to the season's "tips" collection.
                FirebaseFirestore.getInstance().collection("betting_tips")
                        .document("tips").collection("betting_seasons").document(currentSeason)
                        .collection("prematch_tips").document(String.valueOf(betTip.getTipId())).set(betTip)
                        .addOnSuccessListener(aVoid -> {
                            FirebaseFirestore.getInstance().collection("betting_tips")
                                    .document("tips").collection("betting_seasons").document(currentSeason)
                                    .collection("tips").document(String.valueOf(betTip.getTipId())).set(betTip);
                            Map<String, Object> allSettledMap = new HashMap<>();
                            allSettledMap.put("all_settled", false);
                            FirebaseFirestore.getInstance().collection("betting_tips")
                                    .document("tips").set(allSettledMap, SetOptions.merge());
                            Toast.makeText(getBaseContext(), R.string.tip_uploaded_successfully, Toast.LENGTH_LONG).show();
                            finish();
                            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
                        })
                        .addOnFailureListener(e -> {
                            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
                            finish();
                            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
                        });
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This fetch runs each time the activity starts. If the document lacks "current_season",
        // the getter returns null, and uploads stay blocked until a later start finds the field.
        FirebaseFirestore.getInstance().collection("betting_tips")
                .document("tips").get().addOnSuccessListener(documentSnapshot -> {
                    if (documentSnapshot != null) {
                        currentSeason = documentSnapshot.getString("current_season");
                    }
                    else {
                        Toast.makeText(ActivityAddTip.this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
                    }
        });
        // The same document is read a second time for the counter. A missing field becomes 0, so
        // the long-press toast shows 0 on a fresh database.
        FirebaseFirestore.getInstance().collection("betting_tips").document("tips").get().addOnSuccessListener(documentSnapshot -> {
            if (documentSnapshot != null) {
                Long temp = documentSnapshot.getLong("tip_id_counter");
                if (temp != null) {
                    MainActivity.tipIdCounter = temp;
                }
                else MainActivity.tipIdCounter = 0L;
            }
            else MainActivity.tipIdCounter = 0L;
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped with the stored language before resources are used, so strings
        // resolve in that language from the start. The default is "en-US" when no language has
        // been chosen.
        SharedPreferences prefs = newBase.getSharedPreferences("SETTINGS", 0);
        String language = prefs.getString("LANGUAGE", "en-US");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, language));
    }

    /**
     * Turns the button, the seven text fields and the eight sport radios on or off together. The
     * four checkboxes keep their state either way.
     */
    private void enableAllViews(boolean value) {
        btnAddTip.setEnabled(value);
        txtHome.setEnabled(value);
        txtAway.setEnabled(value);
        txtLeague.setEnabled(value);
        txtDateTime.setEnabled(value);
        txtTip.setEnabled(value);
        txtOdds.setEnabled(value);
        txtStake.setEnabled(value);
        soccer.setEnabled(value);
        basketball.setEnabled(value);
        volleyball.setEnabled(value);
        handball.setEnabled(value);
        tennis.setEnabled(value);
        americanFootball.setEnabled(value);
        iceHockey.setEnabled(value);
        baseball.setEnabled(value);
    }

    /**
     * Back leaves the screen with the same animation pair as the toolbar close, without anything
     * being saved.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
    }

    /**
     * Saves the whole list as one JSON array string under "LEAGUES" in the "SETTINGS" preferences,
     * replacing the previous value. apply() writes to disk in the background.
     */
    private void saveLeagues(ArrayList<String> leagues) {
        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(leagues);
        editor.putString("LEAGUES", json);
        editor.apply();
    }

    /**
     * Returns null when "LEAGUES" has never been saved, since Gson turns a null string into a null
     * result. Callers check for null before building adapters or lists.
     */
    private ArrayList<String> getLeagues() {
        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        Gson gson = new Gson();
        String json = settings.getString("LEAGUES", null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    private void saveTeams(ArrayList<String> teams) {
        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(teams);
        editor.putString("TEAMS", json);
        editor.apply();
    }

    /**
     * Reverses saveTeams: it parses the "TEAMS" JSON array back into a list, or returns null when
     * nothing is stored.
     */
    private ArrayList<String> getTeams() {
        SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        Gson gson = new Gson();
        String json = settings.getString("TEAMS", null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Applies the stored language to the base context's resources after attachBaseContext has
     * already wrapped the context.
     */
    private void loadLocale() {
        SharedPreferences prefs = getSharedPreferences("SETTINGS", 0);
        String language = prefs.getString("LANGUAGE", "en-US");
        android.content.res.Resources res = getBaseContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        // The whole stored string is passed to Locale as the language, so the default "en-US" is
        // used as given and is not split into language and country.
        conf.setLocale(new Locale(language));
        res.updateConfiguration(conf, dm);
    }
}
