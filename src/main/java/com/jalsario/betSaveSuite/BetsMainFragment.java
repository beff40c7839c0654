package com.jalsario.betSaveSuite;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

/**
 * The bet tracker (tag MAIN_FRAGMENT): a pager with the bets list (page 0, tag "f0") and the
 * totals (page 1, tag "f1"). MainActivity's filter, remove and date-range calls arrive here and
 * are passed on to the bets list.
 */
public class BetsMainFragment extends Fragment implements MainActivity.betFilter, MainActivity.removeBets, MainActivity.dateRangeBets {
    private TabLayout tabLayout;
    private ViewPager2 viewPager2;
    /**
     * The bets tab's text. Kept here because the mediator sets the tab texts again whenever the
     * pages change.
     */
    private String betsTabTitle;

    public BetsMainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_bets_main, container, false);

        tabLayout = itemView.findViewById(R.id.tabLayoutBets);
        viewPager2 = itemView.findViewById(R.id.viewPagerBets);

        if (betsTabTitle == null) {
            betsTabTitle = getResources().getStringArray(R.array.tab_titles)[0];
        }

        // Page order is the order of addFragment calls. Callers take the first child fragment as
        // the bets list, so BetsFragment is added first.
        ViewPager2Adapter adapter = new ViewPager2Adapter(getChildFragmentManager(), getLifecycle());
        adapter.addFragment(new BetsFragment());
        adapter.addFragment(new TotalsFragment());

        viewPager2.setAdapter(adapter);
        // Both pages are created at once and kept, so the child fragments stay in page order and
        // the totals exist for currency updates before the user opens them.
        viewPager2.setOffscreenPageLimit(1);

        new TabLayoutMediator(tabLayout, viewPager2,
                (tab, position) -> tab.setText(position == 0 ? betsTabTitle : getString(R.string.totals))
        ).attach();

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Posted so the FAB change runs after the page change has finished.
                new Handler().post(() -> updateFab(position));
            }
        });

        return itemView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // The bottom items were disabled when this fragment was added.
            ((MainActivity) getActivity()).enableBottomMenuItems(true);
            new Handler().post(() -> updateFab(getViewPagerCurrentItem()));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            new Handler().post(() -> updateFab(getViewPagerCurrentItem()));
        }
    }

    /**
     * The add-bet FAB shows only on the bets page of the current betting period.
     */
    private void updateFab(int position) {
        if (getActivity() != null && isVisible()) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.showFab(position == 0 && mainActivity.getSpinnerPosition() == MainActivity.bettingPeriod);
        }
    }

    /**
     * @return the bets list page, or null before the pager has created it
     */
    private BetsFragment getBetsFragment() {
        if (isAdded()) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("f0");
            if (fragment instanceof BetsFragment) {
                return (BetsFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public void filter(String filterType, Boolean value) {
        BetsFragment betsFragment = getBetsFragment();
        if (betsFragment != null) {
            betsFragment.filter(filterType, value);
        }
    }

    @Override
    public void removeAllBets(Boolean removeAll) {
        BetsFragment betsFragment = getBetsFragment();
        if (betsFragment != null) {
            betsFragment.removeAllBets(removeAll);
        }
    }

    @Override
    public void dateRangeFilter(ArrayList<Bet> bets) {
        BetsFragment betsFragment = getBetsFragment();
        if (betsFragment != null) {
            betsFragment.dateRangeFilter(bets);
        }
    }

    int getViewPagerCurrentItem() {
        return viewPager2 != null ? viewPager2.getCurrentItem() : 0;
    }

    /**
     * Back from the totals goes to the bets list.
     */
    void setViewPagerItemSelectedOnBackPressed() {
        if (viewPager2 != null) {
            viewPager2.setCurrentItem(0);
        }
    }

    /**
     * Sets the bets tab's text, e.g. "Bets (12)" or a filter's title with its count.
     */
    void setTabLayoutTitlesAndCount(String title) {
        betsTabTitle = title;
        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tab.setText(title);
            }
        }
    }
}
