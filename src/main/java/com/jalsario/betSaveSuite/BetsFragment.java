/*
 * Lists the signed-in user's bets from the Firestore collection users/{uid}/bets in a RecyclerView
 * and handles the host activity's filter, date-range and remove-all callbacks. Outside date mode,
 * each change of view builds a query on top of periodQuery and wraps it in a new
 * BetsFirestoreAdapter that streams live updates. The same query is also fetched once, and that
 * snapshot refills allBets or betSearchResults and is pushed into the activity-scoped
 * SharedViewModel. In date mode, filtering runs in memory over dateSearchResults, and a
 * RecyclerViewFilterAdapter takes the adapter's place on the RecyclerView. The Firestore adapter
 * calls updateProgressBar back once data has loaded; that hides the spinner, sets the empty
 * message and restores the scroll position saved in onPause unless scrollToTop was set.
 */
package com.jalsario.betSaveSuite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.LoginManager;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The callback interfaces betFilter, removeBets and dateRangeBets are declared in MainActivity,
 * and updateBetsProgressBar in BetsFirestoreAdapter. Instances of this fragment are passed into
 * each BetsFirestoreAdapter as the receiver of updateProgressBar.
 */
public class BetsFragment extends Fragment implements MainActivity.betFilter, MainActivity.removeBets, MainActivity.dateRangeBets, BetsFirestoreAdapter.updateBetsProgressBar {
    private RecyclerView recyclerView;
    /**
     * The current Firestore-backed adapter. It is replaced, never re-pointed, whenever the query
     * changes, so the old one has to stop listening first. It is null until onStart or
     * setBetsQuery builds one, and it keeps the last Firestore adapter even while a
     * RecyclerViewFilterAdapter is attached in date mode.
     */
    private FirestoreRecyclerAdapter<Bet, BetsViewHolder> recyclerViewAdapter;
    private String userID;
    /**
     * Stays null when no Firebase user existed at onCreateView; onStart builds no query in that
     * case.
     */
    private CollectionReference betsDbRef;
    /**
     * Static, so getAllBets can return it without a fragment instance. onCreateView assigns a new
     * empty list each time and the fetch callbacks clear and refill it in place, so a reference
     * taken before a view recreation points at the earlier list.
     */
    private static ArrayList<Bet> allBets;
    /**
     * Results of the latest active filter. setFilterQuery's fetch fills it in Firestore mode, and
     * the loops in updateBets fill it in date mode; it is cleared at the start of each updateBets
     * call.
     */
    private final ArrayList<Bet> betSearchResults = new ArrayList<>();
    /**
     * Copy of the list last passed to dateRangeFilter. Every date-mode filter in updateBets scans
     * this list, and clearing such a filter shows it again unchanged.
     */
    private final ArrayList<Bet> dateSearchResults = new ArrayList<>();
    /**
     * The base query for the current betting period, ordered by id descending; each non-date
     * filter chains whereEqualTo clauses onto it. A null value tells onStart that it has not been
     * built yet for this fragment instance.
     */
    private Query periodQuery = null;
    /**
     * True while a non-date filter is active. It chooses, inside the asynchronous fetch callbacks,
     * whether results land in allBets or betSearchResults. Only filter() sets it, and only when
     * the date filter is off.
     */
    private boolean isFiltering = false;
    /**
     * A one-shot request to show the list from the top. dateRangeFilter and clearing the date key
     * set it; onResume and updateProgressBar skip the saved-position restore while it is true, and
     * both reset it to false.
     */
    private boolean scrollToTop = false;
    /**
     * Rebuilt in each onPause to hold the layout manager's state under the key RECYCLER_STATE;
     * scrollRecyclerViewToLastPosition reads it back.
     */
    private Bundle recyclerViewSavedState;
    private Parcelable listState;
    private TextView noBetsMsg;
    /**
     * Shown whenever a new Firestore adapter starts loading; only updateProgressBar hides it.
     */
    private ProgressBar progressBar;
    /**
     * Activity-scoped, so other fragments of the same activity get the same instance; set in
     * onViewCreated and null-checked before each use.
     */
    private SharedViewModel viewModel;

    /**
     * Applies the saved language during creation, before onCreateView inflates the layout and
     * reads strings. The fragment is attached by now, so loadLocale's getActivity() check passes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLocale();
    }

    /**
     * Inflates the list, reads the user's bets path and installs the FAB scroll behaviour. Without
     * a user, it runs the sign-out steps, shows an error toast and opens LoginActivity. No query
     * starts here; onStart starts it.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bets, container, false);

        recyclerView = view.findViewById(R.id.betList);
        // A custom LinearLayoutManager subclass; onPause saves its state and
        // scrollRecyclerViewToLastPosition restores it.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

        noBetsMsg = view.findViewById(R.id.noBetsMsg);
        progressBar = view.findViewById(R.id.progressBets);

        // A fresh empty list on each view creation; the one-time fetch in onStart fills it.
        allBets = new ArrayList<>();
        Collections.reverse(allBets);

        // The collection path includes the uid, so betsDbRef is built only when getCurrentUser()
        // returns a user; otherwise it stays null and every query-building step that checks it is
        // skipped.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            userID = FirebaseAuth.getInstance().getCurrentUser().getUid();
            betsDbRef = FirebaseFirestore.getInstance().collection("users").document(userID)
                    .collection("bets");
        } else {
            if (getActivity() != null && getContext() != null) {
                // These options request an ID token and e-mail. The client built from them is used
                // here only to call signOut.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

                GoogleSignInClient signInClient = GoogleSignIn.getClient(getContext(), gso);
                // The tips fragment is found by its tag so that its listeners can be stopped along
                // with this fragment's before Firebase signs out; a null result just skips that
                // step.
                TipsMainFragment tipsFragment = (TipsMainFragment) ((MainActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");

                // Google sign-out is asynchronous, so stopping the listeners and the Firebase
                // sign-out wait in its completion listener. That listener runs whether the Google
                // call succeeds or fails.
                if (GoogleSignIn.getLastSignedInAccount(getContext()) != null) {
                    // Try to sign out from Google, and then sign out from Firebase.
                    signInClient.signOut().addOnCompleteListener(task -> {
                        // Stopping the Firestore adapters before Firebase signs out means their
                        // snapshot listeners are gone before the user's authentication ends.
                        stopListeners();

                        if (tipsFragment != null)
                            tipsFragment.stopListeners();

                        FirebaseAuth.getInstance().signOut();
                    });
                } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    // Sign out from Firebase.
                    stopListeners();

                    if (tipsFragment != null) {
                        tipsFragment.stopListeners();
                    }

                    // The Facebook SDK session is logged out before Firebase, the same order as
                    // the Google branch: provider first, Firebase last.
                    if (LoginManager.getInstance() != null) {
                        LoginManager.getInstance().logOut();
                    }

                    FirebaseAuth.getInstance().signOut();
                }

                // Called on the activity after the sign-out branch and before the login screen
                // opens, whichever branch ran.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).removeKeepUserIn();
                }

                Toast.makeText(getContext(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                // FLAG_ACTIVITY_CLEAR_TOP plus the SIGNED_OUT extra opens LoginActivity. Finishing
                // MainActivity right after takes it off the back stack, so Back does not return to
                // this list.
                startActivity(new Intent((MainActivity) getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("SIGNED_OUT", true));

                // Finish the "MainActivity" activity.
                ((MainActivity) getActivity()).finish();
            }
        }

        // Hides the floating button while scrolling down (dy > 0) and shows it while scrolling up
        // (dy < 0), but only while the activity's spinner position equals
        // MainActivity.bettingPeriod. Checking fabState() first means showFab is called only when
        // the state changes. For example, dy 15 with fabState() true calls showFab(false), and dy
        // 0 changes nothing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getActivity() != null && ((MainActivity) getActivity()).getSpinnerPosition() == MainActivity.bettingPeriod) {
                    if (getActivity() != null && dy > 0 && ((MainActivity) getActivity()).fabState()) {
                        ((MainActivity) getActivity()).showFab(false);
                    } else if (getActivity() != null && dy < 0 && !((MainActivity) getActivity()).fabState()) {
                        ((MainActivity) getActivity()).showFab(true);
                    }
                }
            }
        });

        return view;
    }

    /**
     * On the first start, builds periodQuery and the adapter. On later starts, reuses them and
     * restarts listening. In date mode, it only refreshes the empty message, because the filter
     * adapter stays in place.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onStart() {
        super.onStart();

        // periodQuery is null only before the first start after creation; setBetsQuery may build
        // it earlier, and then this branch is skipped.
        if (periodQuery == null && betsDbRef != null) {
            progressBar.setVisibility(View.VISIBLE);
            // Example: MainActivity.bettingPeriod 3 gives bets where betting_period equals 3,
            // highest id first. An equality filter combined with orderBy on another field needs a
            // matching Firestore composite index.
            periodQuery = betsDbRef.orderBy("id", Query.Direction.DESCENDING).whereEqualTo("betting_period", MainActivity.bettingPeriod);

            // The initial adapter lists the current period's bets held in periodQuery, newest id
            // first.
            if (getActivity() != null && !((MainActivity) getActivity()).getDateFilterOn()) {
                FirestoreRecyclerOptions<Bet> betQueryOptions = new FirestoreRecyclerOptions.Builder<Bet>()
                        .setQuery(periodQuery, Bet.class).build();

                // Passes MainActivity.displayAds and this fragment, so the adapter can call
                // updateProgressBar when its data arrives.
                recyclerViewAdapter = new BetsFirestoreAdapter(getContext(), betQueryOptions, MainActivity.displayAds, this);
                recyclerView.setAdapter((RecyclerView.Adapter) recyclerViewAdapter);
            }

            // If the date filter was already on at the first start, no adapter was built above, so
            // this guard skips both listening and the fetch.
            if (recyclerViewAdapter != null) {
                recyclerViewAdapter.startListening();

                // A one-time get() runs next to the live listener so that allBets holds a plain
                // list for the view model. When isFiltering is true, the fetched snapshot is not
                // stored, and betSearchResults is published instead.
                periodQuery.get().addOnSuccessListener((QuerySnapshot snapshots) -> {
                    if (!isFiltering && snapshots != null) {
                        // The generic empty text is set here, when loading the unfiltered period;
                        // filter fetches switch it to no_bets_found_filter.
                        noBetsMsg.setText(R.string.start_adding_your_bets);
                        allBets.clear();

                        for (QueryDocumentSnapshot snapshot : snapshots) {
                            Bet bet = snapshot.toObject(Bet.class);
                            allBets.add(bet);
                        }

                        if (viewModel != null) {
                            viewModel.updateBets(allBets);
                        }
                    } else {
                        if (viewModel != null) {
                            viewModel.updateBets(betSearchResults);
                        }
                    }
                }).addOnFailureListener(e -> Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show());
            }
        } else {
            // On a restart outside date mode, the existing Firestore adapter resumes listening,
            // and the fetch refreshes allBets because onStop may have missed changes.
            if (getActivity() != null && recyclerViewAdapter != null && !((MainActivity) getActivity()).getDateFilterOn()) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerViewAdapter.startListening();

                periodQuery.get().addOnSuccessListener((QuerySnapshot snapshots) -> {
                    if (!isFiltering && snapshots != null) {
                        noBetsMsg.setText(R.string.start_adding_your_bets);
                        allBets.clear();

                        for (QueryDocumentSnapshot snapshot : snapshots) {
                            Bet bet = snapshot.toObject(Bet.class);
                            allBets.add(bet);
                        }

                        if (viewModel != null) {
                            viewModel.updateBets(allBets);
                        }
                    } else {
                        if (viewModel != null) {
                            viewModel.updateBets(betSearchResults);
                        }
                    }
                }).addOnFailureListener(e -> Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show());
            } else {
                // Date mode, or no adapter: no query runs, so the empty message is set directly
                // from the attached adapter's item count, for example 0 items shows
                // no_bets_found_filter.
                if (recyclerView.getAdapter() != null) {
                    if (recyclerView.getAdapter().getItemCount() == 0) {
                        noBetsMsg.setText(getString(R.string.no_bets_found_filter));
                        noBetsMsg.setVisibility(View.VISIBLE);
                    } else {
                        noBetsMsg.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Lets the sign-out path stop the Firestore listener without waiting for onStop. It does
     * nothing before the first adapter exists.
     */
    void stopListeners() {
        if (recyclerViewAdapter != null)
            recyclerViewAdapter.stopListening();
    }

    /**
     * Stopping in onStop pairs with startListening in onStart, so no snapshot listener runs while
     * the fragment is not started.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (recyclerViewAdapter != null)
            recyclerViewAdapter.stopListening();

        // The empty message is hidden so that the next start or progress callback decides again
        // whether to show it.
        if (noBetsMsg.getVisibility() == View.VISIBLE) {
            noBetsMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the shared static list itself, not a copy, so its contents change whenever a fetch
     * callback refills it.
     */
    static ArrayList<Bet> getAllBets() {
        return allBets;
    }

    /**
     * Rebuilds periodQuery for a betting period, swaps in a new Firestore adapter and refetches
     * allBets. A period of -1 drops the betting_period clause and lists all bets by id descending.
     * With betsDbRef null, the previous periodQuery is kept.
     */
    @SuppressLint("NotifyDataSetChanged")
    void setBetsQuery(long bettingPeriod) {
        // Set the betsQuery parameter to show only bets that correspond to this betting period.
        if (bettingPeriod != -1) {
            if (betsDbRef != null) {
                periodQuery = betsDbRef.orderBy("id", Query.Direction.DESCENDING).whereEqualTo("betting_period", bettingPeriod);
            }
        } else {
            if (betsDbRef != null)
                periodQuery = betsDbRef.orderBy("id", Query.Direction.DESCENDING);
        }

        // The old adapter stops listening before it is dropped; otherwise its snapshot listener
        // would keep running next to the new one.
        if (recyclerViewAdapter != null)
            recyclerViewAdapter.stopListening();

        FirestoreRecyclerOptions<Bet> betQueryOptions = new FirestoreRecyclerOptions.Builder<Bet>()
                .setQuery(periodQuery, Bet.class).build();

        // The progress bar is not made visible here, unlike in setFilterQuery; updateProgressBar
        // still hides it when the new data arrives.
        recyclerViewAdapter = new BetsFirestoreAdapter(getContext(), betQueryOptions, MainActivity.displayAds, this);
        recyclerView.setAdapter((RecyclerView.Adapter) recyclerViewAdapter);

        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.startListening();

            // Same one-time fetch as in onStart: without an active filter it refills allBets, and
            // with one it republishes betSearchResults untouched.
            periodQuery.get().addOnSuccessListener((QuerySnapshot snapshots) -> {
                if (!isFiltering && snapshots != null) {
                    noBetsMsg.setText(R.string.start_adding_your_bets);
                    allBets.clear();

                    for (QueryDocumentSnapshot snapshot : snapshots) {
                        Bet bet = snapshot.toObject(Bet.class);
                        allBets.add(bet);
                    }

                    // Update the sharedViewModel watching for changes to this ArrayList from other fragments.
                    if (viewModel != null) {
                        viewModel.updateBets(allBets);
                    }
                } else {
                    if (viewModel != null) {
                        viewModel.updateBets(betSearchResults);
                    }
                }
            }).addOnFailureListener(e -> Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Connects to the activity-scoped SharedViewModel after the view exists, so the observer can
     * be tied to the view's lifecycle.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The sharedViewModel is scoped to the hosting activity so the bets can be shared with other fragments.
        if (getActivity() != null && isAdded()) {
            // The view model is obtained on every view creation, including after the view is
            // restored from saved state.
            viewModel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);
            // The observer only logs each update. Observing with getViewLifecycleOwner removes it
            // when the view is destroyed, so re-created views do not stack observers.
            viewModel.getUpdatedBets().observe(getViewLifecycleOwner(), bets -> {
                Log.d("OBSERVER", "OBSERVE");
            });
        }
    }

    /**
     * Saves the layout manager's scroll state, which scrollRecyclerViewToLastPosition restores
     * after the next load or resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // A new Bundle each time, so only the latest pause's state is ever restored.
        recyclerViewSavedState = new Bundle();
        if(recyclerView.getLayoutManager() != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
            recyclerViewSavedState.putParcelable("RECYCLER_STATE", listState);
        }
    }

    /**
     * Restores the scroll position from onPause unless the activity reports that a bet was just
     * added. The flag is then cleared in every case, so a skipped restore affects one call only.
     */
    private void scrollRecyclerViewToLastPosition() {
        if (getActivity() != null && recyclerViewSavedState != null && !((MainActivity) getActivity()).getBetAdded()) {
            // Restore the scroll position saved in onPause().
            new Handler().post(() -> {
                // Runs as a posted main-thread message, so the restore happens after the adapter
                // change in progress has been handled rather than during it.
                listState = recyclerViewSavedState.getParcelable("RECYCLER_STATE");
                if (recyclerView.getLayoutManager() != null)
                    recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            });
            // Restore state.
            recyclerView.setLayoutManager(recyclerView.getLayoutManager());
        }

        // Cleared whether or not a restore happened, so the next restore takes place normally.
        if (getActivity() != null)
            ((MainActivity) getActivity()).setBetAdded(false);
    }

    /**
     * In Firestore mode no restore is needed here, because updateProgressBar restores the position
     * once the data has loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        // With the date filter on, restore the last scroll position unless a scroll to top was requested.
        if (getActivity() != null && ((MainActivity) getActivity()).getDateFilterOn() && !scrollToTop) {
            scrollRecyclerViewToLastPosition();
        }
        // Reset on every resume so that a scroll-to-top request applies to one restore at most.
        scrollToTop = false;
    }

    /**
     * Sends the filtered count to the activity; skipped when the fragment is detached.
     */
    private void setBetsCount(long count) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).getBetsCount(count);
        }
    }

    /**
     * Shows the spinner, swaps in a Firestore adapter for the given query and fetches the query
     * once; the adapter's updateProgressBar callback hides the spinner later.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setFilterQuery(Query query) {
        progressBar.setVisibility(View.VISIBLE);

        // The previous adapter stops first, so only one snapshot listener stays active.
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.stopListening();
        }

        FirestoreRecyclerOptions<Bet> betsQueryOptions = new FirestoreRecyclerOptions.Builder<Bet>()
                .setQuery(query, Bet.class).build();

        recyclerViewAdapter = new BetsFirestoreAdapter(getContext(), betsQueryOptions, MainActivity.displayAds, this);
        recyclerView.setAdapter((RecyclerView.Adapter) recyclerViewAdapter);

        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.startListening();

            // The snapshot listener and this get() are separate reads of the same query, so the
            // list and the view model can briefly disagree until both complete.
            query.get().addOnSuccessListener((QuerySnapshot snapshots) -> {
                // Firestore success listeners run on the main thread after filter() has returned,
                // so isFiltering already reflects the new filter. True stores matches in
                // betSearchResults; false, a cleared filter, refills allBets from the base query.
                if (isFiltering && snapshots != null) {
                    noBetsMsg.setText(R.string.no_bets_found_filter);
                    betSearchResults.clear();

                    for (QueryDocumentSnapshot snapshot : snapshots) {
                        Bet bet = snapshot.toObject(Bet.class);
                        betSearchResults.add(bet);
                    }

                    // Update the sharedViewModel watching for changes to this ArrayList from other fragments.
                    if (viewModel != null) {
                        viewModel.updateBets(betSearchResults);
                    }
                } else {
                    // A cleared filter (periodQuery passed in) lands here and restores the generic
                    // empty text along with the full list.
                    if (snapshots != null) {
                        noBetsMsg.setText(R.string.start_adding_your_bets);
                        allBets.clear();

                        for (QueryDocumentSnapshot snapshot : snapshots) {
                            Bet bet = snapshot.toObject(Bet.class);
                            allBets.add(bet);
                        }

                        // Update the sharedViewModel watching for changes to this ArrayList from other fragments.
                        if (viewModel != null) {
                            viewModel.updateBets(allBets);
                        }
                    }
                }
            }).addOnFailureListener(e -> Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * The date-mode counterpart of setFilterQuery. It shows an in-memory list through a
     * RecyclerViewFilterAdapter, publishes the list, toggles the empty message and reports the
     * count; no Firestore read is involved.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setDateFilter(ArrayList<Bet> filteredBets) {
        // Stays null when the fragment is detached. setAdapter(null) then removes the list from
        // the screen rather than keeping stale rows.
        RecyclerViewFilterAdapter recyclerViewFilterAdapter = null;

        if (getActivity() != null) {
            recyclerViewFilterAdapter = new RecyclerViewFilterAdapter(getContext(), filteredBets, ((MainActivity) getActivity()).isDisplayAds());
        }

        recyclerView.setAdapter(recyclerViewFilterAdapter);
        if(recyclerViewFilterAdapter != null)
            recyclerViewFilterAdapter.notifyDataSetChanged();

        // Update the sharedViewModel watching for changes to this ArrayList from other fragments.
        if(viewModel != null) {
            // When called with betSearchResults, the view model receives that same list object,
            // which the next updateBets call clears and refills.
            viewModel.updateBets(filteredBets);
        }

        // Show a message when no bets match the filter.
        if (filteredBets.size() == 0) {
            // Zero matches: the filter-specific text is shown and fades in, but only while the
            // fragment is added, since loading the animation needs a context.
            noBetsMsg.setText(getString(R.string.no_bets_found_filter));
            noBetsMsg.setVisibility(View.VISIBLE);

            if (isAdded())
                noBetsMsg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_anim));
        } else {
            noBetsMsg.setVisibility(View.GONE);
        }

        // Set the number of filtered bets in the main activity.
        setBetsCount(filteredBets.size());
    }

    /**
     * Routes one filter key, a "+"-joined mix of outcome (won or lost), timing (prematch or live)
     * and size (single, double or parlay), to one of two paths. In date mode it scans
     * dateSearchResults in memory into betSearchResults and calls setDateFilter. Otherwise it
     * chains whereEqualTo clauses onto periodQuery and calls setFilterQuery. hasActiveFilter false
     * means the filter was cleared, so dateSearchResults or periodQuery is shown unchanged. Keys
     * outside the switch only leave betSearchResults empty.
     */
    @SuppressLint("NonConstantResourceId")
    private void updateBets(String options, Boolean hasActiveFilter) {
        // Cleared first, so each date-mode loop below starts from an empty result list.
        betSearchResults.clear();

        // With the fragment detached, nothing is filtered; betSearchResults just stays empty.
        if (getActivity() != null) {
            switch (options) {
                case "won":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // getWon() returns a Boolean that can be null; the null check
                                // keeps unboxing from throwing, and such bets match no won filter.
                                if (bet.getWon() != null && bet.getWon()) {
                                    betSearchResults.add(bet);
                                }
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        // Firestore path: for example, period 3 with the won key queries
                        // betting_period == 3 and won == true, still ordered by id descending.
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "lost":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // In the plain lost key, a bet whose won value is null is not
                                // added; its getInfo text is shown as a toast instead, one toast
                                // per such bet.
                                if (bet.getWon() == null) {
                                    Toast.makeText(getContext(), bet.getInfo(getContext()), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!bet.getWon())
                                        betSearchResults.add(bet);
                                }
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", false));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "single":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // Size keys compare the selection count: 1 is single, 2 is double
                                // and more than 2 is parlay. For example, a 3-selection bet
                                // matches only parlay.
                                if (bet.getSelections() == 1)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("selections", 1));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "double":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getSelections() == 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("selections", 2));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "parlay":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // In memory, parlay means getSelections() > 2, while the Firestore
                                // path tests the stored parlay field. The two paths return the
                                // same bets only when parlay is stored true exactly for bets with
                                // more than two selections.
                                if (bet.getSelections() > 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        // Each combination of equality fields with the id ordering is a separate
                        // Firestore query shape and needs its own composite index.
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("parlay", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "won+prematch":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // Won plus prematch: a bet matches when won is non-null and true
                                // and getLive() is false, for example won true, live false, any
                                // selection count.
                                if (bet.getWon() != null && bet.getWon() && !bet.getLive())
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        // Two equality clauses narrow the period query: won == true and live ==
                        // false.
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", true).whereEqualTo("live", false));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "won+prematch+single":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // Three conditions must all hold: won true, not live, and exactly
                                // one selection. A won prematch double fails only the last test.
                                if (bet.getWon() != null && bet.getWon() && !bet.getLive() && bet.getSelections() == 1)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        // Query form of the same rule: won == true, live == false and selections
                        // == 1 on top of the period clause.
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", true).whereEqualTo("live", false).whereEqualTo("selections", 1));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "won+prematch+double":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && bet.getWon() && !bet.getLive() && bet.getSelections() == 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", true).whereEqualTo("live", false).whereEqualTo("selections", 2));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "won+prematch+parlay":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && bet.getWon() && !bet.getLive() && bet.getSelections() > 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        // The parlay variant uses the stored parlay flag instead of a
                        // selection-count comparison, which Firestore equality clauses cannot
                        // express as "more than 2" here.
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", true).whereEqualTo("live", false).whereEqualTo("parlay", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "won+live":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // Won plus live: both flags must be true; a won prematch bet is
                                // left out.
                                if (bet.getWon() != null && bet.getWon() && bet.getLive())
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        // Query: won == true and live == true within the period.
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", true).whereEqualTo("live", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "won+double":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && bet.getWon() && bet.getSelections() == 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", true).whereEqualTo("selections", 2));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "won+single":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && bet.getWon() && bet.getSelections() == 1)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", true).whereEqualTo("selections", 1));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "won+parlay":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && bet.getWon() && bet.getSelections() > 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", true).whereEqualTo("parlay", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "lost+prematch":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // Lost keys require won to be non-null and false, so bets with no
                                // stored result are left out of every lost combination except the
                                // plain lost toast case.
                                if (bet.getWon() != null && !bet.getWon() && !bet.getLive())
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        // Query: won == false and live == false within the period; bets without a
                        // won field do not match an equality clause.
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", false).whereEqualTo("live", false));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "lost+prematch+single":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && !bet.getWon() && !bet.getLive() && bet.getSelections() == 1)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", false).whereEqualTo("live", false).whereEqualTo("selections", 1));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "lost+prematch+double":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && !bet.getWon() && !bet.getLive() && bet.getSelections() == 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", false).whereEqualTo("live", false).whereEqualTo("selections", 2));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "lost+prematch+parlay":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && !bet.getWon() && !bet.getLive() && bet.getSelections() > 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", false).whereEqualTo("live", false).whereEqualTo("parlay", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "lost+live":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // Lost plus live: won false and getLive() true.
                                if (bet.getWon() != null && !bet.getWon() && bet.getLive())
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        // Query: won == false and live == true.
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", false).whereEqualTo("live", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "lost+live+single":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && !bet.getWon() && bet.getLive() && bet.getSelections() == 1)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", false).whereEqualTo("live", true).whereEqualTo("selections", 1));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "lost+live+double":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && !bet.getWon() && bet.getLive() && bet.getSelections() == 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", false).whereEqualTo("live", true).whereEqualTo("selections", 2));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "lost+live+parlay":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && !bet.getWon() && bet.getLive() && bet.getSelections() > 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", false).whereEqualTo("live", true).whereEqualTo("parlay", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "lost+single":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && !bet.getWon() && bet.getSelections() == 1)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", false).whereEqualTo("selections", 1));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "lost+double":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && !bet.getWon() && bet.getSelections() == 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", false).whereEqualTo("selections", 2));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "lost+parlay":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && !bet.getWon() && bet.getSelections() > 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", false).whereEqualTo("parlay", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "prematch":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // Timing-only keys ignore the result, so won, lost and unresolved
                                // prematch bets all match.
                                if (!bet.getLive())
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        // Query: live == false only, plus the period clause.
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("live", false));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "prematch+parlay":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // Prematch plus parlay: not live and more than two selections, for
                                // example a prematch bet with 4 selections.
                                if (!bet.getLive() && bet.getSelections() > 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("live", false).whereEqualTo("parlay", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "prematch+single":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (!bet.getLive() && bet.getSelections() == 1)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("live", false).whereEqualTo("selections", 1));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "prematch+double":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (!bet.getLive() && bet.getSelections() == 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("live", false).whereEqualTo("selections", 2));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "live":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // Live-only key: getLive() true, any result and any size.
                                if (bet.getLive())
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        // Query: live == true within the period.
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("live", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "live+single":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getLive() && bet.getSelections() == 1)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("live", true).whereEqualTo("selections", 1));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "live+double":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getLive() && bet.getSelections() == 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("live", true).whereEqualTo("selections", 2));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "live+parlay":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getLive() && bet.getSelections() > 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("live", true).whereEqualTo("parlay", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "won+live+single":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                // Won, live and single: all three tests must pass; a won live
                                // double fails the selection test.
                                if (bet.getWon() != null && bet.getWon() && bet.getLive() && bet.getSelections() == 1)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        // Query with three equality clauses: won == true, live == true, selections
                        // == 1.
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", true).whereEqualTo("live", true).whereEqualTo("selections", 1));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "won+live+double":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && bet.getWon() && bet.getLive() && bet.getSelections() == 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", true).whereEqualTo("live", true).whereEqualTo("selections", 2));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                case "won+live+parlay":
                    if (((MainActivity) getActivity()).getDateFilterOn()) {
                        if (hasActiveFilter) {
                            for (Bet bet : dateSearchResults) {
                                if (bet.getWon() != null && bet.getWon() && bet.getLive() && bet.getSelections() > 2)
                                    betSearchResults.add(bet);
                            }
                            setDateFilter(betSearchResults);
                        } else {
                            setDateFilter(dateSearchResults);
                        }
                    } else {
                        if (hasActiveFilter)
                            setFilterQuery(periodQuery.whereEqualTo("won", true).whereEqualTo("live", true).whereEqualTo("parlay", true));
                        else
                            setFilterQuery(periodQuery);
                    }
                    break;
                // Only clearing the date key does something. It asks for a scroll to the top and
                // reloads the plain period query through setFilterQuery; with hasActiveFilter true
                // this key changes nothing.
                case "date":
                    if (!hasActiveFilter) {
                        scrollToTop = true;
                        setFilterQuery(periodQuery);
                    }
                    break;
            }
        }
    }

    /**
     * Runs the filter first and records isFiltering afterwards. Any fetch started inside
     * updateBets completes later on the main thread, so it still sees the new value. In date mode
     * isFiltering is left as it was, because those filters use in-memory lists.
     */
    @Override
    public void filter(String bet, Boolean hasActiveFilter) {
        updateBets(bet, hasActiveFilter);

        if (getActivity() != null && !((MainActivity) getActivity()).getDateFilterOn())
            isFiltering = hasActiveFilter;
    }

    /**
     * Acts only when deleteBets is true. It reads the whole bets collection and deletes each
     * document, then resets the stored id counter and betting period to 0, deletes photos for
     * every period from the current one down to 0, and rebuilds the list for period 0.
     */
    @Override
    public void removeAllBets(Boolean deleteBets) {
        if (deleteBets) {
            betsDbRef.get().addOnSuccessListener(querySnapshots -> {
                // An empty collection only shows the no_saved_bets toast; the counters, the photos
                // and the query are left as they are.
                if (querySnapshots.size() > 0) {
                    // Delete documents/bets from database.
                    for (QueryDocumentSnapshot snapshot : querySnapshots) {
                        // Each delete is started without being awaited, so the rest of this block
                        // runs while deletions may still be in progress.
                        snapshot.getReference().delete();
                    }

                    // Cleared immediately instead of waiting for the deletes, so getAllBets
                    // returns an empty list right away.
                    allBets.clear();
                    // Photos live under "Bet Photos"/{uid}/{period}, using the uid read in
                    // onCreateView.
                    StorageReference storageReference = FirebaseStorage.getInstance().getReference("Bet Photos").child(userID);

                    // Merging id_counter into the user document keeps that document's other
                    // fields; the static counter is reset first so the logged value matches what
                    // was written.
                    MainActivity.idCounter = 0;
                    Map<String, Object> betMap = new HashMap<>();
                    betMap.put("id_counter", MainActivity.idCounter);

                    FirebaseFirestore.getInstance().collection("users").document(userID)
                            .set(betMap, SetOptions.merge())
                            .addOnCompleteListener(v -> Log.i("IDCounter", MainActivity.idCounter + " UPDATED!"))
                            .addOnFailureListener(e -> {
                                Toast.makeText(getContext(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                                Log.i("IDCounter", MainActivity.idCounter + " NOT UPDATED!");
                            });

                    // Delete all the photos inside that folder.
                    for (int i = (int) MainActivity.bettingPeriod; i >= 0; i--) {
                        // The loop bound is read once from MainActivity.bettingPeriod before it is
                        // reset below. For example, period 2 lists folders 2, 1 and 0, each with
                        // its own asynchronous listAll.
                        storageReference.child(String.valueOf(i)).listAll().addOnCompleteListener(listResult -> {
                            ArrayList<StorageReference> photoRefs = new ArrayList<>();

                            // A failed or empty listing leaves photoRefs empty, so that folder
                            // deletes nothing. listAll returns only the files directly in the
                            // folder, not those in subfolders.
                            if (listResult.isSuccessful() && listResult.getResult() != null)
                                photoRefs = new ArrayList<>(listResult.getResult().getItems());

                            // Each photo delete is independent; outcomes are only logged, and one
                            // failure does not stop the others.
                            for (StorageReference ref : photoRefs) {
                                ref.delete().addOnCompleteListener(listResult1 -> {
                                    Log.i("PHOTO_DELETION", "DONE!");
                                }).addOnFailureListener(e -> {
                                    Log.i("PHOTO_DELETION", "ERROR!");
                                });
                            }
                        }).addOnFailureListener(e -> {
                            Toast.makeText(getContext(), "Error occurred, bet photos have not been listed correctly.", Toast.LENGTH_SHORT).show();
                        });
                    }

                    // Reset the betting period after all bets are deleted.
                    MainActivity.bettingPeriod = 0;

                    // The zeroed period is saved through the activity and also merged into the
                    // user document below, so the local and remote values match.
                    if(getActivity() != null) {
                        ((MainActivity) getActivity()).saveBettingPeriod(MainActivity.bettingPeriod);
                    }

                    Map<String, Object> periodMap = new HashMap<>();
                    periodMap.put("betting_period", MainActivity.bettingPeriod);

                    FirebaseFirestore.getInstance().collection("users").document(userID)
                            .set(periodMap, SetOptions.merge())
                            .addOnSuccessListener(v -> Log.i("BETTING_PERIOD", "SUCCESSFULLY_RESET"))
                            .addOnFailureListener(e -> Log.i("BETTING_PERIOD", "NOT_RESET"));

                    // The activity resets its own period state before setBetsQuery rebuilds the
                    // query.
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).resetBettingPeriod();
                    // Period 0 is not -1, so the rebuilt query keeps a betting_period == 0 clause;
                    // the new adapter and fetch then show the now-empty collection.
                    setBetsQuery(MainActivity.bettingPeriod);

                    if (getActivity() != null)
                        Toast.makeText(getActivity(), getResources().getString(R.string.all_bets_removed), Toast.LENGTH_SHORT).show();
                } else {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_saved_bets), Toast.LENGTH_SHORT).show();
                }
            }).addOnFailureListener(e -> {
                // A failure to read the collection shows the error toast; nothing has been deleted
                // or reset at that point.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_bets_not_deleted), Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Entry point into date mode. It copies the results into dateSearchResults so that later
     * updateBets calls filter within this range, and shows them through a
     * RecyclerViewFilterAdapter. The stored Firestore adapter is detached from the view but kept
     * in recyclerViewAdapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void dateRangeFilter(ArrayList<Bet> dateRangeResults) {
        // Set so that the next restore, in updateProgressBar or onResume, leaves the new list at
        // the top instead of jumping to the old position.
        scrollToTop = true;
        // addAll copies the element references, so later changes to the caller's list do not
        // change the base list for date filters.
        dateSearchResults.clear();
        dateSearchResults.addAll(dateRangeResults);

        // When detached, the previous adapter stays attached; the refresh below then applies to
        // that adapter.
        if (getActivity() != null) {
            recyclerView.setAdapter(new RecyclerViewFilterAdapter(getContext(), dateSearchResults, ((MainActivity) getActivity()).isDisplayAds()));
        }

        if(recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        // Update the sharedViewModel watching for changes to this ArrayList from other fragments.
        if(viewModel != null) {
            // Publishes the field rather than the argument, so observers and later filters see the
            // same list.
            viewModel.updateBets(dateSearchResults);
        }

        // Show a message when no bets fall in the date range.
        if (dateRangeResults.size() == 0) {
            // Zero results in the range: the filter text is shown with a fade-in while the
            // fragment is added.
            noBetsMsg.setText(getString(R.string.no_bets_found_filter));
            noBetsMsg.setVisibility(View.VISIBLE);

            if (isAdded())
                noBetsMsg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_anim));
        } else {
            noBetsMsg.setVisibility(View.GONE);
        }

        // Set the number of filtered bets in the main activity.
        setBetsCount(dateSearchResults.size());
    }

    /**
     * Every assignment to recyclerViewAdapter in this class creates a BetsFirestoreAdapter, so the
     * cast holds. It returns null before the first adapter exists, and it returns the Firestore
     * adapter even while a date-mode adapter is on screen.
     */
    BetsFirestoreAdapter getRecyclerViewAdapter() {
        return (BetsFirestoreAdapter) recyclerViewAdapter;
    }

    /**
     * Forces a full rebind of whichever adapter is attached; what each row shows is decided when
     * the rows are bound again.
     */
    @SuppressLint("NotifyDataSetChanged")
    void hideBetPhoto() {
        if(recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Reads LANGUAGE from the private SETTINGS preferences, defaulting to en-US, and applies it to
     * the activity's base resources so that later getString calls and layouts use it. The stored
     * string is passed whole as the Locale language argument. Nothing happens while the fragment
     * is detached.
     */
    private void loadLocale() {
        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            String language = prefs.getString("LANGUAGE", "en-US");
            Resources resources = getActivity().getBaseContext().getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            // getString with a non-null default returns that default for a missing key, so this
            // branch always runs unless null itself was stored.
            if (language != null) {
                configuration.setLocale(new Locale(language));
            }
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    /**
     * Called by BetsFirestoreAdapter; only loaded true acts. It hides the spinner, shows or fades
     * in the empty message according to the attached adapter's item count, and restores the scroll
     * position from onPause unless scrollToTop asked for the top.
     */
    @Override
    public void updateProgressBar(boolean loaded) {
        if (loaded && progressBar != null) {
            progressBar.setVisibility(View.GONE);

            // The message text was already set by whichever fetch ran last: start_adding_your_bets
            // for the plain period, or no_bets_found_filter for a filter. For example, a won
            // filter with no matches shows the filter text.
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == 0) {
                noBetsMsg.setVisibility(View.VISIBLE);

                if (isAdded())
                    noBetsMsg.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_anim));
            } else {
                noBetsMsg.setVisibility(View.GONE);
            }

            // After a new date range or a cleared date key, scrollToTop is true, so the list stays
            // at its start instead of the old offset.
            if (!scrollToTop) {
                scrollRecyclerViewToLastPosition();
            }

            // Reset after each load, so only the first load after a request skips the restore.
            scrollToTop = false;
        }
    }
}
