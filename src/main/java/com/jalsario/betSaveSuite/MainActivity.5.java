package com.jalsario.betSaveSuite;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private BottomSheetBehavior<View> behavior;

    /**
     * Static, so the value is shared by every instance of this activity and outlives a single one.
     */
    public static boolean isAdmin = false;

    public static boolean displayAds = true;

    private TextView toolbarTitle,tvBetsToolbarTitle;

    private FloatingActionButton fabAddBet;
    private ImageView imgToolbarInfo;

    private BottomNavigationView bottomNavigationView;

    private LinearLayout linearOnline;
    private ImageView imgToolbarChatOnline;
    private Toolbar betsOnlyToolbar;
    private Menu optionsMenu;
    private Toolbar toolbar;
    private Animation onlineUsersAnim;

    private BadgeDrawable tipsBadge;
    private BadgeDrawable chatBadge;

    void setupActionBar(String stringTitle,boolean showActionBar) {
        // Read before any change so that title animations below run only when the title actually
        // changes.
        final String currentTitle = toolbarTitle.getText().toString();

        if (showActionBar) {
            // While the title still reads "MAIN_FRAGMENT", a request to show the action bar does
            // nothing at all, so the first switch back to the bets view is skipped.
            if (!currentTitle.equalsIgnoreCase("MAIN_FRAGMENT")) {
                toolbarTitle.setVisibility(View.GONE);

                if (imgToolbarInfo.getVisibility() == View.VISIBLE) {
                    imgToolbarInfo.setVisibility(View.GONE);
                }
                if (linearOnline.getVisibility() == View.VISIBLE) {
                    // INVISIBLE rather than GONE keeps the online indicator's space in the layout,
                    // so the title does not shift.
                    linearOnline.setVisibility(View.INVISIBLE);
                }
                if (tvBetsToolbarTitle != null) {
                    tvBetsToolbarTitle.setText(getString(R.string.bet_keeper));
                }

                // The toolbar swap runs after the current call returns, on the looper of the
                // calling thread, so the title text set inside it is not seen by the currentTitle
                // check.
                new Handler().post(() -> {
                    if (betsOnlyToolbar != null) {
                        betsOnlyToolbar.setVisibility(View.VISIBLE);
                        betsOnlyToolbar.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_left));
                    }
                    if (toolbar != null) {
                        toolbar.setVisibility(View.VISIBLE);
                        toolbar.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_left));
                        toolbarTitle.setText(stringTitle);
                        toolbar.getChildAt(0).findViewById(R.id.periodSpinner).setVisibility(View.VISIBLE);

                        if (optionsMenu != null) {
                            optionsMenu.findItem(R.id.main_menu).setVisible(true);
                            optionsMenu.findItem(R.id.menu_date).setVisible(true);
                            optionsMenu.findItem(R.id.menu_filter).setVisible(true);
                            optionsMenu.findItem(R.id.menu_period).setVisible(true);
                            optionsMenu.findItem(R.id.menu_clear_all).setVisible(true);
                        }
                    }
                });
            }
        }
        else {
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.main_menu).setVisible(false);
                optionsMenu.findItem(R.id.menu_date).setVisible(false);
                optionsMenu.findItem(R.id.menu_filter).setVisible(false);
                optionsMenu.findItem(R.id.menu_period).setVisible(false);
                optionsMenu.findItem(R.id.menu_clear_all).setVisible(false);
            }

            toolbar.getChildAt(0).findViewById(R.id.periodSpinner).setVisibility(View.GONE);

            toolbarTitle.setText(stringTitle);
            toolbarTitle.setVisibility(View.VISIBLE);


            // Tips, VIP, tools and more pages hide the main toolbar entirely; every other page
            // keeps it visible.
            if (stringTitle.equalsIgnoreCase(getString(R.string.betting_tips))|| stringTitle.equalsIgnoreCase(getString(R.string.vip)) ||
                    stringTitle.equalsIgnoreCase(getString(R.string.betting_tools)) || stringTitle.equalsIgnoreCase(getString(R.string.more))){

                new Handler().post(() -> {
                    if(toolbar!= null) {
                        if (betsOnlyToolbar != null && betsOnlyToolbar.getVisibility() == View.VISIBLE) {
                            betsOnlyToolbar.setVisibility(View.GONE);
                            betsOnlyToolbar.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out_right));
                        }
                        toolbar.setVisibility(View.GONE);
                        toolbar.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out_right));
                    }
                });

                if (!currentTitle.equalsIgnoreCase(stringTitle)) {
                    toolbarTitle.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_right));
                }
            }
            else {
                new Handler().post(() -> {
                    if(betsOnlyToolbar!= null && betsOnlyToolbar.getVisibility() == View.VISIBLE) {
                        betsOnlyToolbar.setVisibility(View.GONE);
                        betsOnlyToolbar.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out_right));
                    }
                    if(toolbar != null) {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                });

                if (!currentTitle.equalsIgnoreCase(stringTitle)) {
                    // The chat title slides in from the right and all other titles from the left,
                    // and only when the title changed.
                    if (stringTitle.equalsIgnoreCase(getString(R.string.betting_chat))) {
                        toolbarTitle.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_right));
                    }
                    else {
                        toolbarTitle.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_left));
                    }
                }
            }

            // Calculator, settings and remove-ads pages turn the info icon into a back arrow and
            // always hide the online indicator.
            if (stringTitle.equalsIgnoreCase(getString(R.string.kelly_criterion)) ||
                    stringTitle.equalsIgnoreCase(getString(R.string.poisson_distribution)) ||
                    stringTitle.equalsIgnoreCase(getString(R.string.odds_calculator)) ||
                    stringTitle.equalsIgnoreCase(getString(R.string.trixie_bet_calc)) ||
                    stringTitle.equalsIgnoreCase(getString(R.string.rake_calculator)) ||
                    stringTitle.equalsIgnoreCase(getString(R.string.sure_bet_calculator)) ||
                    stringTitle.equalsIgnoreCase(getString(R.string.settings)) ||
                    stringTitle.equalsIgnoreCase(getString(R.string.remove_ads))) {

                new Handler().post(() -> {
                    if(betsOnlyToolbar!= null && betsOnlyToolbar.getVisibility() == View.VISIBLE) {
                        betsOnlyToolbar.setVisibility(View.GONE);
                        betsOnlyToolbar.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out_right));
                    }
                });

                imgToolbarInfo.setImageResource(R.drawable.ic_baseline_arrow_back_24);

                linearOnline.setVisibility(View.INVISIBLE);
                imgToolbarInfo.setVisibility(View.VISIBLE);
                imgToolbarInfo.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_left));
            }
            else if (stringTitle.equalsIgnoreCase(getString(R.string.betting_chat))) {
                new Handler().post(() -> {
                    if(betsOnlyToolbar!= null && betsOnlyToolbar.getVisibility() == View.VISIBLE) {
                        betsOnlyToolbar.setVisibility(View.GONE);
                        betsOnlyToolbar.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out_right));
                    }
                });

                // The chat icon and online indicator are set and animated only on entering chat,
                // not when chat is shown again with the same title.
                if (!currentTitle.equalsIgnoreCase(stringTitle)) {
                    imgToolbarInfo.setImageResource(R.drawable.ic_baseline_info_24_chat);

                    imgToolbarInfo.setVisibility(View.VISIBLE);
                    imgToolbarInfo.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_right));

                    linearOnline.setVisibility(View.VISIBLE);
                    linearOnline.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_right));

                    if (imgToolbarChatOnline != null && onlineUsersAnim != null) {
                        imgToolbarChatOnline.startAnimation(onlineUsersAnim);
                    }
                }
            }
            else {
                new Handler().post(() -> {
                    if(betsOnlyToolbar!= null && betsOnlyToolbar.getVisibility() == View.VISIBLE) {
                        betsOnlyToolbar.setVisibility(View.GONE);
                        betsOnlyToolbar.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out_right));
                    }
                });

                // Any page not matched above shows neither the info icon nor the online indicator.
                imgToolbarInfo.setVisibility(View.GONE);
                linearOnline.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    void showcaseTutorial(){
        // The sequence runs only while ENABLE_SHOWCASE_TUTORIAL is true, which is also the default
        // before anything has been saved.
        if (getTutorialStatus(MainActivity.this)) {

            // Targets are found inside the bottom navigation's first child by menu item id, so the
            // menu must be laid out before this runs.
            new TapTargetSequence(MainActivity.this)
                    .targets(
                            TapTarget.forView(bottomNavigationView.getChildAt(0).findViewById(R.id.menu_tips), getString(R.string.tutorial_betting_tips), getString(R.string.tutorial_bet_tips))
                                    .dimColor(R.color.dim_color)
                                    .titleTextColor(R.color.light_font)
                                    .descriptionTextColor(R.color.light_font)
                                    .drawShadow(true)
                                    .titleTextSize(16)
                                    .descriptionTextSize(14)
                                    .transparentTarget(true),
                            TapTarget.forView(bottomNavigationView.getChildAt(0).findViewById(R.id.menu_tools), getString(R.string.tutorial_bet_tools), getString(R.string.tutorial_bet_tools_body))
                                    .dimColor(R.color.dim_color)
                                    .titleTextColor(R.color.light_font)
                                    .descriptionTextColor(R.color.light_font)
                                    .drawShadow(true)
                                    .titleTextSize(16)
                                    .descriptionTextSize(14)
                                    .transparentTarget(true),


                            TapTarget.forView(bottomNavigationView.getChildAt(0).findViewById(R.id.menu_chat), getString(R.string.betting_chat_tutorial), getString(R.string.chat_with_others))
                                    .dimColor(R.color.dim_color)
                                    .titleTextColor(R.color.light_font)
                                    .descriptionTextColor(R.color.light_font)
                                    .drawShadow(true)
                                    .titleTextSize(16)
                                    .descriptionTextSize(14)
                                    .transparentTarget(true))

                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            // Clearing the flag here is what keeps the tutorial from showing on
                            // later launches.
                            saveTutorialStatus(false, MainActivity.this);

                            // The settings switch is updated only if that fragment is currently
                            // attached under this tag; otherwise it reads the saved flag itself.
                            SettingsFragment settingsFragment = (SettingsFragment) MainActivity.this.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
                            if (settingsFragment != null) {
                                settingsFragment.setTutorialSwitch(false);
                            }
                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                        }

                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {
                        }
                    })
                    .continueOnCancel(true)
                    .start();
        }
    }

    private void saveTutorialStatus(boolean enableTutorial, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("ENABLE_SHOWCASE_TUTORIAL", enableTutorial);
        // apply() writes asynchronously; a read straight after still sees the new value from the
        // in-memory copy.
        editor.apply();
    }

    public void removeKeepUserIn(){
        SharedPreferences mPrefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        // gson.toJson(false) gives the text "false", which parseBoolean turns back into false, so
        // KEEP_IN always ends up false.
        String json = gson.toJson(false);
        prefsEditor.putBoolean("KEEP_IN", Boolean.parseBoolean(json));
        prefsEditor.apply();
    }

    public void showFab(boolean showFab){
        // While the bottom sheet is expanded the button is left exactly as it is, whatever is
        // requested.
        if(behavior.getState() != BottomSheetBehavior.STATE_EXPANDED){
            if (!showFab){
                // Checking isShown first avoids restarting the hide or show animation on a button
                // already in that state.
                if(fabAddBet.isShown()){
                    fabAddBet.hide();
                }
            }
            else{
                if(!fabAddBet.isShown()) {
                    fabAddBet.show();
                }
            }
        }
    }

    public boolean fabState(){
        return fabAddBet.isShown();
    }

    public void removeTipsBadge(){
        if(tipsBadge != null && tipsBadge.isVisible()){
            tipsBadge.setVisible(false);
        }
    }

    public void changeChatBadge(boolean removeBadge){
        if(chatBadge != null){
            // The argument is passed straight through as visibility, so true shows the badge and
            // false hides it.
            chatBadge.setVisible(removeBadge);
        }
    }

    private boolean getTutorialStatus(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("SETTINGS", MODE_PRIVATE);

        // Defaults to true, so a fresh install shows the tutorial.
        return sharedPreferences.getBoolean("ENABLE_SHOWCASE_TUTORIAL",true);
    }

    private void newBet(){
        Intent activityAddBet = new Intent(MainActivity.this, ActivityAddBet.class);
        // The add-bet screen gets the current ad setting at launch and does not see later changes.
        activityAddBet.putExtra("DISPLAY_ADS",displayAds);
        activityAddBet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Needs activityResultNewBet to be non-null here; the result comes back through that
        // launcher.
        activityResultNewBet.launch(activityAddBet);
        // Called right after launching so the slide-down and fade pair applies to this transition.
        overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
    }

    private ActivityResultLauncher<Intent> activityResultNewBet;
}
