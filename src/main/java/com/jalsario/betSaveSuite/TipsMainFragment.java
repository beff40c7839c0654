/*
 * Shows tips in two swipeable pages, pre-match at position 0 and live at position 1, inside a
 * ViewPager2 tied to a TabLayout. The host MainActivity's ad flag decides whether the layout has a
 * banner ad. The saved language is applied in onCreate, before onCreateView builds the pages.
 * Leaving a page makes that child hide its floating button through hideFab. Becoming unhidden
 * clears the tips badge, tells both children to unlock tips and closes the keyboard. The
 * notification flags in Variables are read in onStart to jump to the live tab and cleared only in
 * onResume, which the lifecycle runs afterwards.
 */
package com.jalsario.betSaveSuite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Locale;
import java.util.Objects;

public class TipsMainFragment extends Fragment {
    /**
     * Assigned in onCreateView; onStart checks it for null, while setSwipeViewpager2 uses
     * viewPager2 directly and so must only run after the view exists.
     */
    private TabLayout tabLayout;
    private ViewPager2 viewPager2;

    /**
     * Stays null when ads are off and is set back to null in onDestroyView, which is why the
     * pause, resume and destroy calls each check it first.
     */
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, ahead of onCreateView, so the language setting is applied before any
        // layout of this fragment is inflated.
        loadLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View itemView;

        // The host activity is cast to MainActivity throughout; its isDisplayAds flag decides both
        // this layout and, further down, whether adView is looked up and loaded.
        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            itemView = inflater.inflate(R.layout.fragment_tips_main, container, false);
        } else {
            itemView = inflater.inflate(R.layout.fragment_tips_main_no_ads, container, false);
        }

        // Initialize views
        tabLayout = itemView.findViewById(R.id.tabLayoutTips);
        viewPager2 = itemView.findViewById(R.id.viewPagerTips);

        // Create the fragments for the two tabs
        PreMatchTipsFragment preMatchTipsFragment = new PreMatchTipsFragment();
        LiveTipsFragment liveTipsFragment = new LiveTipsFragment();

        // Set up the ViewPager with the sections adapter
        final String[] pagerTitles = getResources().getStringArray(R.array.tips_tabs);

        // The pages become children of this fragment's child manager, which is where the
        // page-change callback and the tag lookups later search for them.
        ViewPager2Adapter adapter = new ViewPager2Adapter(this.getChildFragmentManager(), getActivity().getLifecycle());

        // The order of these two calls fixes which page is position 0 and which is 1, an order
        // that the tab titles, the icons and the page-change checks below all assume.
        adapter.addFragment(preMatchTipsFragment);
        adapter.addFragment(liveTipsFragment);

        viewPager2.setAdapter(adapter);

        // Link the TabLayout and the ViewPager
        new TabLayoutMediator(tabLayout, viewPager2,
                (tab, position) -> tab.setText(pagerTitles[position])
        ).attach();

        // Set tabs icons
        try {
            // Tabs exist only after attach() has run; if either is missing, requireNonNull throws,
            // the catch swallows it and the tabs simply show no icon.
            TabLayout.Tab tabPreMatch = Objects.requireNonNull(tabLayout.getTabAt(0));
            tabPreMatch.setIcon(R.drawable.ic_baseline_article_24);
            TabLayout.Tab tabLive = Objects.requireNonNull(tabLayout.getTabAt(1));
            tabLive.setIcon(R.drawable.ic_baseline_offline_bolt_24);
        } catch (Exception e) {
            // ignore
        }

        //region ViewPager events
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Deal with pre match tips fragment
                if (position != 0) {
                    try {
                        // getFragments() may hold fewer entries than there are pages, or hold them
                        // in another order, so the index access and the instanceof test are both
                        // guarded and any failure just skips this step.
                        if (getChildFragmentManager().getFragments().get(0) != null &&
                                getChildFragmentManager().getFragments().get(0) instanceof PreMatchTipsFragment) {

                            PreMatchTipsFragment preMatchTipsFragment =
                                    (PreMatchTipsFragment) getChildFragmentManager().getFragments().get(0);

                            // A Handler built without a looper binds to the calling thread's
                            // looper, here the main thread, so hideFab runs after this callback
                            // returns rather than inside it.
                            Handler handler = new Handler();
                            handler.post(() -> preMatchTipsFragment.hideFab(true));
                        }
                    } catch (IndexOutOfBoundsException | ClassCastException e) {
                        // ignore
                    }
                }

                // Deal with live tips fragment
                if (position != 1) {
                    try {
                        if (getChildFragmentManager().getFragments().get(1) != null &&
                                getChildFragmentManager().getFragments().get(1) instanceof LiveTipsFragment) {

                            LiveTipsFragment liveTipsFragment =
                                    (LiveTipsFragment) getChildFragmentManager().getFragments().get(1);

                            Handler handler = new Handler();
                            handler.post(() -> liveTipsFragment.hideFab(false));
                        }

                        // Swiping is re-enabled whenever the pre-match page is selected, undoing
                        // any earlier setSwipeViewpager2(false); this line is skipped when reading
                        // index 1 throws.
                        viewPager2.setUserInputEnabled(true);
                    } catch (IndexOutOfBoundsException | ClassCastException e) {
                        // ignore
                    }
                }
            }
        });
        //endregion

        if (((MainActivity) getActivity()).isDisplayAds()) {
            //region Display Ads
            // Load an ad into the AdMob banner view.
            adView = itemView.findViewById(R.id.adViewTipsMain);

            // Every request here, including the two repeats in the listener below, is built with
            // the same single-entry extras bundle handed to the AdMob adapter.
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

            adView.loadAd(adRequest);
            // The listener is registered after the first loadAd; a failed load at once issues a
            // new request of the same form, and closing an ad also fetches a fresh one.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);

                    // Request a new ad
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    adView.loadAd(adRequest);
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
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    adView.loadAd(adRequest);
                }
            });
            //endregion
        }

        return itemView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        // Paused before super.onPause and resumed after super.onResume, mirroring the order of the
        // fragment's own lifecycle.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroyed together with the view and nulled, so nothing touches the destroyed banner
        // before onCreateView assigns a new one.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) adView.resume();

        // Badge removal is posted to the main looper so it runs after this lifecycle callback
        // finishes.
        Handler handler = new Handler();
        handler.post(() -> {
            if (getActivity() != null) ((MainActivity) getActivity()).removeTipsBadge();
        });

        if (getActivity() != null) {
            ((MainActivity) getActivity()).enableBottomMenuItems(true);
        }

        // Reset the tip notification flags (for bottom menu tips badge)
        Variables.hasVipTipNotification = false;
        Variables.hasFreeTipNotification = false;
        Variables.hasLiveTipNotification = false;

        getActivity().getIntent().removeExtra("VIP_TIPS");
        getActivity().getIntent().removeExtra("TIPS");
        getActivity().getIntent().removeExtra("LIVE_TIPS");
    }

    /**
     * Reads LANGUAGE from the private SETTINGS preferences, defaulting to en-US, and writes it
     * into the resource configuration of the activity's base context; nothing happens while the
     * fragment has no activity.
     */
    private void loadLocale() {
        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("SETTINGS",
                    Context.MODE_PRIVATE);

            String language = prefs.getString("LANGUAGE", "en-US");
            Resources res = getActivity().getBaseContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.setLocale(new Locale(language));
            res.updateConfiguration(conf, dm);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null || getActivity().getIntent() == null) return;

        if (Variables.hasLiveTipNotification) {
            // Switch to Live tips tab (2nd one)
            if (tabLayout != null && tabLayout.getTabAt(1) != null) {
                try {
                    // The selection is posted to the tab strip's message queue, so it runs on a
                    // later pass of the main thread rather than during onStart itself.
                    tabLayout.post(() -> {
                        TabLayout.Tab liveTipsTab = Objects.requireNonNull(tabLayout.getTabAt(1));
                        liveTipsTab.select();
                    });
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the change to visible does any work; becoming hidden is ignored.
        if (!hidden) {
            if (getActivity() != null) ((MainActivity) getActivity()).removeTipsBadge();

            if (isAdded()) {
                // These are the tags under which the child manager holds the two pages; a page not
                // yet created comes back null and is skipped.
                Fragment preMatchTipsFragment = getChildFragmentManager().findFragmentByTag("f0");
                Fragment liveTipsFragment = getChildFragmentManager().findFragmentByTag("f1");

                if (preMatchTipsFragment != null)
                    ((PreMatchTipsFragment) preMatchTipsFragment).unlockTipsForJustBoughtVIP();

                if (liveTipsFragment != null)
                    ((LiveTipsFragment) liveTipsFragment).unlockTipsForJustBoughtVIP();
            }

            // Close keyboard
            if (getContext() != null && getView() != null) {
                // Hides any soft keyboard still open on the window that holds this fragment's
                // view.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null)
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }

    /**
     * Forwards stopListeners to whichever of the two pages exist; the child manager is only
     * queried while the fragment is attached, otherwise a long toast with error_restart_app is
     * shown instead.
     */
    void stopListeners() {
        if (isAdded()) {
            Fragment preMatchTipsFragment = getChildFragmentManager().findFragmentByTag("f0");
            Fragment liveTipsFragment = getChildFragmentManager().findFragmentByTag("f1");

            if (preMatchTipsFragment != null)
                ((PreMatchTipsFragment) preMatchTipsFragment).stopListeners();

            if (liveTipsFragment != null)
                ((LiveTipsFragment) liveTipsFragment).stopListeners();
        } else {
            if (getContext() != null)
                Toast.makeText(getContext(), R.string.error_restart_app, Toast.LENGTH_LONG).show();
        }
    }

    // Set the ViewPager2 activation so as to swipe between the Fragments
    void setSwipeViewpager2(boolean enable) {
        viewPager2.setUserInputEnabled(enable);
    }
}
