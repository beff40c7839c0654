package com.jalsario.betSaveSuite;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * These statics are shared by every instance. bettingPeriod also forms part of the photo
     * storage path.
     */
    public static long bettingPeriod;
    public static boolean displayAds = true;

    private DocumentReference currentUserRef;
    private ArrayList<String> bettingPeriods;
    private String startDate, endDate;
    private boolean checkWonState, checkLostState, checkLiveState, checkPreMatchState, checkSingleState,
            checkDoubleState, checkParlayState, checkDateRangeState, betAdded = false

    // Set while a Fragment is loading and the bottom menu is disabled
            , fragmentLoading = false;

    private int navSelected = 0;
    private String userID;

    private BottomNavigationView bottomNavigationView;

    private AppCompatSpinner periodSpinner;

    private Toolbar toolbar;

    private BillingClient billingClient;

    private Menu optionsMenu;
    private FloatingActionButton fabAddBet;

    // Declare listeners
    private betFilter filterListener;
    private dateRangeBets dateRangeBetsListener;
    private removeBets removeListener;
    private uploading uploadingListener;

    /**
     * Each listener type holds a single listener. Calling a setter replaces the one before it.
     */
    public interface uploading{
        void isUploading(boolean uploadingDone, String betId);
    }

    public interface removeBets{
        void removeAllBets(Boolean removeAll);
    }

    public interface betFilter{
        void filter(String filterType, Boolean value);
    }

    public interface dateRangeBets{
        void dateRangeFilter(ArrayList<Bet> date);
    }

    /* Show the existing Settings Fragment if there is one, otherwise add a new one,
     * and hide or remove the other Fragments */

    public void openSettingsFragment() {

        // Reset the flag for showing the Settings Fragment
        saveFragmentSettingsState(this, false);

        VipTipsFragment vipTipsFragment = (VipTipsFragment) getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
        BetsMainFragment myBetsFragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        TipsMainFragment tipsFragment = (TipsMainFragment) getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
        SettingsFragment sFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        OddsCalcFragment oddsFragment = (OddsCalcFragment) getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
        RakeCalcFragment rakeFragment = (RakeCalcFragment) getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
        TrixieFragment trixieFragment = (TrixieFragment) getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
        SureBetCalcFragment sureBetFragment = (SureBetCalcFragment) getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
        KellyFragment kellyFragment = (KellyFragment) getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
        ToolsFragment toolsFragment = (ToolsFragment) getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
        PoissonFragment poissonFragment = (PoissonFragment) getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
        MoreFragment moreFragment = (MoreFragment) getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
        RemoveAdsFragment removeAdsFragment = (RemoveAdsFragment) getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_FRAGMENT");
        ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

        // Settings is reused when it already exists. Each commit below is asynchronous, so
        // findFragmentByTag will not see a newly added Settings Fragment until the transaction
        // runs.
        if (sFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_left,
                            R.anim.slide_in_right).show(sFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_left,
                            R.anim.slide_in_right)
                    .add(R.id.fragment_container, new SettingsFragment(), "SETTINGS_FRAGMENT").commit();
        }
        // VIP, Tools, Tips, More and Chat are only hidden and keep their state. My Bets and the
        // calculator and Remove Ads Fragments are removed, so they are rebuilt when opened again.
        if (vipTipsFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(vipTipsFragment).commit();
        }
        if (myBetsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(myBetsFragment).commit();
        }
        if (toolsFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(toolsFragment).commit();
        }
        if (oddsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(oddsFragment).commit();
        }
        if (tipsFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(tipsFragment).commit();
        }
        if (moreFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(moreFragment).commit();
        }
        if (removeAdsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(removeAdsFragment).commit();
        }
        if (chatFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(chatFragment).commit();
        }
        if (trixieFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(trixieFragment).commit();
        }
        if (rakeFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(rakeFragment).commit();
        }
        if (sureBetFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(sureBetFragment).commit();
        }
        if (kellyFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(kellyFragment).commit();
        }
        if (poissonFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(poissonFragment).commit();
        }

        /* Hide the fab when in Settings */
       fabAddBet.hide();

        setupActionBar(getString(R.string.settings), false);

        // Update the navSelected on BottomNav
        if (bottomNavigationView.getMenu().getItem(4) != null) {
            bottomNavigationView.getMenu().getItem(4).setChecked(true);
        }
        navSelected = 4;
    }

    private void saveFragmentSettingsState(Context context, boolean bool) {

        SharedPreferences fragmentSharedPreferences = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor fragmentEditor = fragmentSharedPreferences.edit();
        fragmentEditor.putBoolean("SHOW_SETTINGS_FRAG", bool);
        // apply() writes in the background, so a read right after this sees the new value in
        // memory before it reaches disk.
        fragmentEditor.apply();
    }

    private void resetFilters() {
        checkWonState = false;
        checkLostState = false;
        checkLiveState = false;
        checkPreMatchState = false;
        checkSingleState = false;
        checkDoubleState = false;
        checkParlayState = false;

        // Change filter icon if applicable
        try {
            // getItem throws rather than returning null when the toolbar menu lacks the item, so
            // the catch is what handles a menu that is not yet built.
            if(toolbar.getMenu().getItem(1) != null) {
                toolbar.getMenu().getItem(1).setIcon(R.drawable.ic_filter_list_black_24dp);
            }
        }catch(IndexOutOfBoundsException ex) {

            Log.i("TOGGLE_DAY_NIGHT", ex.toString());
        }
    }

    private void setUpDateRangeToolbar(String start, String end) {
        startDate = start;
        endDate = end;
        checkDateRangeState = true;
        try {
            toolbar.getMenu().getItem(0).setIcon(R.drawable.date_badge);
        }catch(IndexOutOfBoundsException ex){
            Log.i("SETUP_DATE_TOOLBAR", ex.toString());
        }
        // Choosing a date range clears the result and type filters, so the two kinds of filter are
        // never active together. checkDateRangeState is not touched by resetFilters.
        resetFilters();
    }

    int getSpinnerPosition(){return periodSpinner.getSelectedItemPosition();}
    void resetBettingPeriod(){
        bettingPeriods.clear();
        // The spinner list always has two entries: index 0 is the current period and index 1 is
        // all periods. setSelection(0) below goes back to the current period.
        bettingPeriods.add(getString(R.string.betting_period) + " " + getBettingPeriod());
        bettingPeriods.add(getString(R.string.all_periods));
        BetsMainFragment mainFragment = (BetsMainFragment)
                getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        if(mainFragment != null) {
            // The FAB comes back only when the main Fragment's pager is on its first page.
            if (mainFragment.getViewPagerCurrentItem() == 0) {
                showFab(true);
            }
        }
        // Re-enable the period menu item
        optionsMenu.findItem(R.id.menu_period).setEnabled(true);
        periodSpinner.setSelection(0);
    }

    // Get file's extension
    private String getFilesExtension(Uri uri){
        ContentResolver contentResolver = getContentResolver();
        MimeTypeMap ms = MimeTypeMap.getSingleton();
        // getExtensionFromMimeType returns null when the MIME type has no known extension. The
        // upload name then ends in ".null".
        return ms.getExtensionFromMimeType(contentResolver.getType(uri));
    }

    // Initiate Firebase Upload
    private void photoUploader(final String betId, Uri imageUri, boolean editBet){

        FirebaseStorage storage = FirebaseStorage.getInstance();
        /* Path: photo folder (Bet Photos), userID, bettingPeriod & betID
         * followed by the photo's extension */
        final StorageReference uploader = storage.getReference
                ("Bet Photos").child(userID)
                .child(String.valueOf(bettingPeriod))
                .child(betId + "." + getFilesExtension(imageUri));
        uploader.putFile(imageUri)
                .addOnSuccessListener(taskSnapshot -> {

                    // Notify the listener that the upload is done
                    if (uploadingListener != null) {
                        // The listener is told the upload finished before the download URL is
                        // fetched and stored, so the photo field may still be missing when the UI
                        // stops waiting.
                        uploadingListener.isUploading(false, betId);
                    }

                    uploader.getDownloadUrl().addOnSuccessListener(uri -> {
                        Map<String, Object> photoMap = new HashMap<>();
                        photoMap.put("photo", uri.toString());

                        // Save photo URL to Firestore
                        if(currentUserRef != null) {
                            // Merge writes only the photo field and keeps the bet's other fields.
                            // When currentUserRef is null, the URL is not saved anywhere.
                            currentUserRef.collection("bets").document(betId).set(photoMap, SetOptions.merge());
                        }
                    });
                    // The toast text depends on editBet. An edited bet shows its ID followed by
                    // the success text.
                    if(!editBet) {
                        Toast.makeText(getApplicationContext(), getResources().getString
                                (R.string.bet_saved), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getApplicationContext(), getResources().getString
                                (R.string.bet_id) + " " + betId + getResources()
                                .getString(R.string.successfully_edited), Toast.LENGTH_LONG).show();
                    }
                })
                .addOnFailureListener(e -> {
                    // On failure only a toast and a log entry are produced. The uploading listener
                    // is not called.
                    Toast.makeText(getApplicationContext(), R.string.bet_saved_photo_did_not, Toast.LENGTH_LONG).show();
                    Log.i("UPLOAD_PHOTO", "FAILED!");
                });
    }

    public boolean getBetAdded(){
        return this.betAdded;
    }
    public void setBetAdded(boolean betAdded){
        this.betAdded = betAdded;
    }

    void enableBottomMenuItems(boolean enable){
        // This assumes the bottom menu has at least five items. getItem throws
        // IndexOutOfBoundsException for a missing index.
        bottomNavigationView.getMenu().getItem(0).setEnabled(enable);
        bottomNavigationView.getMenu().getItem(1).setEnabled(enable);
        bottomNavigationView.getMenu().getItem(2).setEnabled(enable);
        bottomNavigationView.getMenu().getItem(3).setEnabled(enable);
        bottomNavigationView.getMenu().getItem(4).setEnabled(enable);

        // fragmentLoading is always the inverse of the bottom items' enabled state, so callers can
        // test the flag instead of the menu.
        fragmentLoading = !enable;
    }

    void updateCurrencyOnTotals() {
        BetsMainFragment main = (BetsMainFragment) getSupportFragmentManager()
                .findFragmentByTag("MAIN_FRAGMENT");
        TotalsFragment totals = null;
        try {
            if (main != null)
                totals = (TotalsFragment) main.getChildFragmentManager().findFragmentByTag("f1");
        } catch (IndexOutOfBoundsException ex) {
            Log.i("TotalsFragment", ex.toString());
        }
        if (totals != null) {
            TotalsFragment finalTotals = totals;
            // Handler() binds to this thread's looper, so updateCurrency runs as a later message
            // instead of inside the caller, after the work already queued ahead of it.
            new Handler().post(finalTotals::updateCurrency);
        }
    }

    public void setDateRangeBetsListener(dateRangeBets dateRangeBetsListener) {
        this.dateRangeBetsListener = dateRangeBetsListener;
    }

    public void setFilterListener(betFilter filterListener) {
        this.filterListener = filterListener;
    }

    public void setRemoveListener(removeBets removeListener) {
        this.removeListener = removeListener;
    }

    public void setUploadingListener(uploading uploadListener) {
        this.uploadingListener = uploadListener;
    }

    public boolean isDisplayAds(){
        return displayAds;
    }

    private String getNightModeState(){

        SharedPreferences fragmentPreferences = getApplicationContext().getSharedPreferences
                ("SETTINGS", Context.MODE_PRIVATE);
        // If no preference has been saved, this falls back to "SYSTEM_DEFAULT".
        return fragmentPreferences.getString("NIGHT_MODE", "SYSTEM_DEFAULT");
    }

    private String getDefaultTab(){

        SharedPreferences fragmentPreferences = getApplicationContext().getSharedPreferences
                ("SETTINGS", Context.MODE_PRIVATE);
        // If no preference has been saved, the Tips tab is the default.
        return fragmentPreferences.getString("DEFAULT_TAB", "TIPS");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // billingClient may never have been created. When it exists, endConnection releases the
        // billing service binding.
        if(billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    private void loadLocale() {

        SharedPreferences preferences = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        String language = preferences.getString("LANGUAGE", "en-US");

        Resources res = getBaseContext().getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (language != null) {
            conf.setLocale(new Locale(language));
        }
        // This changes the configuration of the base context's resources in place, using the saved
        // language or "en-US" when none is stored.
        res.updateConfiguration(conf, displayMetrics);
    }

}
