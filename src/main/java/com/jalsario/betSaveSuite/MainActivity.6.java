package com.jalsario.betSaveSuite;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Main screen that routes the back key through a fixed chain of fragment steps. Fragments are
 * looked up by tag on every press rather than kept in fields, so each tag string here must match
 * the tag used when that fragment was added. The class also receives Play Billing purchase updates
 * through PurchasesUpdatedListener.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener
{

    /**
     * Bottom sheet whose expanded state is handled before any other back action. It may be null,
     * which skips that step.
     */
    private BottomSheetBehavior<View> behavior;
    private FloatingActionButton fabAddBet;
    private Fragment homeFragment;
    /**
     * Index of the default entry in periodSpinner. It is static and public, so every instance and
     * other classes share one value. Back presses cast it to int and reset the spinner to it; for
     * example, 2 selects the third entry.
     */
    public static long bettingPeriod;
    // declaring instances of spinner widget
    private AppCompatSpinner periodSpinner;

    /**
     * While true, back presses that get past the bottom sheet and VIP sheet checks do nothing.
     * This keeps a fragment that is still loading from being replaced mid-transition.
     */
    private boolean fragmentLoading = false;

    /**
     * Selected navigation item. Back closes the VIP referral sheet only when this equals 3.
     */
    private int navSelected = 0;

    /**
     * Back handling is a priority chain, and each press performs only the first step that applies.
     * The order is: expanded bottom sheet, VIP referral sheet, betting pager page, period spinner,
     * then one level of fragment navigation or the exit dialog. Reordering the branches changes
     * which state the user loses first. While the tutorial runs, back does nothing at all.
     * super.onBackPressed() is never called, so the activity is never finished by default; leaving
     * happens only through the exit dialog.
     */
    @Override
    public void onBackPressed()
    {

// if the tutorial is running back click is neutralised
        if(getTutorialStatus(this))
        {


        }
        else
        {
            // State 3 is BottomSheetBehavior.STATE_EXPANDED. Only a fully expanded sheet is hidden
            // here; collapsed or other states fall through to navigation.
            if(behavior != null && (behavior.getState() == 3))
        {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        else
        {
            // The default tab decides which top-level fragment counts as home for this press.
            String tab= getDefaultTab();

            // Matching here is case-sensitive, while the branch for a null home fragment compares
            // with equalsIgnoreCase. A value such as "tips" matches no case and leaves
            // homeFragment unchanged, which is null on a first press. That case is then handled by
            // the null-home branch. Any other unknown value also keeps the previous homeFragment.
            switch (tab)
            {
                case "TIPS":
                    this.homeFragment = (TipsMainFragment)getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");

                    break;
                case "TOOLS":
                    this.homeFragment = (ToolsFragment)getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");

                    break;
                case "CHAT":
                    this.homeFragment = (ChatFragment)getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

                    break;
            }

            // findFragmentByTag gives null for any tag not currently added, so every lookup below
            // is null-checked before use. Each tag must stay tied to the class cast here, because
            // a fragment of another type under the same tag throws ClassCastException.
            VipTipsFragment vipTipsFragment = (VipTipsFragment)getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
            BetsMainFragment betsMainFragment = (BetsMainFragment)getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            TipsMainFragment tipsMainFragment = (TipsMainFragment)getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
            SettingsFragment settingsFragment = (SettingsFragment)getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
            OddsCalcFragment oddsCalcFragment = (OddsCalcFragment)getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
            RakeCalcFragment rakeCalcFragment = (RakeCalcFragment)getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
            TrixieFragment trixieCalcFragment = (TrixieFragment)getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
            SureBetCalcFragment sureBetCalcFragment = (SureBetCalcFragment)getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
            KellyFragment kellyCalcFragment = (KellyFragment)getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
            PoissonFragment poissonCalcFragment = (PoissonFragment)getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
            ToolsFragment toolsFragment = (ToolsFragment)getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
            MoreFragment moreFragment = (MoreFragment)getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
            RemoveAdsFragment removeAdsFragment = (RemoveAdsFragment)getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_FRAGMENT");
            ChatFragment chatFragment = (ChatFragment)getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");


            // An exception from the VIP sheet query is only logged. Back handling then continues
            // with the later steps, so a failing VIP fragment does not block navigation.
            try
            {
                if(vipTipsFragment != null)
                {
                    if(vipTipsFragment.getVIPReferralSheetBehaviorState())
                    {
                        // The sheet is closed only when the VIP tab is selected and its fragment
                        // is visible. An open sheet behind another tab does not consume the back
                        // press.
                        if(navSelected == 3 && vipTipsFragment.isVisible())
                        {
                            vipTipsFragment.setVIPReferralSheetBehaviorState();

                            // Returning here keeps the same press from also resetting or
                            // navigating.
                            return;
                        }
                    }
                }

            }
            catch (Exception ex)
            {
                Log.i("ON_BACK_PRESSED", ex.toString());
            }

            if(!fragmentLoading) //to prevent to flicker the page
            {
                // homeFragment is null when the default tab matched no case or its fragment has
                // not been added yet. The else branch then works from the tab name directly.
                if(this.homeFragment != null)
                {
                    // Leaving page 1 of the betting pager comes first, before the spinner or any
                    // fragment change is considered.
                    if(betsMainFragment != null && betsMainFragment.isVisible() &&
                            betsMainFragment.getViewPagerCurrentItem() == 1)
                    {
                        // reset the betting tab when the user leaves
                        betsMainFragment.setViewPagerItemSelectedOnBackPressed();
                    }
                    else if(betsMainFragment != null && betsMainFragment.isVisible() &&
                            periodSpinner.getSelectedItemPosition() != bettingPeriod)
                    {
                        // reset the period spinner to the default betting period
                        periodSpinner.setSelection((int) bettingPeriod);
                    }
                    else
                    {
                        if(this.homeFragment.isHidden()) //user is at the deepest point ie. at tools/fragment/calculators/betting
                        {
                            //open the home tools fragment
                            //remove all fragments that distract him
                            if(betsMainFragment != null)
                            {
                                // The remove and the following show or add are committed as
                                // separate transactions. Commits are queued by the fragment
                                // manager, so their effect is not visible to lookups within the
                                // same press.
                                getSupportFragmentManager().beginTransaction().remove(betsMainFragment).commit();

                                if(toolsFragment != null)
                                {
                                    // The four-argument setCustomAnimations sets the enter, exit,
                                    // pop-enter and pop-exit animations. Here the same slide-in
                                    // and fade-out pair is used for both push and pop.
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .show(toolsFragment)
                                            .commit();
                                }
                                else
                                {
                                    // No tools fragment exists yet, so a new one is added under
                                    // "TOOLS_FRAGMENT". Later presses find it through that tag
                                    // instead of adding another.
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                            .commit();
                                }

                                // Only leaving the betting screen hides the add-bet button; the
                                // calculator branches leave it as it is.
                                fabAddBet.hide();

                                if(toolsFragment != null)
                                {
                                    // Called only on a tools fragment that already existed. A
                                    // freshly added one is not touched.
                                    toolsFragment.setNullFragment();

                                }


                                // The title is set only when the activity has a support action
                                // bar.
                                if(getSupportActionBar() != null)
                                {
                                    setupActionBar(getString(R.string.betting_tools), false);
                                }
                            }
                            else if(oddsCalcFragment != null)
// from odds calc to tools page
                            {
                                // The deeper screens are tried in a fixed order: betting, odds,
                                // trixie, rake, sure bet, Kelly, Poisson, remove-ads, settings.
                                // Only the first non-null one is removed per press, so if two are
                                // added at once, the next press removes the other.
                                getSupportFragmentManager().beginTransaction().remove(oddsCalcFragment).commit();

                                if(toolsFragment != null)
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .show(toolsFragment)
                                            .commit();
                                }
                                else
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                            .commit();
                                }


                                if(toolsFragment != null)
                                {
                                    toolsFragment.setNullFragment();

                                }


                                if(getSupportActionBar() != null)
                                {
                                    setupActionBar(getString(R.string.betting_tools), false);
                                }
                            }
                            else if(trixieCalcFragment != null)
// from trixie calc to tools page
                            {
                                getSupportFragmentManager().beginTransaction().remove(trixieCalcFragment).commit();

                                if(toolsFragment != null)
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .show(toolsFragment)
                                            .commit();
                                }
                                else
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                            .commit();
                                }


                                if(toolsFragment != null)
                                {
                                    toolsFragment.setNullFragment();

                                }


                                if(getSupportActionBar() != null)
                                {
                                    setupActionBar(getString(R.string.betting_tools), false);
                                }
                            }
                            else if(rakeCalcFragment != null)
// from rake calc to tools page
                            {
                                getSupportFragmentManager().beginTransaction().remove(rakeCalcFragment).commit();

                                if(toolsFragment != null)
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .show(toolsFragment)
                                            .commit();
                                }
                                else
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                            .commit();
                                }


                                if(toolsFragment != null)
                                {
                                    toolsFragment.setNullFragment();

                                }


                                if(getSupportActionBar() != null)
                                {
                                    setupActionBar(getString(R.string.betting_tools), false);
                                }
                            }
                            else if(sureBetCalcFragment != null)
// from sure bet calc to tools page
                            {
                                getSupportFragmentManager().beginTransaction().remove(sureBetCalcFragment).commit();

                                if(toolsFragment != null)
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .show(toolsFragment)
                                            .commit();
                                }
                                else
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                            .commit();
                                }


                                if(toolsFragment != null)
                                {
                                    toolsFragment.setNullFragment();

                                }


                                if(getSupportActionBar() != null)
                                {
                                    setupActionBar(getString(R.string.betting_tools), false);
                                }
                            }
                            else if(kellyCalcFragment != null)
// from kelly calc to tools page
                            {
                                getSupportFragmentManager().beginTransaction().remove(kellyCalcFragment).commit();

                                if(toolsFragment != null)
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .show(toolsFragment)
                                            .commit();
                                }
                                else
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                            .commit();
                                }


                                if(toolsFragment != null)
                                {
                                    toolsFragment.setNullFragment();

                                }


                                if(getSupportActionBar() != null)
                                {
                                    setupActionBar(getString(R.string.betting_tools), false);
                                }
                            }
                            else if(poissonCalcFragment != null)
// from poisson calc to tools page
                            {
                                getSupportFragmentManager().beginTransaction().remove(poissonCalcFragment).commit();

                                if(toolsFragment != null)
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .show(toolsFragment)
                                            .commit();
                                }
                                else
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                            .commit();
                                }


                                if(toolsFragment != null)
                                {
                                    toolsFragment.setNullFragment();

                                }


                                if(getSupportActionBar() != null)
                                {
                                    setupActionBar(getString(R.string.betting_tools), false);
                                }
                            }

                            //user at the more page fragment level
                            else if(removeAdsFragment != null)
// from removeAdsFragment fragment to more tab
                            {
                                // Remove-ads and settings return to the more tab rather than
                                // tools. The more fragment is shown, or added under
                                // "MORE_FRAGMENT" when missing, and the title switches to the more
                                // string.
                                getSupportFragmentManager().beginTransaction().remove(removeAdsFragment).commit();

                                if(moreFragment != null)
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .show(moreFragment)
                                            .commit();
                                }
                                else
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .add(R.id.fragment_container, new MoreFragment(), "MORE_FRAGMENT")
                                            .commit();
                                }


                                if(getSupportActionBar() != null)
                                {
                                    setupActionBar(getString(R.string.more), false);
                                }
                            }
                            else if(settingsFragment != null)
// from settingsFragment fragment to more tab
                            {
                                getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();

                                if(moreFragment != null)
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .show(moreFragment)
                                            .commit();
                                }
                                else
                                {
                                    getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                    R.anim.slide_in_left, R.anim.fade_out_anim)
                                            .add(R.id.fragment_container, new MoreFragment(), "MORE_FRAGMENT")
                                            .commit();
                                }


                                // Leaving settings also calls setNullFragment on an existing tools
                                // fragment, which the remove-ads branch does not do.
                                if(toolsFragment != null)
                                {
                                    toolsFragment.setNullFragment();

                                }


                                if(getSupportActionBar() != null)
                                {
                                    setupActionBar(getString(R.string.more), false);
                                }
                            }
                            else
                            {
                                // No deeper screen is open. Every top-level fragment is hidden,
                                // each in its own transaction, before the home tab is opened
                                // again, so only the reopened tab ends up visible.
                                if(vipTipsFragment != null) getSupportFragmentManager().beginTransaction().hide(vipTipsFragment).commit();
                                if(toolsFragment != null) getSupportFragmentManager().beginTransaction().hide(toolsFragment).commit();
                                if(chatFragment != null) getSupportFragmentManager().beginTransaction().hide(chatFragment).commit();
                                if(tipsMainFragment != null) getSupportFragmentManager().beginTransaction().hide(tipsMainFragment).commit();
                                if(moreFragment != null) getSupportFragmentManager().beginTransaction().hide(moreFragment).commit();

                                // The tab to reopen is chosen by the class of homeFragment. A
                                // homeFragment of any other type leaves every tab hidden.
                                if(this.homeFragment instanceof ChatFragment)
                                {
                                    openChatFragment();
                                }
                                else if(this.homeFragment instanceof TipsMainFragment)
                                {
                                    openTipsFragment();
                                }
                                else if(this.homeFragment instanceof ToolsFragment)
                                {
                                    openToolsFragment();
                                }
                            }

                        }
                        else //home fragment is showing
                        {
                            // Unlike the deep-level branch, this check does not require the
                            // betting fragment to be visible. A spinner that differs from
                            // bettingPeriod is reset before the exit dialog is offered.
                            if(betsMainFragment != null && betsMainFragment.getViewPagerCurrentItem() == 1)
                            {
                                betsMainFragment.setViewPagerItemSelectedOnBackPressed();
                            }
                            else if(periodSpinner.getSelectedItemPosition() != bettingPeriod)
                            {
                                periodSpinner.setSelection((int) bettingPeriod);
                            }
                            else
                            {

                                // On the home screen with nothing left to reset, the user is asked
                                // before the activity finishes. The dialog is cancelable, so back
                                // or a tap outside dismisses it the same as No.
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setCancelable(true);
                                builder.setTitle(getString(R.string.exit));
                                builder.setMessage(getResources().getString(R.string.exit_app));
                                builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                                    dialog.cancel();//cancel the dialog when NO is clicked
                                });
                                builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {

                                    // finish() ends only this activity; the No button and
                                    // cancelling keep it open.
                                    finish(); //exit activity/app when yes is clicked
                                });

                                builder.setIcon(R.drawable.exit_app);

                                AlertDialog alert = builder.create();
                                alert.show();

                                // getButton returns null until the dialog has been shown, so the
                                // colours are set after show(). nbutton holds the positive button
                                // and pbutton the negative one, and both become black.
                                Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                Button pbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                                nbutton.setTextColor(getResources().getColor(R.color.black));
                                pbutton.setTextColor(getResources().getColor(R.color.black));
                            }
                        }
                    }
                }
                else
                {
                    // Without a home fragment, the same resets apply and then one deeper screen is
                    // removed. This path has no exit dialog, so back cannot leave the activity
                    // from here.
                    if(betsMainFragment != null && betsMainFragment.isVisible() &&
                            betsMainFragment.getViewPagerCurrentItem() == 1)
                    {
                        betsMainFragment.setViewPagerItemSelectedOnBackPressed();
                    }
                    else if(betsMainFragment != null && betsMainFragment.isVisible() &&
                            periodSpinner.getSelectedItemPosition() != bettingPeriod)
                    {
                        periodSpinner.setSelection((int) bettingPeriod);
                    }
                    else
                    {
                        //open the home tools fragment
                        //remove all fragments that distract him
                        if(betsMainFragment != null)
                        {
                            // This mirrors the deep-level branch above step for step. A change to
                            // one navigation step has to be made in both places.
                            getSupportFragmentManager().beginTransaction().remove(betsMainFragment).commit();

                            if(toolsFragment != null)
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .show(toolsFragment)
                                        .commit();
                            }
                            else
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                        .commit();
                            }

                            // As above, only leaving the betting screen hides the add-bet button.
                            fabAddBet.hide();

                            if(toolsFragment != null)
                            {
                                toolsFragment.setNullFragment();

                            }


                            if(getSupportActionBar() != null)
                            {
                                setupActionBar(getString(R.string.betting_tools), false);
                            }
                        }
                        else if(oddsCalcFragment != null)
// from odds calc to tools page
                        {
                            // Same fixed order as above: only the first non-null calculator is
                            // removed on each press.
                            getSupportFragmentManager().beginTransaction().remove(oddsCalcFragment).commit();

                            if(toolsFragment != null)
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .show(toolsFragment)
                                        .commit();
                            }
                            else
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                        .commit();
                            }

                            if(toolsFragment != null)
                            {
                                toolsFragment.setNullFragment();

                            }

                            if(getSupportActionBar() != null)
                            {
                                setupActionBar(getString(R.string.betting_tools), false);
                            }
                        }
                        else if(trixieCalcFragment != null)
// from trixie calc to tools page
                        {
                            getSupportFragmentManager().beginTransaction().remove(trixieCalcFragment).commit();

                            if(toolsFragment != null)
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .show(toolsFragment)
                                        .commit();
                            }
                            else
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                        .commit();
                            }


                            if(toolsFragment != null)
                            {
                                toolsFragment.setNullFragment();

                            }


                            if(getSupportActionBar() != null)
                            {
                                setupActionBar(getString(R.string.betting_tools), false);
                            }
                        }
                        else if(rakeCalcFragment != null)
// from rake calc to tools page
                        {
                            getSupportFragmentManager().beginTransaction().remove(rakeCalcFragment).commit();

                            if(toolsFragment != null)
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .show(toolsFragment)
                                        .commit();
                            }
                            else
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                        .commit();
                            }


                            if(toolsFragment != null)
                            {
                                toolsFragment.setNullFragment();

                            }


                            if(getSupportActionBar() != null)
                            {
                                setupActionBar(getString(R.string.betting_tools), false);
                            }
                        }
                        else if(sureBetCalcFragment != null)
// from sure bet calc to tools page
                        {
                            getSupportFragmentManager().beginTransaction().remove(sureBetCalcFragment).commit();

                            if(toolsFragment != null)
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .show(toolsFragment)
                                        .commit();
                            }
                            else
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                        .commit();
                            }


                            if(toolsFragment != null)
                            {
                                toolsFragment.setNullFragment();

                            }


                            if(getSupportActionBar() != null)
                            {
                                setupActionBar(getString(R.string.betting_tools), false);
                            }
                        }
                        else if(kellyCalcFragment != null)
// from kelly calc to tools page
                        {
                            getSupportFragmentManager().beginTransaction().remove(kellyCalcFragment).commit();

                            if(toolsFragment != null)
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .show(toolsFragment)
                                        .commit();
                            }
                            else
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                        .commit();
                            }


                            if(toolsFragment != null)
                            {
                                toolsFragment.setNullFragment();

                            }


                            if(getSupportActionBar() != null)
                            {
                                setupActionBar(getString(R.string.betting_tools), false);
                            }
                        }
                        else if(poissonCalcFragment != null)
// from poisson calc to tools page
                        {
                            getSupportFragmentManager().beginTransaction().remove(poissonCalcFragment).commit();

                            if(toolsFragment != null)
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .show(toolsFragment)
                                        .commit();
                            }
                            else
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .add(R.id.fragment_container, new ToolsFragment(), "TOOLS_FRAGMENT")
                                        .commit();
                            }


                            if(toolsFragment != null)
                            {
                                toolsFragment.setNullFragment();

                            }


                            if(getSupportActionBar() != null)
                            {
                                setupActionBar(getString(R.string.betting_tools), false);
                            }
                        }
                            //user at the more page fragment level
                            else if(removeAdsFragment != null)
// from removeAdsFragment fragment to more tab
                        {
                            // Remove-ads returns to the more tab and, unlike settings, leaves the
                            // tools fragment state alone.
                            getSupportFragmentManager().beginTransaction().remove(removeAdsFragment).commit();

                            if(moreFragment != null)
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .show(moreFragment)
                                        .commit();
                            }
                            else
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .add(R.id.fragment_container, new MoreFragment(), "MORE_FRAGMENT")
                                        .commit();
                            }


                            if(getSupportActionBar() != null)
                            {
                                setupActionBar(getString(R.string.more), false);
                            }
                        }
                            else if(settingsFragment != null)
// from settingsFragment fragment to more tab
                        {
                            getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();

                            if(moreFragment != null)
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .show(moreFragment)
                                        .commit();
                            }
                            else
                            {
                                getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.slide_in_left, R.anim.fade_out_anim,
                                                R.anim.slide_in_left, R.anim.fade_out_anim)
                                        .add(R.id.fragment_container, new MoreFragment(), "MORE_FRAGMENT")
                                        .commit();
                            }


                            if(toolsFragment != null)
                            {
                                toolsFragment.setNullFragment();

                            }


                            if(getSupportActionBar() != null)
                            {
                                setupActionBar(getString(R.string.more), false);
                            }
                        }
                        else
                        {
                            // Every top-level fragment is hidden before the default tab is
                            // reopened, so at most one tab is visible afterwards.
                            if(vipTipsFragment != null) getSupportFragmentManager().beginTransaction().hide(vipTipsFragment).commit();
                            if(toolsFragment != null) getSupportFragmentManager().beginTransaction().hide(toolsFragment).commit();
                            if(chatFragment != null) getSupportFragmentManager().beginTransaction().hide(chatFragment).commit();
                            if(tipsMainFragment != null) getSupportFragmentManager().beginTransaction().hide(tipsMainFragment).commit();
                            if(moreFragment != null) getSupportFragmentManager().beginTransaction().hide(moreFragment).commit();

                            // Compared case-insensitively, so "tips" or "Tips" both open the tips
                            // tab here. A value that matches none of the three leaves every tab
                            // hidden.
                            if(getDefaultTab().equalsIgnoreCase("TIPS"))
                            {
                                openTipsFragment();
                            }
                            else if(getDefaultTab().equalsIgnoreCase("TOOLS"))
                            {
                                openToolsFragment();
                            }
                            else if(getDefaultTab().equalsIgnoreCase("CHAT"))
                            {
                                openChatFragment();
                            }
                        }

                    }
                }
            }
        }
    }
    }
}
