package com.jalsario.betSaveSuite;
import android.os.Handler;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Hosts the bottom-navigation screens as fragments in R.id.fragment_container and finds each one
 * again only by its string tag. The open*Fragment methods show or add the chosen screen and hide
 * or remove every other tagged fragment.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private BottomNavigationView bottomNavigationView;
    private BottomSheetBehavior<View> behavior;

    private FloatingActionButton fabAddBet;

    /**
     * Index of the checked bottom-navigation item, kept in step with the menu: 0 for tips, 1 for
     * tools, 2 for chat.
     */
    private int navSelected = 0;


    //============================================= TIPS => FRAGMENT =================================================//
    public void openTipsFragment() {

        // Every lookup runs before any commit below. commit() is asynchronous, so these references
        // reflect the state at entry. A tag must match the one passed to add() exactly, or that
        // fragment is never found and stays on screen.
        VipTipsFragment fragmentVip = (VipTipsFragment) getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
        BetsMainFragment fragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        TipsMainFragment fragmentTips = (TipsMainFragment) getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
        SettingsFragment fragmentSettings = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        OddsCalcFragment fragmentCalculator = (OddsCalcFragment) getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
        RakeCalcFragment fragmentRakeCalc = (RakeCalcFragment) getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
        TrixieFragment fragmentTrixie = (TrixieFragment) getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
        SureBetCalcFragment fragmentSureBetCalc = (SureBetCalcFragment) getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
        KellyFragment fragmentKelly = (KellyFragment) getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
        ToolsFragment fragmentTools = (ToolsFragment) getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
        PoissonFragment fragmentPoisson = (PoissonFragment) getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
        MoreFragment fragmentMore = (MoreFragment) getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
        RemoveAdsFragment fragmentRemoveAds = (RemoveAdsFragment) getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_FRAGMENT");
        ChatFragment fragmentChat = (ChatFragment) getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

        // An existing tips instance is shown again rather than recreated, so it keeps its state.
        if (fragmentTips != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim, R.anim.slide_in_left, R.anim.fade_out_anim)
                    .show(fragmentTips)
                    .commit();
        } else {
            // This is the first visit, so it is added under the same tag that the lookups above
            // use.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim, R.anim.slide_out_right, R.anim.slide_in_right)
                    .add(R.id.fragment_container, new TipsMainFragment(), "TIPS_FRAGMENT")
                    .commit();
        }

        // Hidden fragments (VIP, tools, more, chat) keep their instance and state. Removed ones
        // (bets, the calculators, settings, remove ads) are created fresh on their next visit.
        if (fragmentVip != null) {
            getSupportFragmentManager().beginTransaction().hide(fragmentVip).commit();
        }

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        if (fragmentCalculator != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentCalculator).commit();
        }

        if (fragmentTools != null) {
            getSupportFragmentManager().beginTransaction().hide(fragmentTools).commit();
        }

        if (fragmentMore != null) {
            getSupportFragmentManager().beginTransaction().hide(fragmentMore).commit();
        }

        if (fragmentRemoveAds != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentRemoveAds).commit();
        }

        if (fragmentChat != null) {
            getSupportFragmentManager().beginTransaction().hide(fragmentChat).commit();
        }

        if (fragmentTrixie != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentTrixie).commit();
        }

        if (fragmentRakeCalc != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentRakeCalc).commit();
        }

        if (fragmentSureBetCalc != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentSureBetCalc).commit();
        }

        if (fragmentKelly != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentKelly).commit();
        }

        if (fragmentPoisson != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentPoisson).commit();
        }

        if (fragmentSettings != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentSettings).commit();
        }

        // The add-bet button is not used on this screen, so it is hidden here.
        fabAddBet.hide();

        setupActionBar(getString(R.string.betting_tips), false);

        // Item 0 is the tips entry. This keeps the checked item in step with the navSelected value
        // set below.
        if (bottomNavigationView.getMenu().getItem(0) != null) {
            bottomNavigationView.getMenu().getItem(0).setChecked(true);
        }

        // Hide BottomSheet if visible
        if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            // The hide is posted rather than called directly. It runs on a later pass of this
            // thread's looper, after this method and the commits already queued. The calling
            // thread must have a Looper.
            new Handler().post(() -> behavior.setState(BottomSheetBehavior.STATE_HIDDEN));
        }

        resetFilters();

        navSelected = 0;

        removeTipsBadge();

    }


    //============================================= CHAT => FRAGMENT =================================================//
    public void openChatFragment() {


        // Same lookup set as in openTipsFragment. A new tagged fragment must be added to all three
        // methods, or it will stay visible when switching tabs.
        VipTipsFragment fragmentVip = (VipTipsFragment) getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
        BetsMainFragment fragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        TipsMainFragment fragmentTips = (TipsMainFragment) getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
        SettingsFragment fragmentSettings = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        OddsCalcFragment fragmentCalculator = (OddsCalcFragment) getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
        RakeCalcFragment fragmentRakeCalc = (RakeCalcFragment) getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
        TrixieFragment fragmentTrixie = (TrixieFragment) getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
        SureBetCalcFragment fragmentSureBetCalc = (SureBetCalcFragment) getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
        KellyFragment fragmentKelly = (KellyFragment) getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
        ToolsFragment fragmentTools = (ToolsFragment) getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
        PoissonFragment fragmentPoisson = (PoissonFragment) getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
        MoreFragment fragmentMore = (MoreFragment) getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
        RemoveAdsFragment fragmentRemoveAds = (RemoveAdsFragment) getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_FRAGMENT");
        ChatFragment fragmentChat = (ChatFragment) getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");


        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        if (fragmentVip != null) {
            getSupportFragmentManager().beginTransaction().hide(fragmentVip).commit();
        }

        if (fragmentTools != null) {
            getSupportFragmentManager().beginTransaction().hide(fragmentTools).commit();
        }


        if (fragmentTrixie != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentTrixie).commit();
        }


        if (fragmentCalculator != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentCalculator).commit();
        }

        if (fragmentRakeCalc != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentRakeCalc).commit();
        }

        if (fragmentSureBetCalc != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentSureBetCalc).commit();
        }

        if (fragmentKelly != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentKelly).commit();
        }

        if (fragmentPoisson != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentPoisson).commit();
        }

        if (fragmentSettings != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentSettings).commit();
        }

        if (fragmentTips != null) {
            getSupportFragmentManager().beginTransaction().hide(fragmentTips).commit();
        }

        if (fragmentMore != null) {
            getSupportFragmentManager().beginTransaction().hide(fragmentMore).commit();
        }

        if (fragmentRemoveAds != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentRemoveAds).commit();
        }


        // Chat follows the same rule: reuse the existing instance if there is one, otherwise add a
        // new one.
        if (fragmentChat != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim, R.anim.slide_in_left, R.anim.fade_out_anim)
                    .show(fragmentChat)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim, R.anim.slide_in_left, R.anim.fade_out_anim)
                    .add(R.id.fragment_container, new ChatFragment(), "CHAT_FRAGMENT")
                    .commit();

            // The bottom menu is disabled only when chat is first created. Showing an existing
            // chat instance leaves the menu as it is.
            enableBottomMenuItems(false);
        }


        if (getSupportActionBar() != null) {
            setupActionBar(getString(R.string.betting_chat), false);
        }

        fabAddBet.hide();

        disableAllFilterButtons(true);

        // Item 2 is the chat entry, matching navSelected = 2.
        if (bottomNavigationView.getMenu().getItem(2) != null) {
            bottomNavigationView.getMenu().getItem(2).setChecked(true);
        }

        navSelected = 2;

        // Hide BottomSheet if visible
        if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            new Handler().post(() -> behavior.setState(BottomSheetBehavior.STATE_HIDDEN));
        }

        resetFilters();

        navSelected = 2;

        // Called after chat becomes visible, so its badge is cleared on every visit.
        changeChatBadge(false);

    }


    //============================================= TOOLS => FRAGMENT =================================================//

    public void openToolsFragment() {

        VipTipsFragment fragmentVip = (VipTipsFragment) getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
        BetsMainFragment fragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        TipsMainFragment fragmentTips = (TipsMainFragment) getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
        SettingsFragment fragmentSettings = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        OddsCalcFragment fragmentCalculator = (OddsCalcFragment) getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
        RakeCalcFragment fragmentRakeCalc = (RakeCalcFragment) getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
        TrixieFragment fragmentTrixie = (TrixieFragment) getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
        SureBetCalcFragment fragmentSureBetCalc = (SureBetCalcFragment) getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
        KellyFragment fragmentKelly = (KellyFragment) getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
        ToolsFragment fragmentTools = (ToolsFragment) getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
        PoissonFragment fragmentPoisson = (PoissonFragment) getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
        MoreFragment fragmentMore = (MoreFragment) getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
        RemoveAdsFragment fragmentRemoveAds = (RemoveAdsFragment) getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_FRAGMENT");
        ChatFragment fragmentChat = (ChatFragment) getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

        //======================================= Fragment Tools

        if (fragmentTools != null) {

            // A non-empty current fragment means tools last had a sub-screen recorded. A null or
            // empty value falls through to the plain show path.
            if (fragmentTools.getCurrentFragment() != null && !fragmentTools.getCurrentFragment().isEmpty()) {

                // If the bets fragment or any calculator is still attached, tools is reset to its
                // root screen. That screen is shown, the attached fragments are cleared, and the
                // recorded sub-screen is dropped.
                if (fragment != null || fragmentCalculator != null || fragmentTrixie != null || fragmentRakeCalc != null || fragmentSureBetCalc != null || fragmentKelly != null || fragmentPoisson != null) {

                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim, R.anim.slide_in_left, R.anim.fade_out_anim)
                            .show(fragmentTools)
                            .commit();

                    if (fragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }

                    if (fragmentVip != null) {
                        getSupportFragmentManager().beginTransaction().hide(fragmentVip).commit();
                    }

                    if (fragmentTips != null) {
                        getSupportFragmentManager().beginTransaction().hide(fragmentTips).commit();
                    }

                    if (fragmentTrixie != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragmentTrixie).commit();
                    }

                    if (fragmentSettings != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragmentSettings).commit();
                    }

                    if (fragmentCalculator != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragmentCalculator).commit();
                    }

                    if (fragmentRakeCalc != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragmentRakeCalc).commit();
                    }

                    if (fragmentSureBetCalc != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragmentSureBetCalc).commit();
                    }

                    if (fragmentKelly != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragmentKelly).commit();
                    }

                    if (fragmentMore != null) {
                        getSupportFragmentManager().beginTransaction().hide(fragmentMore).commit();
                    }

                    if (fragmentPoisson != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragmentPoisson).commit();
                    }

                    if (fragmentRemoveAds != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragmentRemoveAds).commit();
                    }

                    if (fragmentChat != null) {
                        getSupportFragmentManager().beginTransaction().hide(fragmentChat).commit();
                    }

                    // After this, getCurrentFragment no longer holds the old sub-screen, so the
                    // next call takes the plain show path.
                    fragmentTools.setNullFragment();


                    if (getSupportActionBar() != null) {
                        setupActionBar(getString(R.string.betting_tools), false);
                    }

                    fabAddBet.hide();

                    disableAllFilterButtons(true);

                    // Hide BottomSheet if visible
                    if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        new Handler().post(() -> behavior.setState(BottomSheetBehavior.STATE_HIDDEN));
                    }

                    resetFilters();

                } else {

                    // None of the listed fragments is attached, so the recorded sub-screen is
                    // reopened through the tools fragment. Only the remove-ads screen is dropped
                    // here. The action bar, FAB, filters and bottom sheet are not touched on this
                    // path.
                    fragmentTools.showFragment(fragmentTools.getCurrentFragment());

                    if (fragmentRemoveAds != null) {
                        getSupportFragmentManager().beginTransaction().remove(fragmentRemoveAds).commit();
                    }

                }

            } else {

                // Tools exists with no recorded sub-screen, so it is shown again with its state
                // kept, and the other screens are hidden or removed.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim, R.anim.slide_in_left, R.anim.fade_out_anim)
                        .show(fragmentTools)
                        .commit();

                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }

                if (fragmentVip != null) {
                    getSupportFragmentManager().beginTransaction().hide(fragmentVip).commit();
                }

                if (fragmentTips != null) {
                    getSupportFragmentManager().beginTransaction().hide(fragmentTips).commit();
                }

                if (fragmentTrixie != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragmentTrixie).commit();
                }

                if (fragmentSettings != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragmentSettings).commit();
                }

                if (fragmentCalculator != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragmentCalculator).commit();
                }

                if (fragmentRakeCalc != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragmentRakeCalc).commit();
                }

                if (fragmentSureBetCalc != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragmentSureBetCalc).commit();
                }

                if (fragmentKelly != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragmentKelly).commit();
                }

                if (fragmentMore != null) {
                    getSupportFragmentManager().beginTransaction().hide(fragmentMore).commit();
                }

                if (fragmentPoisson != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragmentPoisson).commit();
                }

                if (fragmentRemoveAds != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragmentRemoveAds).commit();
                }

                if (fragmentChat != null) {
                    getSupportFragmentManager().beginTransaction().hide(fragmentChat).commit();
                }


                if (getSupportActionBar() != null) {
                    setupActionBar(getString(R.string.betting_tools), false);
                }

                fabAddBet.hide();

                disableAllFilterButtons(true);

                // Hide BottomSheet if visible
                if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    new Handler().post(() -> behavior.setState(BottomSheetBehavior.STATE_HIDDEN));
                }

                resetFilters();

            }

        } else {

            // This is the first visit to tools. It is added under "TOOLS_FRAGMENT" so that later
            // calls reach the branches above.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim, R.anim.slide_in_left, R.anim.fade_out_anim)
                    .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                    .commit();

            // As with chat, the bottom menu is disabled only when tools is first created.
            enableBottomMenuItems(false);

            if (fragment != null) {
                // Unlike the other paths, the bets fragment is hidden here, not removed, so it
                // keeps its instance.
                getSupportFragmentManager().beginTransaction().hide(fragment).commit();
            }

            if (fragmentVip != null) {
                getSupportFragmentManager().beginTransaction().hide(fragmentVip).commit();
            }

            if (fragmentTips != null) {
                getSupportFragmentManager().beginTransaction().hide(fragmentTips).commit();
            }

            if (fragmentTrixie != null) {
                getSupportFragmentManager().beginTransaction().remove(fragmentTrixie).commit();
            }

            if (fragmentSettings != null) {
                getSupportFragmentManager().beginTransaction().remove(fragmentSettings).commit();
            }

            if (fragmentCalculator != null) {
                getSupportFragmentManager().beginTransaction().remove(fragmentCalculator).commit();
            }

            if (fragmentRakeCalc != null) {
                getSupportFragmentManager().beginTransaction().remove(fragmentRakeCalc).commit();
            }

            if (fragmentSureBetCalc != null) {
                getSupportFragmentManager().beginTransaction().remove(fragmentSureBetCalc).commit();
            }

            if (fragmentKelly != null) {
                getSupportFragmentManager().beginTransaction().remove(fragmentKelly).commit();
            }

            if (fragmentMore != null) {
                getSupportFragmentManager().beginTransaction().hide(fragmentMore).commit();
            }

            if (fragmentPoisson != null) {
                getSupportFragmentManager().beginTransaction().remove(fragmentPoisson).commit();
            }

            if (fragmentRemoveAds != null) {
                getSupportFragmentManager().beginTransaction().remove(fragmentRemoveAds).commit();
            }

            if (fragmentChat != null) {
                getSupportFragmentManager().beginTransaction().hide(fragmentChat).commit();
            }

            if (getSupportActionBar() != null) {
                setupActionBar(getString(R.string.betting_tools), false);
            }

            fabAddBet.hide();

            disableAllFilterButtons(true);

            // Hide BottomSheet if visible
            if (behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                new Handler().post(() -> behavior.setState(BottomSheetBehavior.STATE_HIDDEN));
            }

            resetFilters();

        }

        // Item 1 is the tools entry. It is checked on every path through this method, including
        // the sub-screen path.
        if (bottomNavigationView.getMenu().getItem(1) != null) {
            bottomNavigationView.getMenu().getItem(1).setChecked(true);
        }

        navSelected = 1;

    }

}
