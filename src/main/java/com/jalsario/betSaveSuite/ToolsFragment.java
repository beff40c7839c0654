/*
 * Presents a menu of betting tools and opens the chosen one in the host activity's fragment
 * container, sometimes after a full-screen interstitial ad. A tap stores a tag string in the
 * fragment field and calls showInterstitialAd. That method, or an ad callback once the ad closes
 * or fails to show, passes the stored tag to showFragment, which dispatches to one show method per
 * tool. Each show method looks fragments up by tag, hides the long-lived screens, removes the
 * other calculators, then shows or adds its target and updates the activity's action bar and
 * buttons. Ads run only while MainActivity.isDisplayAds() returns true: the banner loads in
 * onCreateView and follows the lifecycle callbacks at the end, and the interstitial loads in
 * onCreate and is requested again after each use or failure.
 */
package com.jalsario.betSaveSuite;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Must be hosted by MainActivity, because nearly every method casts getActivity() to it; any other
 * host would raise ClassCastException at the first such cast. Keeps no list of tools: they are
 * fixed by the click listeners, the showFragment switch and the tag strings passed to the fragment
 * manager.
 */
public class ToolsFragment extends Fragment {

    /**
     * Tag of the tool most recently tapped, such as "KELLY". Click listeners write it and the
     * interstitial callbacks read it later, so when the ad is dismissed it names the last tap, not
     * necessarily the one that opened the ad. It starts empty, which matches no case in
     * showFragment.
     */
    private String fragment = "";
    /**
     * A loaded interstitial ready to show, or null while none is ready. loadInterstitialAd sets it
     * when a load succeeds, and it is cleared once the ad has shown or a load fails.
     * showInterstitialAd uses it only when it is non-null.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Banner view from the ads layout. It stays null when ads are off, and is cleared in
     * onDestroyView, so the lifecycle methods check for null before touching it.
     */
    private AdView adView;

    public ToolsFragment() {
    }

    /**
     * Starts the interstitial load in onCreate rather than onCreateView, so it runs once per
     * fragment instance and not every time the view is rebuilt; later loads are chained from the
     * ad callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking getActivity() first avoids calling isDisplayAds on a fragment that has no host
        // yet. Both this and the cast are needed before any ad work.
        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            loadInterstitialAd();
        }
    }

    /**
     * Inflates one of two layouts, wires the seven tool rows to the shared tag-and-show path, and
     * loads the banner only in the ads layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The ad-free layout has no banner, so adView stays null on that path and later null
        // checks skip all banner calls. Both layouts must contain all seven tool row ids, because
        // findViewById is used below without null checks.
        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            rootView = inflater.inflate(R.layout.fragment_tools, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_tools_no_ads, container, false);
        }

        // These ids must exist in both layouts, since setOnClickListener is called on each result
        // without a null check.
        LinearLayout toolsBetTrackerButton = rootView.findViewById(R.id.tools_bet_tracker);
        LinearLayout toolsOddsCalcButton = rootView.findViewById(R.id.tools_odds_converter);
        LinearLayout trixieCalcButton = rootView.findViewById(R.id.tools_multiples);
        LinearLayout rakeCalcButton = rootView.findViewById(R.id.tools_rake_calc);
        LinearLayout sureBetCalcButton = rootView.findViewById(R.id.tools_sure_bet_calc);
        LinearLayout kellyButton = rootView.findViewById(R.id.tools_kelly);
        LinearLayout poissonButton = rootView.findViewById(R.id.tools_poisson);


        // Every listener follows the same two steps: store the tag, then hand off to
        // showInterstitialAd. The tag must be stored first, because the ad path reads the field
        // only later from a callback. The tags here must match the case labels in showFragment
        // exactly; a mismatch would make the tap do nothing.
        toolsBetTrackerButton.setOnClickListener(v -> {
            fragment = "BET_TRACKER";
            showInterstitialAd();
        });


        toolsOddsCalcButton.setOnClickListener(v -> {
            fragment = "ODDS";
            showInterstitialAd();
        });

        trixieCalcButton.setOnClickListener(v -> {
            fragment = "TRIXIE";
            showInterstitialAd();
        });

        rakeCalcButton.setOnClickListener(v -> {
            fragment = "RAKE";
            showInterstitialAd();
        });

        sureBetCalcButton.setOnClickListener(v -> {
            fragment = "SURE";
            showInterstitialAd();
        });

        kellyButton.setOnClickListener(v -> {
            fragment = "KELLY";
            showInterstitialAd();
        });

        poissonButton.setOnClickListener(v -> {
            fragment = "POISSON";
            showInterstitialAd();
        });

        // Checks isDisplayAds again rather than reusing the layout choice, so the banner is looked
        // up only when the ads layout was inflated and R.id.adViewTools exists.
        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            adView = rootView.findViewById(R.id.adViewTools);
            // Each AdRequest in this class carries the same extras bundle, keyed to AdMobAdapter,
            // so banner and interstitial requests are built alike.
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            // The listener is attached after loadAd starts. The callbacks below then build a fresh
            // request each time.
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    adView.loadAd(adRequest);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                // When the user returns from a banner's opened content, a new banner request
                // replaces the one that was clicked.
                @Override
                public void onAdClosed() {
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    adView.loadAd(adRequest);
                }
            });
        }

        return rootView;
    }

    /**
     * Package-private getter for the last stored tool tag. It returns "" before any tap, or null
     * after setNullFragment.
     */
    String getCurrentFragment() {
        return fragment;
    }

    /**
     * Clears the stored tag to null. Any later showFragment call must not receive this null value
     * directly, because a switch on a null String throws NullPointerException.
     */
    void setNullFragment() {
        fragment = null;
    }

    /**
     * Tries to show the InterstitialAd.
     */
    private void showInterstitialAd() {
        // With ads enabled and an ad loaded, it only shows the ad and does not navigate here; the
        // navigation happens in the FullScreenContentCallback once the ad is dismissed or fails to
        // show. Example: tap Kelly with an ad ready, the ad shows and mInterstitialAd becomes
        // null, then on dismissal a new load starts and showFragment("KELLY") runs.
        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            // Null whenever no load has finished since the last ad was shown, for example a second
            // tap right after closing an ad, before the new load completes.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(getActivity());
            } else {
                // No ad is ready, so it navigates straight away instead of waiting. The user still
                // reaches the tool when loads fail or are slow.
                showFragment(fragment);
                Log.d("TAG", "Interstitial not loaded");
            }
        } else {
            // With ads disabled, every tap navigates immediately and mInterstitialAd is never
            // consulted.
            showFragment(fragment);
        }
    }

    /**
     * Requests one interstitial and registers callbacks that keep the cycle going. After a
     * success, showing, dismissing or failing to show all feed back into loadInterstitialAd or
     * showFragment. After a failure, it requests again straight away.
     */
    private void loadInterstitialAd() {
        // Rechecked on each call, including calls from callbacks. If ads have been turned off, or
        // the fragment has lost its activity, the reload chain stops here.
        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            // Loads asynchronously using the ad unit id string resource; the result arrives in one
            // of the two callbacks below, not as a return value.
            InterstitialAd.load(getActivity(), getString(R.string.interstitial_ads_id), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Log.i("ContentValues", "onAdLoaded");
                    // Stores the ad so that the next tap's showInterstitialAd finds it non-null.
                    mInterstitialAd = interstitialAd;

                    // The full-screen callback is set on each newly loaded ad, so the navigation
                    // after an ad depends on this block rather than on the click listener.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d("TAG", "The ad was dismissed.");
                            // Starts loading the next ad before navigating. The load is
                            // asynchronous, so the tool opens without waiting for it.
                            loadInterstitialAd();
                            // Reads the fragment field now, so the tool shown is whichever tag was
                            // stored last.
                            showFragment(fragment);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // The ad could not be shown, so it still navigates and requests a
                            // replacement; the user is not left on the tools list.
                            Log.d("TAG", "The ad failed to show.");
                            loadInterstitialAd();
                            showFragment(fragment);

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // A shown interstitial is not reused: clearing the field makes later
                            // taps skip straight to navigation until the load started on dismissal
                            // completes.
                            mInterstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                }


                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Clears any earlier ad and immediately starts another load; there is no delay
                    // or attempt limit in this callback.
                    Log.i("ContentValues", loadAdError.getMessage());
                    mInterstitialAd = null;
                    loadInterstitialAd();
                }

            });
        }
    }

    /**
     * Maps a tool tag to its show method. A string matching no case does nothing, and the argument
     * must be non-null, because switching on a null String throws NullPointerException. Called
     * both from showInterstitialAd and from the interstitial callbacks, possibly after some delay.
     */
    void showFragment(String fragment) {
        // Case labels must stay in step with the tags assigned in the click listeners in
        // onCreateView.
        switch (fragment) {
            case "TRIXIE":
                showTrixieCalcFragment();
                break;
            case "ODDS":
                showOddsCalcFragment();
                break;
            case "RAKE":
                showRakeCalcFragment();
                break;
            case "SURE":
                showSureBetFragment();
                break;
            case "KELLY":
                showKellyFragment();
                break;
            case "POISSON":
                showPoissonFragment();
                break;
            case "BET_TRACKER":
                showBetTrackerFragment();
                break;
        }
    }

    /**
     * Returns to the bet list rather than opening a calculator. It shows or creates the fragment
     * tagged "MAIN_FRAGMENT", then hides or removes the others. Unlike the calculator methods, it
     * also looks up the remove-ads screen, removes settings instead of hiding it, does not call
     * showFab, and re-enables the filter buttons.
     */
    private void showBetTrackerFragment() {
        if (getActivity() != null) {
            // Each lookup returns null when nothing is registered under that tag, and every use
            // below is guarded by a null check. The casts require each tag to be held only by the
            // matching fragment class, otherwise ClassCastException.
            VipTipsFragment vipFragment = (VipTipsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
            BetsMainFragment mainFragment = (BetsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            TipsMainFragment tipsFragment = (TipsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
            SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
            OddsCalcFragment oddsFragment = (OddsCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
            TrixieFragment trixieFragment = (TrixieFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
            RakeCalcFragment rakeFragment = (RakeCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
            SureBetCalcFragment sureBetCalcFragment = (SureBetCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
            KellyFragment kellyFragment = (KellyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
            PoissonFragment poissonFragment = (PoissonFragment) getActivity().getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
            ToolsFragment toolsFragment = (ToolsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
            MoreFragment moreFragment = (MoreFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
            ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");
            RemoveAdsFragment removeAdsFragment = (RemoveAdsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_FRAGMENT");

            // An existing bet list is only shown, so its state is kept, and the activity's
            // listeners keep pointing at it without being set again.
            if (mainFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .show(mainFragment)
                        .commit();
            } else {
                // A new bet list is a new object, so the activity's filter, remove and date-range
                // listeners are pointed at it after the add is committed. Bottom menu items are
                // turned off at this point; onResume of this class turns them back on with true.
                BetsMainFragment betsMainFragment = new BetsMainFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .add(R.id.fragment_container, betsMainFragment, "MAIN_FRAGMENT")
                        .commit();
                ((MainActivity) getActivity()).setFilterListener(betsMainFragment);
                ((MainActivity) getActivity()).setRemoveListener(betsMainFragment);
                ((MainActivity) getActivity()).setDateRangeBetsListener(betsMainFragment);
                ((MainActivity) getActivity()).enableBottomMenuItems(false);
            }

            // Long-lived screens such as VIP, tools, more, tips and chat are hidden, which keeps
            // their instances and state, while calculators are removed and so start fresh the next
            // time they are opened.
            if (vipFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(vipFragment)
                        .commit();
            }

            // Every calculator is removed on this path, so after returning to the bet list none of
            // the six calculator tags remain registered once the commits run.
            if (oddsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(oddsFragment)
                        .commit();
            }

            if (toolsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(toolsFragment)
                        .commit();
            }

            if (trixieFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(trixieFragment)
                        .commit();
            }

            if (rakeFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(rakeFragment)
                        .commit();
            }

            if (sureBetCalcFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(sureBetCalcFragment)
                        .commit();
            }

            if (kellyFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(kellyFragment)
                        .commit();
            }

            if (poissonFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(poissonFragment)
                        .commit();
            }

            if (moreFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(moreFragment)
                        .commit();
            }

            // Settings is removed here, so a later visit to settings needs a new instance; the
            // calculator methods only hide it.
            if (settingsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(settingsFragment)
                        .commit();
            }

            // commitNow applies this hide synchronously, while the other transactions here use
            // commit, which only schedules them on the main thread.
            if (tipsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(tipsFragment)
                        .commitNow();
            }

            // The remove-ads screen is looked up only in this method, and it is removed when
            // present.
            if (removeAdsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(removeAdsFragment)
                        .commit();
            }

            if (chatFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(chatFragment)
                        .commit();
            }

            // setupActionBar is called only while the activity has a support action bar.
            // disableAllFilterButtons is called unconditionally, with false here and true in every
            // calculator method.
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).setupActionBar(getString(R.string.bet_keeper), true);
            }
            ((MainActivity) getActivity()).disableAllFilterButtons(false);
        }
    }

    /**
     * Opens the odds converter. Each calculator method has the same form: hide the long-lived
     * screens, remove the other five calculators, then show the target if it is already registered
     * or add a new instance under its tag.
     */
    private void showOddsCalcFragment() {
        if (getActivity() != null) {
            // Thirteen lookups by tag; REMOVE_ADS_FRAGMENT is not among them in this or any other
            // calculator method.
            VipTipsFragment vipFragment = (VipTipsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
            BetsMainFragment mainFragment = (BetsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            TipsMainFragment tipsFragment = (TipsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
            SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
            OddsCalcFragment oddsFragment = (OddsCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
            TrixieFragment trixieFragment = (TrixieFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
            RakeCalcFragment rakeFragment = (RakeCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
            SureBetCalcFragment sureBetCalcFragment = (SureBetCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
            KellyFragment kellyFragment = (KellyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
            PoissonFragment poissonFragment = (PoissonFragment) getActivity().getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
            ToolsFragment toolsFragment = (ToolsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
            MoreFragment moreFragment = (MoreFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
            ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

            // Each hide or remove is its own transaction committed with commit, so they run in
            // this order on the main thread after the method returns. The target's show or add is
            // queued last.
            if (vipFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(vipFragment)
                        .commit();
            }

            if (mainFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(mainFragment)
                        .commit();
            }

            if (toolsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(toolsFragment)
                        .commit();
            }

            // Removes trixie, rake, sure-bet, Kelly and Poisson, leaving ODDS_FRAGMENT as the only
            // calculator that can still be registered.
            if (trixieFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(trixieFragment)
                        .commit();
            }

            if (rakeFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(rakeFragment)
                        .commit();
            }

            if (sureBetCalcFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(sureBetCalcFragment)
                        .commit();
            }

            if (kellyFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(kellyFragment)
                        .commit();
            }

            if (poissonFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(poissonFragment)
                        .commit();
            }

            // Settings is hidden on this path, unlike the bet-tracker path, which removes it.
            if (settingsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(settingsFragment)
                        .commit();
            }

            if (tipsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(tipsFragment)
                        .commit();
            }

            if (chatFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(chatFragment)
                        .commit();
            }

            if (moreFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(moreFragment)
                        .commit();
            }

            // If ODDS_FRAGMENT is already registered it is shown with its state intact; this
            // happens when the converter is opened again before any other path has removed it.
            if (oddsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .show(oddsFragment)
                        .commit();
            } else {
                // The tag given to add must match the string used in findFragmentByTag here and in
                // the other show methods, or later calls would neither find nor remove this
                // instance.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .add(R.id.fragment_container, new OddsCalcFragment(), "ODDS_FRAGMENT")
                        .commit();
            }

            // The false argument and showFab(false) are shared by all six calculator methods; only
            // the title string resource differs between them.
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).setupActionBar(getString(R.string.odds_calculator), false);
            }
            ((MainActivity) getActivity()).showFab(false);
            ((MainActivity) getActivity()).disableAllFilterButtons(true);
        }
    }

    /**
     * Opens the trixie calculator. It follows the odds method step for step, with TRIXIE_FRAGMENT
     * as the target and ODDS_FRAGMENT among the removed ones.
     */
    private void showTrixieCalcFragment() {
        if (getActivity() != null) {
            VipTipsFragment vipFragment = (VipTipsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
            BetsMainFragment mainFragment = (BetsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            TipsMainFragment tipsFragment = (TipsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
            SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
            OddsCalcFragment oddsFragment = (OddsCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
            TrixieFragment trixieFragment = (TrixieFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
            RakeCalcFragment rakeFragment = (RakeCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
            SureBetCalcFragment sureBetCalcFragment = (SureBetCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
            KellyFragment kellyFragment = (KellyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
            PoissonFragment poissonFragment = (PoissonFragment) getActivity().getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
            ToolsFragment toolsFragment = (ToolsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
            MoreFragment moreFragment = (MoreFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
            ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

            // The hides here cover VIP, main, tools, settings, more, tips and chat, the same set
            // as in the odds method, in a slightly different order. Each is a separate
            // transaction, so the order does not change the result.
            if (vipFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(vipFragment)
                        .commit();
            }

            if (mainFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(mainFragment)
                        .commit();
            }

            if (toolsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(toolsFragment)
                        .commit();
            }

            // Removes odds, rake, sure-bet, Kelly and Poisson; TRIXIE_FRAGMENT is left alone so it
            // can be shown below if present.
            if (oddsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(oddsFragment)
                        .commit();
            }

            if (rakeFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(rakeFragment)
                        .commit();
            }

            if (sureBetCalcFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(sureBetCalcFragment)
                        .commit();
            }

            if (kellyFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(kellyFragment)
                        .commit();
            }

            if (poissonFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(poissonFragment)
                        .commit();
            }

            if (settingsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(settingsFragment)
                        .commit();
            }

            if (moreFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(moreFragment)
                        .commit();
            }

            if (tipsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(tipsFragment)
                        .commit();
            }

            if (chatFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(chatFragment)
                        .commit();
            }

            // Shown if present, otherwise a new TrixieFragment is added; the same four slide
            // animations are used for both branches.
            if (trixieFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .show(trixieFragment)
                        .commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .add(R.id.fragment_container, new TrixieFragment(), "TRIXIE_FRAGMENT")
                        .commit();
            }

            // The title comes from R.string.trixie_bet_calc; the action bar is only touched when
            // one exists, but the FAB and filter buttons are always updated.
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).setupActionBar(getString(R.string.trixie_bet_calc), false);
            }
            ((MainActivity) getActivity()).showFab(false);
            ((MainActivity) getActivity()).disableAllFilterButtons(true);
        }
    }

    /**
     * Opens the rake calculator, with the same shape as the other calculator methods and
     * RAKE_FRAGMENT as the target.
     */
    private void showRakeCalcFragment() {
        if (getActivity() != null) {
            VipTipsFragment vipFragment = (VipTipsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
            BetsMainFragment mainFragment = (BetsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            TipsMainFragment tipsFragment = (TipsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
            SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
            OddsCalcFragment oddsFragment = (OddsCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
            TrixieFragment trixieFragment = (TrixieFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
            RakeCalcFragment rakeFragment = (RakeCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
            SureBetCalcFragment sureBetCalcFragment = (SureBetCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
            KellyFragment kellyFragment = (KellyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
            PoissonFragment poissonFragment = (PoissonFragment) getActivity().getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
            ToolsFragment toolsFragment = (ToolsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
            MoreFragment moreFragment = (MoreFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
            ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

            if (vipFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(vipFragment)
                        .commit();
            }

            if (mainFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(mainFragment)
                        .commit();
            }

            if (toolsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(toolsFragment)
                        .commit();
            }

            // Removes odds, trixie, sure-bet, Kelly and Poisson; the chat hide comes right after
            // these instead of at the end, which is harmless because each transaction is
            // independent.
            if (oddsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(oddsFragment)
                        .commit();
            }

            if (trixieFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(trixieFragment)
                        .commit();
            }

            if (sureBetCalcFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(sureBetCalcFragment)
                        .commit();
            }

            if (kellyFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(kellyFragment)
                        .commit();
            }

            if (poissonFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(poissonFragment)
                        .commit();
            }

            if (chatFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(chatFragment)
                        .commit();
            }

            if (settingsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(settingsFragment)
                        .commit();
            }

            if (moreFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(moreFragment)
                        .commit();
            }

            if (tipsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(tipsFragment)
                        .commit();
            }

            // Show-or-add by the RAKE_FRAGMENT tag, so at most one rake calculator is added
            // through this method at a time.
            if (rakeFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .show(rakeFragment)
                        .commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .add(R.id.fragment_container, new RakeCalcFragment(), "RAKE_FRAGMENT")
                        .commit();
            }

            // Title from R.string.rake_calculator; the remaining activity calls are identical to
            // the other calculator methods.
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).setupActionBar(getString(R.string.rake_calculator), false);
            }
            ((MainActivity) getActivity()).showFab(false);
            ((MainActivity) getActivity()).disableAllFilterButtons(true);
        }
    }

    /**
     * Opens the sure-bet calculator, with SURE_BET_FRAGMENT as the target tag and the usual hide,
     * remove and show sequence.
     */
    private void showSureBetFragment() {
        if (getActivity() != null) {
            VipTipsFragment vipFragment = (VipTipsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
            BetsMainFragment mainFragment = (BetsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            TipsMainFragment tipsFragment = (TipsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
            SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
            OddsCalcFragment oddsFragment = (OddsCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
            TrixieFragment trixieFragment = (TrixieFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
            RakeCalcFragment rakeFragment = (RakeCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
            SureBetCalcFragment sureBetCalcFragment = (SureBetCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
            KellyFragment kellyFragment = (KellyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
            PoissonFragment poissonFragment = (PoissonFragment) getActivity().getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
            ToolsFragment toolsFragment = (ToolsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
            MoreFragment moreFragment = (MoreFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
            ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

            if (vipFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(vipFragment)
                        .commit();
            }

            if (mainFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(mainFragment)
                        .commit();
            }

            if (toolsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(toolsFragment)
                        .commit();
            }

            // Removes odds, trixie, rake, Kelly and Poisson so that only the sure-bet calculator
            // can remain among the six.
            if (oddsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(oddsFragment)
                        .commit();
            }

            if (trixieFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(trixieFragment)
                        .commit();
            }

            if (rakeFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(rakeFragment)
                        .commit();
            }

            if (kellyFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(kellyFragment)
                        .commit();
            }

            if (poissonFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(poissonFragment)
                        .commit();
            }

            if (settingsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(settingsFragment)
                        .commit();
            }

            if (chatFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(chatFragment)
                        .commit();
            }

            if (moreFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(moreFragment)
                        .commit();
            }

            if (tipsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(tipsFragment)
                        .commit();
            }

            // Reuses an existing SURE_BET_FRAGMENT instance; otherwise it adds a new one under
            // that tag in R.id.fragment_container.
            if (sureBetCalcFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .show(sureBetCalcFragment)
                        .commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .add(R.id.fragment_container, new SureBetCalcFragment(), "SURE_BET_FRAGMENT")
                        .commit();
            }

            // Title from R.string.sure_bet_calculator; showFab(false) and
            // disableAllFilterButtons(true) follow, as in every calculator method.
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).setupActionBar(getString(R.string.sure_bet_calculator), false);
            }
            ((MainActivity) getActivity()).showFab(false);
            ((MainActivity) getActivity()).disableAllFilterButtons(true);
        }
    }

    /**
     * Opens the Kelly calculator, following the same sequence with KELLY_FRAGMENT as the target.
     */
    private void showKellyFragment() {
        if (getActivity() != null) {
            VipTipsFragment vipFragment = (VipTipsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
            BetsMainFragment mainFragment = (BetsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            TipsMainFragment tipsFragment = (TipsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
            SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
            OddsCalcFragment oddsFragment = (OddsCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
            TrixieFragment trixieFragment = (TrixieFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
            RakeCalcFragment rakeFragment = (RakeCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
            SureBetCalcFragment sureBetCalcFragment = (SureBetCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
            KellyFragment kellyFragment = (KellyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
            PoissonFragment poissonFragment = (PoissonFragment) getActivity().getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
            ToolsFragment toolsFragment = (ToolsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
            MoreFragment moreFragment = (MoreFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
            ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

            if (vipFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(vipFragment)
                        .commit();
            }

            if (mainFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(mainFragment)
                        .commit();
            }

            if (toolsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(toolsFragment)
                        .commit();
            }

            // Odds, trixie, rake, sure-bet and Poisson are removed, with the chat hide placed
            // among them; the set of hidden and removed fragments matches the other calculator
            // methods.
            if (oddsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(oddsFragment)
                        .commit();
            }

            if (trixieFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(trixieFragment)
                        .commit();
            }

            if (rakeFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(rakeFragment)
                        .commit();
            }

            if (chatFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(chatFragment)
                        .commit();
            }

            if (sureBetCalcFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(sureBetCalcFragment)
                        .commit();
            }

            if (poissonFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(poissonFragment)
                        .commit();
            }

            if (settingsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(settingsFragment)
                        .commit();
            }

            if (moreFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(moreFragment)
                        .commit();
            }

            if (tipsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(tipsFragment)
                        .commit();
            }

            // Show-or-add by the KELLY_FRAGMENT tag, with the same slide animations as the other
            // targets.
            if (kellyFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .show(kellyFragment)
                        .commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .add(R.id.fragment_container, new KellyFragment(), "KELLY_FRAGMENT")
                        .commit();
            }

            // Title from R.string.kelly_criterion, followed by the same FAB and filter-button
            // calls as the other calculators.
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).setupActionBar(getString(R.string.kelly_criterion), false);
            }
            ((MainActivity) getActivity()).showFab(false);
            ((MainActivity) getActivity()).disableAllFilterButtons(true);
        }
    }

    /**
     * Opens the Poisson calculator, the last of the six calculator methods, with POISSON_FRAGMENT
     * as the target.
     */
    private void showPoissonFragment() {
        if (getActivity() != null) {
            VipTipsFragment vipFragment = (VipTipsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
            BetsMainFragment mainFragment = (BetsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            TipsMainFragment tipsFragment = (TipsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
            SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
            OddsCalcFragment oddsFragment = (OddsCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
            TrixieFragment trixieFragment = (TrixieFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
            RakeCalcFragment rakeFragment = (RakeCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
            SureBetCalcFragment sureBetCalcFragment = (SureBetCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
            KellyFragment kellyFragment = (KellyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
            PoissonFragment poissonFragment = (PoissonFragment) getActivity().getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
            ToolsFragment toolsFragment = (ToolsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
            MoreFragment moreFragment = (MoreFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
            ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

            if (vipFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(vipFragment)
                        .commit();
            }

            if (mainFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(mainFragment)
                        .commit();
            }

            if (toolsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(toolsFragment)
                        .commit();
            }

            // Removes odds, trixie, rake, sure-bet and Kelly; POISSON_FRAGMENT is kept so the
            // branch below can show it.
            if (oddsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(oddsFragment)
                        .commit();
            }

            if (trixieFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(trixieFragment)
                        .commit();
            }

            if (rakeFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(rakeFragment)
                        .commit();
            }

            if (sureBetCalcFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(sureBetCalcFragment)
                        .commit();
            }

            if (kellyFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(kellyFragment)
                        .commit();
            }

            if (settingsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(settingsFragment)
                        .commit();
            }

            if (moreFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(moreFragment)
                        .commit();
            }

            if (tipsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(tipsFragment)
                        .commit();
            }

            if (chatFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(chatFragment)
                        .commit();
            }

            // Shows the existing Poisson fragment or adds a new one, queued after all the hides
            // and removes above.
            if (poissonFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .show(poissonFragment)
                        .commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.slide_out_right)
                        .add(R.id.fragment_container, new PoissonFragment(), "POISSON_FRAGMENT")
                        .commit();
            }

            // Title from R.string.poisson_distribution; the FAB and filter-button calls match the
            // other calculator methods.
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).setupActionBar(getString(R.string.poisson_distribution), false);
            }
            ((MainActivity) getActivity()).showFab(false);
            ((MainActivity) getActivity()).disableAllFilterButtons(true);
        }
    }

    /**
     * Called when a show or hide transaction changes this fragment's visibility, for example when
     * the bet-tracker path hides the instance registered as TOOLS_FRAGMENT.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the fragment becomes visible; hiding does nothing besides the super call.
        if (!hidden) {
            if (getContext() != null && getView() != null) {
                // Needs both a context for the system service and a view for its window token;
                // either can be null outside the attached, view-created part of the lifecycle.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Dismisses any soft keyboard attached to this view's window. Flag 0 passes no
                    // extra hide options.
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Resumes the banner if one exists and turns the activity's bottom menu items back on; this
     * reverses the false passed when a new bet list is created.
     */
    @Override
    public void onResume() {
        super.onResume();
        // adView is null when ads are off or after onDestroyView, so the banner calls are skipped
        // in those states.
        if (adView != null) {
            adView.resume();
        }
        // The MainActivity cast is only done while the fragment has a host.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).enableBottomMenuItems(true);
        }
    }

    /**
     * Pauses the banner while this fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        // The banner is paused before super.onPause, the reverse of onResume, where it is resumed
        // after super.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Releases the banner together with the view that holds it.
     */
    @Override
    public void onDestroyView() {
        // Destroys the banner and clears the field before the view goes away. A later onResume or
        // onPause then skips it until onCreateView assigns a new banner.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        // super.onDestroyView runs last, after the banner has been released.
        super.onDestroyView();
    }
}
