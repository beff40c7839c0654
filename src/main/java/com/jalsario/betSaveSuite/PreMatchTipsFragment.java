/*
 * Shows one betting season's pre-match tips from Firestore in a live list, with a bottom sheet
 * that sums up that season's settled results. Picking a season in the spinner drives the main
 * flow: it rebuilds the season's collection references, swaps in a new list adapter, and registers
 * a snapshot listener that recomputes the sheet's counts, profit, ROI and yield. onStart fills the
 * spinner from the betting_seasons documents and selects the current season, which fires that
 * handler; it also loads the admin flag and VIP status. Row binding decides whether each tip is
 * shown, hidden behind a VIP overlay or hidden behind a rewarded-ad overlay. Admins can settle a
 * tip, which writes it back to prematch_tips and then mirrors it into tips or vip_tips; onStop
 * detaches both Firestore listeners.
 */
package com.jalsario.betSaveSuite;

import static android.content.ContentValues.TAG;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * The class registers itself as the billing client's purchase listener, but its onPurchasesUpdated
 * body is empty. VIP status comes only from the purchase queries and Firestore lookups in
 * checkForActivePurchases.
 */
public class PreMatchTipsFragment extends Fragment implements PurchasesUpdatedListener {

    /**
     * Cutoff for the upcoming-tips query: the time six hours ago, truncated to the minute. It
     * stays null until a season is selected or history is switched off, and its epoch millis are
     * compared with each tip's startDateTime field.
     */
    private Date currentDate = null;
    private RecyclerView recyclerView;
    private RewardedAd mRewardedAd;
    private ExtendedFloatingActionButton historyFab;
    private BottomSheetBehavior<View> sheetBehavior;
    private FloatingActionButton tipsFab;
    /**
     * Registration of the stats snapshot listener. It is removed before a new one is added on
     * season change and in onStop, and onStart re-registers only when this is non-null.
     */
    private ListenerRegistration tipsEventListener;
    private ProgressBar progressBar;
    /**
     * These EditText fields are used only for output: each snapshot writes formatted numbers into
     * them with setText.
     */
    private EditText txtTipWon, txtTipLost, txtTipRefunded, txtStakes, txtYield, txtTotalTips, txtAvgOdds, txtRoi;
    private TextView noTipsMsg;
    private AppCompatSpinner seasonSpinner;
    private ArrayAdapter<String> seasonSpinnerAdapter;
    /**
     * Spinner labels of the form "<tip_season label> <season id>". The spinner adapter wraps this
     * same list, so clearing and refilling it and then calling notifyDataSetChanged updates the
     * dropdown.
     */
    private ArrayList<String> seasons;
    /**
     * Replaced by a new instance whenever the list query changes. The old adapter must be stopped
     * first so its Firestore listener does not keep running after it is detached.
     */
    private FirestoreRecyclerAdapter<BetTip, TipsFirebaseViewHolder> recyclerViewAdapter;
    private FirestoreRecyclerOptions<BetTip> options;
    /**
     * prematch_tips of the selected season. The list query and the stats listener read it, and
     * admin settlement writes it first.
     */
    private CollectionReference currentSeasonRef;
    /**
     * Mirror collections for settled tips of the selected season: non-VIP tips are copied to the
     * first and VIP tips to the second after the main write succeeds.
     */
    private CollectionReference currentSeasonRefOldTips;
    private CollectionReference currentSeasonRefOldVipTips;
    /**
     * selectedSeason comes from the spinner and currentSeason from Firestore, or from preferences
     * at first. Comparing them ignoring case chooses the query mode and the empty-list message.
     */
    private String selectedSeason;
    private String currentSeason;
    /**
     * One formatter is shared by cutoff building (UTC) and tip time parsing (device zone), so
     * every use sets the time zone itself before formatting or parsing.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * True while the current-season list shows every tip instead of only upcoming ones. It decides
     * what the history button does next and which label it shows.
     */
    private boolean isHistoryShowing = false;
    /**
     * Stays empty when no user is signed in. onStart skips the purchase check in that case.
     */
    private String userId = "";
    private String today;
    /**
     * Stats accumulators shared by the snapshot listeners. Each snapshot resets them before
     * summing, so they never carry totals across snapshots.
     */
    private int wonTips = 0, lostTips = 0, refundedTips = 0;
    private double wonStakes = 0, allStakes = 0, tipOdds = 0;
    /**
     * Set when a rewarded ad grants its reward. Binding clears it when it binds the tip that was
     * just unlocked, and while it is set a row click never starts another ad.
     */
    private boolean adRewardEarned = false;
    /**
     * Set by the purchase or Firestore VIP checks or by the justBoughtVip handoff in binding. No
     * code here sets it back to false.
     */
    private boolean isUserVip = false;
    /**
     * Ids of bonus tips unlocked by watching an ad. The list lives only as long as this fragment
     * instance and is never written anywhere.
     */
    private ArrayList<Long> unlockedTips;
    private BillingClient billingClient;
    private ImageView header_Arrow_Image, header_Arrow_Image_down;
    /**
     * True when the sheet was collapsed by code, after a data load or an upward scroll. If the
     * sheet then becomes hidden, for example by the down arrow or a swipe, the state callback
     * collapses it again after five seconds. A downward scroll hides the sheet and sets this
     * false, so the sheet stays hidden.
     */
    private boolean onScrollHidden = false;

    /**
     * Loads a rewarded ad as soon as the fragment is created, so one is usually ready by the time
     * a locked bonus tip is tapped.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadRewardedAd does nothing unless the fragment is attached, which holds during
        // onCreate.
        loadRewardedAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_public_bet_tips_no_ads, container, false);
        RelativeLayout bottomSheet = view.findViewById(R.id.bottomSheetPublicTips);
        // The sheet starts hidden and skips the collapsed state on user drags. The first
        // onDataChanged moves it to collapsed in code.
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sheetBehavior.setSkipCollapsed(true);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        header_Arrow_Image = bottomSheet.findViewById(R.id.bottom_sheet_arrow);
        header_Arrow_Image_down = bottomSheet.findViewById(R.id.bottom_sheet_arrow_down);
        recyclerView = view.findViewById(R.id.tipList);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        tipsFab = bottomSheet.findViewById(R.id.tipsFab);
        progressBar = view.findViewById(R.id.progressBetTips);
        txtTipWon = bottomSheet.findViewById(R.id.txtTipWon);
        txtTipLost = bottomSheet.findViewById(R.id.txtTipLost);
        txtTipRefunded = bottomSheet.findViewById(R.id.txtTipRefunded);
        txtStakes = bottomSheet.findViewById(R.id.txtTipStakes);
        txtYield = bottomSheet.findViewById(R.id.txtTipRate);
        noTipsMsg = view.findViewById(R.id.noTipsMsg);
        historyFab = bottomSheet.findViewById(R.id.historyFab);
        txtTotalTips = bottomSheet.findViewById(R.id.txtTipTotal);
        txtAvgOdds = bottomSheet.findViewById(R.id.txtTipOdds);
        txtRoi = bottomSheet.findViewById(R.id.txtTipRoi);
        // Format of the tips' startTime strings at minute precision. It is also used to truncate
        // the query cutoff to whole minutes.
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        seasonSpinner = view.findViewById(R.id.seasonSpinner);
        seasons = new ArrayList<>();

        unlockedTips = new ArrayList<>();

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }

        // Both start from the TIP_PERIOD preference, or "2021-22" if it is unset. onStart later
        // replaces currentSeason with the current_season value from the betting_tips/tips
        // document.
        currentSeason = getCurrentTipPeriod();
        selectedSeason = getCurrentTipPeriod();

        // Initial references for the preference season. The spinner handler rebuilds all three
        // once onStart selects a season.
        currentSeasonRef = FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                .collection("betting_seasons").
                        document(currentSeason).collection("prematch_tips");

        currentSeasonRefOldTips = FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                .collection("betting_seasons").
                    document(currentSeason).collection("tips");

        currentSeasonRefOldVipTips = FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                .collection("betting_seasons").
                        document(currentSeason).collection("vip_tips");

        // Forces a refresh of the signed-in user's ID token. The returned task is not observed, so
        // any result or failure is ignored.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        }

        if (getActivity() != null && isAdded()) {
            // The adapter wraps the seasons field directly, so later changes to that list appear
            // once notifyDataSetChanged is called.
            seasonSpinnerAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.season_spinner_dropdown_layout, seasons);
        }

        seasonSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seasonSpinner.setAdapter(seasonSpinnerAdapter);

        // Everything that depends on the season hangs off this listener: references, list query,
        // history button state and the stats listener. The list stays empty until onStart loads
        // the seasons and selects one.
        seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows the spinner until the new adapter's first onDataChanged hides it again.
                if (progressBar != null && isAdded()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (noTipsMsg.getVisibility() == View.VISIBLE) {
                    noTipsMsg.setVisibility(View.GONE);
                }

                // Reads the season id from the label shown in the spinner's selected view, taking
                // the text after the last space. For example "<label> 2022-23" gives "2022-23".
                // This only works while season ids themselves contain no spaces.
                selectedSeason = StringUtils.substringAfterLast(((TextView) parent.getChildAt(0)).getText().toString(), " ");

                currentSeasonRef = FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                        .collection("betting_seasons")
                        .document(selectedSeason).collection("prematch_tips");
                // A settled tip's copies go to the season it is in.
                currentSeasonRefOldTips = FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                        .collection("betting_seasons").document(selectedSeason).collection("tips");
                currentSeasonRefOldVipTips = FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                        .collection("betting_seasons").document(selectedSeason).collection("vip_tips");

                // Builds the cutoff as now minus six hours, formats it in UTC to minutes and
                // parses it back, which drops seconds and milliseconds. If the clock reads
                // 18:45:30 UTC, the cutoff is 12:45:00 UTC.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, -6);
                Date date = calendar.getTime();
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                today = simpleDateFormat.format(date);

                try {
                    currentDate = simpleDateFormat.parse(today);
                } catch (ParseException e) {
                    Log.i("PUBLIC_DATE", e.toString());
                }

                // A season other than the current one is listed in full, newest tipId first, with
                // no time cutoff. The history button is hidden because there is nothing to toggle.
                if (!selectedSeason.equalsIgnoreCase(currentSeason)) {
                    options = new FirestoreRecyclerOptions.Builder<BetTip>()
                            .setQuery(currentSeasonRef.orderBy("tipId",
                                    Query.Direction.DESCENDING), BetTip.class)
                            .build();
                    if (historyFab != null && historyFab.isShown()) {
                        historyFab.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // For the current season, only tips whose startDateTime is at or after the
                    // cutoff are listed, so a tip stays in the list until about six hours after
                    // its start. The orderBy and the range filter use the same field, as Firestore
                    // requires for an inequality query.
                    options = new FirestoreRecyclerOptions.Builder<BetTip>()
                            .setQuery(currentSeasonRef.orderBy("startDateTime",
                                    Query.Direction.DESCENDING).
                                    whereGreaterThanOrEqualTo("startDateTime", currentDate.getTime()), BetTip.class)
                            .build();
                    // Resets the history toggle, because the query just built is the upcoming-only
                    // view. The label and the next tap then match that view.
                    isHistoryShowing = false;
                    historyFab.setText(getString(R.string.show_history));
                    if (!historyFab.isExtended()) {
                        historyFab.extend();
                    }
                    if (!historyFab.isShown()) {
                        historyFab.show();
                        if (isAdded()) {
                            historyFab.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                        }
                    }
                }

                // Stops the old adapter before it is replaced, so the previous query's Firestore
                // listener is detached.
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.stopListening();
                }

                // updateAdapterOptions only assigns recyclerViewAdapter. Attaching it and starting
                // to listen are done here, in that order.
                updateAdapterOptions(options);

                recyclerView.setAdapter(recyclerViewAdapter);
                recyclerViewAdapter.startListening();

                // The sheet follows the picked season only.
                if (tipsEventListener != null) {
                    tipsEventListener.remove();
                }
                // Listens to the whole prematch_tips collection, not to the filtered list query.
                // The sheet therefore counts every tip of the season, including ones the list
                // currently hides.
                tipsEventListener = currentSeasonRef.addSnapshotListener((value, error) -> {
                    wonTips = 0;
                    lostTips = 0;
                    refundedTips = 0;
                    wonStakes = 0;
                    allStakes = 0;
                    tipOdds = 0;
                    if (value != null) {
                        for (QueryDocumentSnapshot tipDocument : value) {
                            BetTip tip = tipDocument.toObject(BetTip.class);
                            // Tips with no result are skipped, so unsettled tips affect neither
                            // the counts nor the average odds.
                            if (tip.getResult() != null) {
                                if (tip.getResult().equalsIgnoreCase("won")) {
                                    wonTips++;
                                    // A won tip adds its stake to allStakes and its stake times
                                    // odds to wonStakes. Stake "2" at odds "1.80" adds 2 and 3.6.
                                    // Stake and odds are stored as strings and parsed each time.
                                    allStakes += Double.parseDouble(tip.getStake());
                                    wonStakes += Double.parseDouble(tip.getStake()) * Double.parseDouble(tip.getOdds());
                                } else if (tip.getResult().equalsIgnoreCase("lost")) {
                                    lostTips++;
                                    allStakes += Double.parseDouble(tip.getStake());
                                } else if (tip.getResult().equalsIgnoreCase("null")) {
                                    refundedTips++;
                                }

                                // Odds are added for every tip that has a result, whatever that
                                // result text is.
                                tipOdds += Double.parseDouble(tip.getOdds());
                            }
                        }

                        // The shown total counts only won and lost tips. Refunded tips have their
                        // own field.
                        txtTotalTips.setText(String.valueOf(wonTips + lostTips));
                        txtTipWon.setText(String.valueOf(wonTips));
                        txtTipLost.setText(String.valueOf(lostTips));
                        txtTipRefunded.setText(String.valueOf(refundedTips));
                        // Average odds over won, lost and refunded tips, or 0.00 when there are
                        // none. Locale.US keeps a dot as the decimal separator.
                        txtAvgOdds.setText(String.format(Locale.US, "%.2f", (wonTips + lostTips + refundedTips) > 0 ? tipOdds / (wonTips + lostTips + refundedTips) : 0));
                        if (wonStakes - allStakes > 0.0) {
                            txtStakes.setText("+" + String.format(Locale.US, "%.2f", wonStakes - allStakes));
                        } else {
                            txtStakes.setText(String.format(Locale.US, "%.2f", wonStakes - allStakes));
                        }
                        // ROI here is returns over stakes. For the same example it is 3.6 / 3 *
                        // 100 = 120.00%. It is 0 when nothing was staked, which avoids dividing by
                        // zero.
                        double roi = allStakes > 0 ? ((wonStakes / allStakes) * 100) : 0;
                        txtRoi.setText(String.format(Locale.US, "%.2f", roi) + "%");
                        // Yield is profit over stakes: (3.6 - 3) / 3 * 100 = 20.00% for the same
                        // example. It is also guarded for zero stakes.
                        double yield = allStakes > 0 ? (((wonStakes - allStakes) / allStakes) * 100) : 0;
                        txtYield.setText(String.format(Locale.US, "%.2f", yield) + "%");
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Initial visibility of the add-tip button comes from the activity's isAdmin(). onStart
        // later updates it from the users document through the static MainActivity.isAdmin field.
        if (getActivity() != null && isAdded()) {
            if (((MainActivity) getActivity()).isAdmin()) {
                tipsFab.show();
            } else {
                tipsFab.hide();
            }
        } else {
            tipsFab.hide();
        }

        // Opens the add-tip screen and passes the activity's ad setting as the DISPLAY_ADS extra.
        // getActivity() is assumed non-null when the button is tapped.
        tipsFab.setOnClickListener(view1 -> {
            Intent profile_intent = new Intent(getActivity().getBaseContext(), ActivityAddTip.class);
            profile_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (((MainActivity) getActivity()).isDisplayAds()) {
                profile_intent.putExtra("DISPLAY_ADS", true);
            } else {
                profile_intent.putExtra("DISPLAY_ADS", false);
            }
            getActivity().startActivity(profile_intent);
            getActivity().overridePendingTransition(R.anim.slide_in_down,
                    R.anim.fade_out_anim);
        });

        // Toggles the current-season list between upcoming tips and every tip. Each tap stops the
        // old adapter and builds and starts a new one.
        historyFab.setOnClickListener(view12 -> {

            // Disables the button for 500 ms so a double tap cannot start two adapter swaps back
            // to back.
            disableFabTemporarily(historyFab);

            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (!historyFab.isExtended()) {
                historyFab.extend();
            }

            // Re-shows the add-tip button for admins in case a downward scroll hid it.
            if (MainActivity.isAdmin && !tipsFab.isShown()) {
                tipsFab.show();
            }

            // Switches to every tip of the selected season, newest start first, with no cutoff.
            if (!isHistoryShowing) {
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.stopListening();
                }

                updateAdapterOptions(new FirestoreRecyclerOptions.Builder<BetTip>()
                        .setQuery(currentSeasonRef.orderBy("startDateTime",
                                Query.Direction.DESCENDING), BetTip.class)
                        .build());

                recyclerView.setAdapter(recyclerViewAdapter);
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.startListening();
                }

                isHistoryShowing = true;
                historyFab.setText(getString(R.string.hide_history));
            } else {
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.stopListening();
                }

                // Rebuilds the cutoff from the current time before going back to upcoming-only, so
                // the window is measured from this tap, not from when the season was picked.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR, -6);
                Date date = calendar.getTime();
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                today = simpleDateFormat.format(date);

                try {
                    currentDate = simpleDateFormat.parse(today);
                } catch (ParseException e) {
                    Log.i("PUBLIC_DATE", e.toString());
                }

                updateAdapterOptions(new FirestoreRecyclerOptions.Builder<BetTip>()
                        .setQuery(currentSeasonRef.orderBy("startDateTime",
                                        Query.Direction.DESCENDING)
                                .whereGreaterThanOrEqualTo("startDateTime",
                                        currentDate.getTime()), BetTip.class)
                        .build());

                recyclerView.setAdapter(recyclerViewAdapter);
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.startListening();
                }

                isHistoryShowing = false;
                historyFab.setText(getString(R.string.show_history));
            }
        });

        BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Re-collapses the sheet after five seconds only if it is still hidden then, and
                // only when onScrollHidden was true when it became hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    if (onScrollHidden) {
                        new Handler().postDelayed(() -> {
                            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }, 5000);
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, turning the up arrow
                // from 0 to 180 degrees. Between collapsed and hidden the offset is negative, so
                // the arrow turns the other way.
                header_Arrow_Image.setRotation(slideOffset * 180);
            }
        };

        sheetBehavior.addBottomSheetCallback(callback);

        // The up arrow expands the sheet from any other state and collapses it when it is already
        // expanded.
        header_Arrow_Image.setOnClickListener(v -> {
            if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // The down arrow steps one level down, from expanded to collapsed and from collapsed to
        // hidden. In any other state it does nothing.
        header_Arrow_Image_down.setOnClickListener(v -> {
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        return view;
    }

    /**
     * The billing client is only built here, not connected. checkForActivePurchases sees that it
     * is not ready, builds a fresh client and starts the connection itself.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //SET UP BILLING CLIENT FOR IN-APP PURCHASE STATUS CHECKS
        if (getActivity() != null) {
            billingClient = BillingClient.newBuilder(getActivity())
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }
    }

    /**
     * Builds a new adapter for the given query and stores it in recyclerViewAdapter. Callers must
     * stop the previous adapter before calling and must attach and start this one after.
     */
    private void updateAdapterOptions(FirestoreRecyclerOptions<BetTip> options) {
        recyclerViewAdapter = new FirestoreRecyclerAdapter<BetTip, TipsFirebaseViewHolder>(options) {
            @NonNull
            @Override
            public TipsFirebaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new TipsFirebaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.tip_item_list, parent, false));
            }

            @Override
            protected void onBindViewHolder(@NonNull TipsFirebaseViewHolder holder, int position, @NonNull BetTip betTip) {

                // Rows are recycled, so state left by the previous tip is cleared before this
                // tip's visibility rules are applied.
                holder.resetViews();

                // VIP users, users who just bought VIP and admins see every tip. Only VIP tips
                // carry the VIP badge, and both lock overlays stay hidden.
                if (isUserVip || Variables.justBoughtVip || MainActivity.isAdmin) {

                    if (betTip.getVip()) {
                        holder.imgVip.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgVip.setVisibility(View.GONE);
                    }
                    if (holder.linearTipView != null) {
                        holder.linearTipView.setVisibility(View.VISIBLE);
                    }
                    if (holder.linearBonusTip != null) {
                        holder.linearBonusTip.setVisibility(View.GONE);
                    }
                    if (holder.linearVIPTip != null) {
                        holder.linearVIPTip.setVisibility(View.GONE);
                    }

                    // Hands the global just-bought flag over to isUserVip on the first row bound.
                    // Later rows pass the check through isUserVip after the flag has been cleared.
                    if (Variables.justBoughtVip) {
                        Variables.justBoughtVip = false;
                        isUserVip = true;
                    }

                } else {

                    // For other users, bonus tips are locked behind a rewarded ad, and only while
                    // unsettled.
                    if (betTip.getBonus()) {

                        holder.imgVip.setVisibility(View.GONE);

                        if (betTip.getResult() == null) {

                            if (!adRewardEarned) {

                                // No fresh reward is pending, so the row is open only if its id
                                // was unlocked earlier. The tip content stays INVISIBLE rather
                                // than GONE so the row keeps its height under the overlay.
                                if (unlockedTips.contains(betTip.getTipId())) {

                                    if (holder.linearTipView != null) {
                                        holder.linearTipView.setVisibility(View.VISIBLE);
                                    }
                                    if (holder.linearBonusTip != null) {
                                        holder.linearBonusTip.setVisibility(View.GONE);
                                    }

                                } else {
                                    if (holder.linearTipView != null) {
                                        holder.linearTipView.setVisibility(View.INVISIBLE);
                                    }
                                    if (holder.linearBonusTip != null) {
                                        holder.linearBonusTip.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // A reward is pending. The first bind of the unlocked tip clears
                                // adRewardEarned, so the next locked bonus tip can be unlocked
                                // with another ad.
                                if (unlockedTips.contains(betTip.getTipId())) {

                                    if (holder.linearTipView != null) {
                                        holder.linearTipView.setVisibility(View.VISIBLE);
                                    }
                                    if (holder.linearBonusTip != null) {
                                        holder.linearBonusTip.setVisibility(View.GONE);
                                    }

                                    adRewardEarned = false;
                                } else {
                                    if (holder.linearTipView != null) {
                                        holder.linearTipView.setVisibility(View.INVISIBLE);
                                    }
                                    if (holder.linearBonusTip != null) {
                                        holder.linearBonusTip.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                        } else {
                            // Settled bonus tips are shown to everyone.
                            if (holder.linearTipView != null) {
                                holder.linearTipView.setVisibility(View.VISIBLE);
                            }
                            if (holder.linearBonusTip != null) {
                                holder.linearBonusTip.setVisibility(View.GONE);
                            }
                        }
                    } else if (betTip.getVip()) {
                        holder.imgVip.setVisibility(View.VISIBLE);
                        if (holder.linearBonusTip != null) {
                            holder.linearBonusTip.setVisibility(View.GONE);
                        }

                        if (betTip.getResult() == null) {

                            if (holder.linearTipView != null) {
                                holder.linearTipView.setVisibility(View.INVISIBLE);
                            }

                            if (holder.linearVIPTip != null) {
                                holder.linearVIPTip.setVisibility(View.VISIBLE);
                            }

                        } else {
                            if (holder.linearTipView != null) {
                                holder.linearTipView.setVisibility(View.VISIBLE);
                            }
                            if (holder.linearVIPTip != null) {
                                holder.linearVIPTip.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        holder.imgVip.setVisibility(View.GONE);
                        if (holder.linearTipView != null) {
                            holder.linearTipView.setVisibility(View.VISIBLE);
                        }
                        if (holder.linearBonusTip != null) {
                            holder.linearBonusTip.setVisibility(View.GONE);
                        }
                        if (holder.linearVIPTip != null) {
                            holder.linearVIPTip.setVisibility(View.GONE);
                        }
                    }
                }

                //START OF HIGHLIGHT UPCOMING UNSETTLED TIPS ANIMATION
                Date matchStartTime;
                // startDateTime being non-null only gates this block. The time actually compared
                // is parsed from the startTime string, and the row shakes only when the tip is
                // unsettled and has not started yet.
                Date currentTime = null;
                try {
                    if (betTip.getStartDateTime() != null) {
                        simpleDateFormat.setTimeZone(TimeZone.getDefault());
                        Date tempDate = simpleDateFormat.parse(betTip.getStartTime());
                        // parse throws on bad input rather than returning null, so the catch below
                        // covers unparseable times.
                        matchStartTime = dateFromUTC(Objects.requireNonNull(tempDate));
                    } else {
                        matchStartTime = null;
                    }
                } catch (ParseException e) {
                    matchStartTime = null;
                }

                currentTime = Calendar.getInstance().getTime();

                if (matchStartTime != null) {
                    if (betTip.getResult() == null) {
                        if (currentTime.before(matchStartTime)) {
                            holder.itemView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                        }
                    }
                }
                //END OF HIGHLIGHT UPCOMING UNSETTLED TIPS ANIMATION

                if(holder.linearLayoutTip != null) {
                    // The admin settle panel starts collapsed on every bind. The long-press
                    // handler below opens it.
                    holder.linearLayoutTip.setVisibility(View.GONE);
                }

                //reset tip type image
                holder.imgType.setImageDrawable(null);

                holder.resetTextSize();
                holder.match.setText(betTip.getHomeTeam() + " - " + betTip.getAwayTeam());
                holder.matchLeague.setText(betTip.getLeague());

                // startTime is a UTC wall time. Parsing it in the device zone and adding the zone
                // offset gives the local wall time. With "20:00" stored and the device at UTC+2,
                // the row shows 22:00. If parsing fails, the raw string is shown with "(UTC)".
                try {
                    simpleDateFormat.setTimeZone(TimeZone.getDefault());
                    Date tempDate = simpleDateFormat.parse(betTip.getStartTime());
                    String stringDate = simpleDateFormat.format(dateFromUTC(tempDate));
                    holder.matchTime.setText(stringDate);
                } catch (ParseException e) {
                    holder.matchTime.setText(betTip.getStartTime() + " " + "(UTC)");
                }

                holder.tip.setText(betTip.getTip());

                // Shows stake@odds with both numbers in bold. Both values are inserted into the
                // HTML as they are.
                String oddString = "<b>" + betTip.getStake() + "</b>" + "@" + "<b>" + betTip.getOdds() + "</b>";
                holder.odds.setText(HtmlCompat.fromHtml(oddString, HtmlCompat.FROM_HTML_MODE_LEGACY));

                if (betTip.getResult() != null) {
                    if (betTip.getResult().equalsIgnoreCase("won")) {
                        holder.imgStatus.setImageResource(R.drawable.ic_baseline_check_circle_32);
                        holder.radioTipWon.setChecked(true);
                    } else if (betTip.getResult().equalsIgnoreCase("lost")) {
                        holder.imgStatus.setImageResource(R.drawable.ic_baseline_cancel_32);
                        holder.radioTipLost.setChecked(true);
                    } else if (betTip.getResult().equalsIgnoreCase("null")) {
                        holder.imgStatus.setImageResource(R.drawable.ic_baseline_remove_circle_32);
                        holder.radioTipNull.setChecked(true);
                        holder.radioTipWon.setChecked(false);
                        holder.radioTipLost.setChecked(false);
                    } else {
                        holder.imgStatus.setImageResource(R.drawable.ic_baseline_access_time_24);
                        holder.radioTipWon.setChecked(false);
                        holder.radioTipLost.setChecked(false);
                    }
                } else {
                    Date matchDate;
                    Date currentTime2;
                    try {
                        simpleDateFormat.setTimeZone(TimeZone.getDefault());
                        Date tempDate = simpleDateFormat.parse(betTip.getStartTime());
                        matchDate = dateFromUTC(Objects.requireNonNull(tempDate));
                    } catch (ParseException e) {
                        matchDate = null;
                    }

                    currentTime2 = Calendar.getInstance().getTime();

                    if (matchDate != null) {
                        if (matchDate.before(currentTime2)) {
                            holder.imgStatus.setImageResource(R.drawable.ic_baseline_bolt_24);
                        } else {
                            holder.imgStatus.setImageResource(R.drawable.ic_baseline_access_time_24);
                        }
                    } else {
                        holder.imgStatus.setImageResource(R.drawable.ic_baseline_access_time_24);
                    }

                    holder.radioTipWon.setChecked(false);
                    holder.radioTipLost.setChecked(false);
                }

                // Maps the sport type to its icon. Any other type string leaves the image cleared
                // above.
                if (betTip.getType() != null) {
                    switch (betTip.getType()) {
                        case "SOCCER":
                            holder.imgType.setImageResource(R.drawable.soccer);
                            break;
                        case "TENNIS":
                            holder.imgType.setImageResource(R.drawable.tennis);
                            break;
                        case "BASKETBALL":
                            holder.imgType.setImageResource(R.drawable.basketball);
                            break;
                        case "BASEBALL":
                            holder.imgType.setImageResource(R.drawable.baseball);
                            break;
                        case "FOOTBALL":
                            holder.imgType.setImageResource(R.drawable.football);
                            break;
                        case "HANDBALL":
                            holder.imgType.setImageResource(R.drawable.handball);
                            break;
                        case "HOCKEY":
                            holder.imgType.setImageResource(R.drawable.ice_hockey);
                            break;
                        case "VOLLEYBALL":
                            holder.imgType.setImageResource(R.drawable.volleyball);
                            break;
                    }
                }

                // Slide-in and slide-out animations for opening and closing the admin settle
                // panel, used by the click handlers below.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);

                // Admin handlers are attached only when the activity reports an admin at bind
                // time.
                if (getActivity() != null && ((MainActivity) getActivity()).isAdmin()) {
                    // A long press toggles the settle panel and returns true, so the normal click
                    // handler does not also run.
                    holder.relativeParentTip.setOnLongClickListener(v -> {
                        if (holder.linearLayoutTip != null && holder.linearLayoutTip.getVisibility() == View.GONE) {
                            holder.linearLayoutTip.setVisibility(View.VISIBLE);
                            if (isAdded()) {
                                holder.linearLayoutTip.startAnimation(animation);
                            }
                        } else {
                            if (holder.linearLayoutTip != null) {
                                holder.linearLayoutTip.setVisibility(View.GONE);
                                if (isAdded()) {
                                    holder.linearLayoutTip.startAnimation(animation2);
                                }
                            }
                        }

                        return true;
                    });

                    // Settles the tip as won. A new BetTip copies every field with result "won",
                    // the tip id as a string and the admin's uid, and overwrites the tipId
                    // document in prematch_tips. The mirror copy is written only after that write
                    // succeeds, and its own outcome is not observed. The snapshot listeners then
                    // refresh both the list and the stats.
                    holder.radioTipWon.setOnClickListener(v -> {
                        BetTip updatedBetTip = new BetTip(betTip.getHomeTeam(),
                                betTip.getAwayTeam(),
                                betTip.getLeague(),
                                betTip.getTip(),
                                betTip.getOdds(),
                                betTip.getStake(),
                                betTip.getStartTime(),
                                betTip.getDate_of_event(),
                                betTip.getStartDateTime(),
                                betTip.getType(),
                                betTip.getVip(),
                                betTip.getBonus(),
                                "won",
                                String.valueOf(betTip.getTipId()),
                                userId);

                        currentSeasonRef.document(String.valueOf(betTip.getTipId())).set(updatedBetTip)
                                .addOnSuccessListener(unused -> {

                                    if (!betTip.getVip()) {
                                        currentSeasonRefOldTips.document(String.valueOf(betTip.getTipId())).set(updatedBetTip);
                                    } else {
                                        currentSeasonRefOldVipTips.document(String.valueOf(betTip.getTipId())).set(updatedBetTip);
                                    }

                                    if (holder.linearLayoutTip != null) {
                                        holder.linearLayoutTip.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(getActivity(), R.string.tip_updated_successfully, Toast.LENGTH_SHORT).show();
                                }).addOnFailureListener(e -> Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show());
                    });

                    // Same flow as the won handler, storing the result "lost".
                    holder.radioTipLost.setOnClickListener(v -> {
                        BetTip updatedBetTip = new BetTip(betTip.getHomeTeam(),
                                betTip.getAwayTeam(),
                                betTip.getLeague(),
                                betTip.getTip(),
                                betTip.getOdds(),
                                betTip.getStake(),
                                betTip.getStartTime(),
                                betTip.getDate_of_event(),
                                betTip.getStartDateTime(),
                                betTip.getType(),
                                betTip.getVip(),
                                betTip.getBonus(),
                                "lost",
                                String.valueOf(betTip.getTipId()),
                                userId);

                        currentSeasonRef.document(String.valueOf(betTip.getTipId())).set(updatedBetTip)
                                .addOnSuccessListener(unused -> {

                                    if (!betTip.getVip()) {
                                        currentSeasonRefOldTips.document(String.valueOf(betTip.getTipId())).set(updatedBetTip);
                                    } else {
                                        currentSeasonRefOldVipTips.document(String.valueOf(betTip.getTipId())).set(updatedBetTip);
                                    }

                                    if (holder.linearLayoutTip != null) {
                                        holder.linearLayoutTip.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(getActivity(), R.string.tip_updated_successfully, Toast.LENGTH_SHORT).show();
                                }).addOnFailureListener(e -> Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show());
                    });

                    // Same flow, storing the literal text "null", which binding and the stats
                    // treat as refunded.
                    holder.radioTipNull.setOnClickListener(v -> {
                        BetTip updatedBetTip = new BetTip(betTip.getHomeTeam(),
                                betTip.getAwayTeam(),
                                betTip.getLeague(),
                                betTip.getTip(),
                                betTip.getOdds(),
                                betTip.getStake(),
                                betTip.getStartTime(),
                                betTip.getDate_of_event(),
                                betTip.getStartDateTime(),
                                betTip.getType(),
                                betTip.getVip(),
                                betTip.getBonus(),
                                "null",
                                String.valueOf(betTip.getTipId()),
                                userId);

                        currentSeasonRef.document(String.valueOf(betTip.getTipId())).set(updatedBetTip)
                                .addOnSuccessListener(unused -> {

                                    if (!betTip.getVip()) {
                                        currentSeasonRefOldTips.document(String.valueOf(betTip.getTipId())).set(updatedBetTip);
                                    } else {
                                        currentSeasonRefOldVipTips.document(String.valueOf(betTip.getTipId())).set(updatedBetTip);
                                    }

                                    if (holder.linearLayoutTip != null) {
                                        holder.linearLayoutTip.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(getActivity(), R.string.tip_updated_successfully, Toast.LENGTH_SHORT).show();
                                }).addOnFailureListener(e -> Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show());
                    });

                    // Writes the all_settled flag into betting_tips/tips with a merge, so the
                    // other fields of that document, such as current_season, are kept. The write
                    // happens on every checked change.
                    holder.chkAllSettled.setOnCheckedChangeListener((compoundButton, b) -> {
                        Map<String, Object> data = new HashMap<>();
                        data.put("all_settled", b);

                        FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                                .set(data, SetOptions.merge());
                    });

                }

                // A tap closes an open settle panel first. Otherwise it opens the VIP screen for a
                // VIP-locked row, or plays a rewarded ad for a locked bonus row. Each check
                // includes the overlay's visibility, so users with full access fall through and
                // nothing happens.
                holder.relativeParentTip.setOnClickListener(v -> {
                    if (holder.linearLayoutTip != null && holder.linearLayoutTip.getVisibility() == View.VISIBLE) {
                        holder.linearLayoutTip.setVisibility(View.GONE);
                        if (isAdded()) {
                            holder.linearLayoutTip.startAnimation(animation2);
                        }
                    } else if (getActivity() != null && betTip.getVip()
                            && betTip.getResult() == null
                            && holder.linearVIPTip.getVisibility() == View.VISIBLE) {
                        ((MainActivity) getActivity()).openVIPFragment();
                    } else if (!adRewardEarned
                            && !unlockedTips.contains(betTip.getTipId())
                            && betTip.getBonus()
                            && betTip.getResult() == null
                            && holder.linearBonusTip.getVisibility() == View.VISIBLE) {
                        showRewardedAd(betTip.getTipId());
                    }
                });
            }

            // Runs after each snapshot the adapter applies. It hides the spinner, shows the sheet,
            // clears the tab badge, updates the empty message and scrolls to the top.
            @Override
            public void onDataChanged() {
                super.onDataChanged();

                if (progressBar != null && getActivity() != null) {
                    progressBar.setVisibility(View.GONE);

                    // Posted so the sheet state changes after the current layout pass. Setting
                    // onScrollHidden here lets the state callback bring the sheet back if it is
                    // hidden later.
                    new Handler().post(() -> {
                        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            onScrollHidden = true;
                        }
                    });

                    new Handler().post(() -> {
                        if (getActivity() != null && isAdded()) {
                            ((MainActivity) getActivity()).removeTipsBadge();
                        }
                    });

                    // The empty message depends on the season: "no tips to show" for a past season
                    // and "no new tips yet" for the current one.
                    if (recyclerViewAdapter.getItemCount() == 0) {

                        if (selectedSeason != null && currentSeason != null) {
                            if (!selectedSeason.equalsIgnoreCase(currentSeason)) {
                                noTipsMsg.setText(R.string.no_tips_to_show);
                            } else {
                                noTipsMsg.setText(getString(R.string.no_new_tips_added_yet));
                            }

                        }

                        if (noTipsMsg != null) {
                            noTipsMsg.setVisibility(View.VISIBLE);
                            if (isAdded()) {
                                noTipsMsg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                            }
                        }
                    } else {
                        if (noTipsMsg != null) {
                            noTipsMsg.setVisibility(View.GONE);
                        }
                    }

                    // Posted so the scroll runs after the new items are laid out. It brings the
                    // newest entry at position 0 into view.
                    recyclerView.post(() -> recyclerView.smoothScrollToPosition(0));
                }
            }
        };
    }

    /**
     * Keeps at most one loaded ad in mRewardedAd. Its full-screen callbacks clear it once shown
     * and load the next one after dismissal or a failed show.
     */
    private void loadRewardedAd() {
        if (getActivity() != null && isAdded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(getActivity(), getString(R.string.rewarded_ads_id),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            mRewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Log.d(TAG, "Ad was shown.");
                                    // Cleared when shown so the same ad cannot be shown twice. The
                                    // next ad is loaded only on dismissal.
                                    mRewardedAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.d(TAG, "Ad failed to show.");
                                    Toast.makeText(getActivity(), R.string.error_occurred_try_again, Toast.LENGTH_SHORT).show();
                                    // A failed show keeps mRewardedAd set and starts a new load,
                                    // which replaces it when that load finishes.
                                    loadRewardedAd();
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.d(TAG, "Ad was dismissed.");
                                    mRewardedAd = null;
                                    loadRewardedAd();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Shows the loaded ad for the given tip. Earning the reward adds the id to unlockedTips, sets
     * adRewardEarned and rebinds every row so the tip opens. Without a loaded ad, or when the
     * fragment is detached, a not-ready toast is shown instead.
     */
    private void showRewardedAd(Long betTipId) {
        if (getActivity() != null && isAdded()) {
            if (mRewardedAd != null) {
                mRewardedAd.show(getActivity(), rewardItem -> {
                    Log.d("TAG", "The user earned the reward.");
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();
                    adRewardEarned = true;
                    unlockedTips.add(betTipId);

                    if (recyclerViewAdapter != null) {
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                });
                // Returns so the not-ready toast below appears only when no ad could be shown.
                return;
            }
        }
        Toast.makeText(getActivity(), R.string.rewarded_not_ready, Toast.LENGTH_SHORT).show();
        Log.d("TAG", "The rewarded ad wasn't ready yet.");
    }

    /**
     * Restarts what onStop stopped and reloads the shared state: adapter listening, VIP status,
     * history label, stats listener, admin flag, current season and season list, and the scroll
     * listener.
     */
    @Override
    public void onStart() {
        super.onStart();

        // On the first start there is no adapter yet, and listening begins when the spinner
        // handler builds one.
        if (recyclerViewAdapter != null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerViewAdapter.startListening();
            }
        }

        // The purchase and VIP check runs only for a signed-in user on a live activity.
        if (getActivity() != null
                && !getActivity().isFinishing()
                && isAdded() && !userId.isEmpty()) {
            checkForActivePurchases();
        }

        if (isHistoryShowing) {
            historyFab.setText(getString(R.string.hide_history));
        } else {
            historyFab.setText(getString(R.string.show_history));
        }

        if (!historyFab.isExtended()) {
            historyFab.extend();
        }

        // onStop removes the listener but keeps its reference, so this re-registers only after a
        // season was selected once. This version updates the won, lost and refunded counts,
        // profit, ROI and yield. It does not touch the total or average-odds fields or reset
        // tipOdds.
        if (currentSeasonRef != null && tipsEventListener != null) {
            tipsEventListener = currentSeasonRef.addSnapshotListener((value, error) -> {
                wonTips = 0;
                lostTips = 0;
                refundedTips = 0;
                wonStakes = 0;
                allStakes = 0;
                if (value != null) {
                    for (QueryDocumentSnapshot tipDocument : value) {
                        BetTip tip = tipDocument.toObject(BetTip.class);
                        if (tip.getResult() != null) {
                            if (tip.getResult().equalsIgnoreCase("won")) {
                                wonTips++;
                                allStakes += Double.parseDouble(tip.getStake());
                                wonStakes += Double.parseDouble(tip.getStake()) * Double.parseDouble(tip.getOdds());
                            } else if (tip.getResult().equalsIgnoreCase("lost")) {
                                lostTips++;
                                allStakes += Double.parseDouble(tip.getStake());
                            } else if (tip.getResult().equalsIgnoreCase("null")) {
                                refundedTips++;
                            }
                        }
                    }

                    txtTipWon.setText(String.valueOf(wonTips));
                    txtTipLost.setText(String.valueOf(lostTips));
                    txtTipRefunded.setText(String.valueOf(refundedTips));
                    if (wonStakes - allStakes > 0.0) {
                        txtStakes.setText("+" + String.format(Locale.US, "%.2f", wonStakes - allStakes));
                    } else {
                        txtStakes.setText(String.format(Locale.US, "%.2f", wonStakes - allStakes));
                    }

                    double roi = allStakes > 0 ? ((wonStakes / allStakes) * 100) : 0;

                    txtRoi.setText(String.format(Locale.US, "%.2f", roi) + "%");

                    double yield = allStakes > 0 ? (((wonStakes - allStakes) / allStakes) * 100) : 0;

                    txtYield.setText(String.format(Locale.US, "%.2f", yield) + "%");
                }
            });
        }

        // Reads the admin flag from users/{userId} into the static MainActivity.isAdmin. A missing
        // field, a failed read or any exception while building the request all leave it false.
        try {
            FirebaseFirestore.getInstance().collection("users").document(userId).get()
                    .addOnSuccessListener(documentSnapshot -> {
                        if (documentSnapshot.getBoolean("admin") != null) {
                            Boolean isAdminDocumentVal = documentSnapshot.getBoolean("admin");
                            if (isAdminDocumentVal != null) {
                                MainActivity.isAdmin = isAdminDocumentVal;
                            } else {
                                MainActivity.isAdmin = false;
                            }
                        } else {
                            MainActivity.isAdmin = false;
                        }
                        if (MainActivity.isAdmin) {
                            tipsFab.show();
                            //If user is admin, subscribe to admin notifications when they are enabled
                            if (getNotifState()) {
                                FirebaseMessaging.getInstance().subscribeToTopic("admins")
                                        .addOnCompleteListener(task -> {
                                            String msg = "SUCCESSFUL";
                                            if (!task.isSuccessful()) {
                                                msg = "FAILED";
                                            }
                                            Log.i("SUBSCRIBED_TO_TOPIC", msg);
                                        });
                            }
                        } else {
                            tipsFab.hide();
                        }
                    })
                    .addOnFailureListener(e -> MainActivity.isAdmin = false);
        } catch (Exception e) {
            MainActivity.isAdmin = false;
        }

        // Loads current_season from betting_tips/tips. If the document is missing, the code uses
        // "2021-22" and creates the document with that value by merge.
        FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                .get().addOnSuccessListener(documentSnapshot -> {
                    if(documentSnapshot != null && documentSnapshot.exists()) {
                        currentSeason = documentSnapshot.getString("current_season");
                    } else {
                        currentSeason = "2021-22";
                        //Create document as it doesn't exist
                        Map<String, Object> data = new HashMap<>();
                        data.put("current_season", currentSeason);

                        FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                                .set(
                                        data, SetOptions.merge()
                                );
                    }

                    // Lists the season documents and labels each one. The season list is loaded
                    // only after currentSeason is known, so the selection below can match it.
                    FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                            .collection("betting_seasons")
                            .get()
                            .addOnSuccessListener(queryDocumentSnapshots -> {
                                seasons.clear();
                                for (QueryDocumentSnapshot documentSnapshot1 : queryDocumentSnapshots) {
                                    // Labels are added only while attached, but every id is logged
                                    // either way.
                                    if (getActivity() != null && isAdded()) {
                                        seasons.add(getActivity().getString(R.string.tip_season) + " " + documentSnapshot1.getId());
                                    }
                                    Log.i("SEASON_ID", documentSnapshot1.getId());
                                }
                                // Firestore returns documents ordered by id, so reversing puts the
                                // newest season id first, for example "2022-23" before "2021-22".
                                Collections.reverse(seasons);

                                seasonSpinnerAdapter.notifyDataSetChanged();

                                for (String s : seasons) {
                                    // entries are "<label> <season id>", compare the id part
                                    if (StringUtils.substringAfterLast(s, " ").equalsIgnoreCase(currentSeason)) {
                                        // Selecting the matching entry fires the spinner handler,
                                        // which builds the list query and the stats listener for
                                        // the current season.
                                        seasonSpinner.setSelection(seasons.indexOf(s), true);
                                    }
                                }
                            });
                });

        // Cleared first so repeated onStart calls do not stack scroll listeners.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down shrinks the history button to its icon, and scrolling up extends
                // it again.
                if (dy > 0 && historyFab.isExtended()) {
                    historyFab.shrink();
                } else if (dy < 0 && !historyFab.isExtended()) {
                    historyFab.extend();
                }

                // Scrolling down hides the sheet and sets onScrollHidden false so the state
                // callback will not re-collapse it. Scrolling up collapses it and sets the flag
                // true.
                if (dy > 0 && sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    new Handler().post(() -> {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        onScrollHidden = false;
                    });

                } else if (dy < 0 && sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    new Handler().post(() -> {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        onScrollHidden = true;
                    });
                }

                // The add-tip button hides and shows with scrolling only for admins. Others never
                // see it appear from here.
                if (dy > 0 && tipsFab.isShown()) {
                    if (MainActivity.isAdmin) {
                        tipsFab.hide();
                    }
                } else if (dy < 0 && !tipsFab.isShown()) {
                    if (MainActivity.isAdmin) {
                        tipsFab.show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so the parent's visibility is settled first. The action bar title is set only
        // when the parent TipsMainFragment is visible.
        new Handler().post(() -> {
            if (getActivity() != null && isAdded()) {
                if ((TipsMainFragment) getParentFragment() != null && ((TipsMainFragment) getParentFragment()).isVisible()) {
                    ((MainActivity) getActivity()).setupActionBar(getString(R.string.betting_tips), false);
                }
            }
        });
    }

    /**
     * Stores the season id under TIP_PERIOD in the private "SETTINGS" preferences, the key
     * getCurrentTipPeriod reads. It does nothing when the fragment is detached.
     */
    private void saveCurrentTipPeriod(String id) {
        if (getActivity() != null && isAdded()) {
            SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("SETTINGS", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("TIP_PERIOD", id);
            editor.apply();
        }
    }

    /**
     * Returns the stored TIP_PERIOD value, or "2021-22" when it is unset or the fragment is
     * detached.
     */
    private String getCurrentTipPeriod() {
        String tipPeriod = "2021-22";
        if (getActivity() != null && isAdded()) {
            SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("SETTINGS", 0);
            tipPeriod = preferences.getString("TIP_PERIOD", "2021-22");
        }
        return tipPeriod;
    }

    /**
     * Disables the button and re-enables it 500 ms later through a Handler on the calling thread's
     * looper, which is the main thread in the click handler.
     */
    public static void disableFabTemporarily(ExtendedFloatingActionButton fab) {
        fab.setEnabled(false);

        new Handler().postDelayed(() -> fab.setEnabled(true), 500);
    }

    /**
     * On hide, every row is rebound and the spinner is reset to its first entry, the newest season
     * after the reverse. If that changes the position, the spinner handler reloads that season.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (recyclerViewAdapter != null) {
                recyclerViewAdapter.notifyDataSetChanged();
            }
            seasonSpinner.setSelection(0);
        }
    }

    /**
     * Adds the device zone's offset at the present moment to the given instant. At UTC+3 this adds
     * 10,800,000 ms. Because the offset is taken for now, a date on the other side of a
     * daylight-saving change is shifted by the current offset, not the one in force on that date.
     */
    public static Date dateFromUTC(Date date) {
        return new Date(date.getTime() + Calendar.getInstance().getTimeZone().getOffset(new Date().getTime()));
    }

    /**
     * Package-level hook that detaches the stats listener and the list adapter, the same two steps
     * onStop performs.
     */
    void stopListeners() {
        if (tipsEventListener != null) {
            tipsEventListener.remove();
        }

        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.stopListening();
        }
    }

    /**
     * Rebinds the rows once a VIP purchase has set justBoughtVip, so binding takes the full-access
     * branch and hands the flag over to isUserVip.
     */
    void unlockTipsForJustBoughtVIP() {
        if (recyclerViewAdapter != null) {
            if (Variables.justBoughtVip) {
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does the same rebind when the fragment's menu becomes visible, covering a purchase made
     * while another page was showing.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            if (recyclerViewAdapter != null) {
                if (Variables.justBoughtVip) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

    }

    /**
     * Marks the user VIP if any active subscription has one of the three VIP product ids.
     * Otherwise it falls back to a vip expiry date in users/{uid}. A ready client is queried
     * directly. If the client is not ready, a new client is built and connected and queried once
     * setup finishes.
     */
    private void checkForActivePurchases() {
        if (getActivity() != null) {

            // A one-element array so the callback lambdas can write the flag.
            boolean[] firstCheckFailed = {false};
            if (billingClient != null && billingClient.isReady()) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (!purchases.isEmpty()) {
                                for (Purchase purchase : purchases) {
                                    // The first purchase with a VIP product id marks the user VIP
                                    // and stops the loop. Non-VIP purchases before it only set the
                                    // fallback flag.
                                    if (purchase.getSkus().contains("vip_week_sub")
                                            || purchase.getSkus().contains("vip_month_sub")
                                            || purchase.getSkus().contains("vip_year_sub")) {

                                        isUserVip = true;

                                        if (recyclerViewAdapter != null) {
                                            recyclerViewAdapter.notifyDataSetChanged();
                                        }

                                        firstCheckFailed[0] = false;
                                        break;
                                    } else {
                                        firstCheckFailed[0] = true;
                                    }
                                }

                                // No VIP subscription was found among the purchases, so the users
                                // document decides.
                                if (firstCheckFailed[0]) {
                                    firstCheckFailed[0] = false;

                                    FirebaseFirestore.getInstance().collection("users").document(userId)
                                            .get()
                                            .addOnSuccessListener(documentSnapshot -> {

                                                // Formats the vip timestamp in the device zone and
                                                // parses it back, which drops the milliseconds:
                                                // 23:59:59.900 becomes 23:59:59. The result is
                                                // stored in the static MainActivity.vipExpDate for
                                                // other screens.
                                                if (documentSnapshot.getDate("vip") != null) {

                                                    TimeZone tz = Calendar.getInstance().getTimeZone();
                                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                    sdf.setTimeZone(tz);
                                                    String stringDate = "";
                                                    Date vipDate = documentSnapshot.getDate("vip");
                                                    if (vipDate != null) {
                                                        stringDate = sdf.format(vipDate);
                                                    }

                                                    try {
                                                        MainActivity.vipExpDate = sdf.parse(stringDate);
                                                    } catch (ParseException e) {
                                                        Log.i("GET_VIP_STATUS", e.toString());
                                                    }

                                                    if (MainActivity.vipExpDate != null) {
                                                        // The user counts as VIP only while the expiry lies
                                                        // in the future. An expired date leaves isUserVip
                                                        // unchanged rather than clearing it.
                                                        if (MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {

                                                            isUserVip = true;

                                                            if (recyclerViewAdapter != null) {
                                                                recyclerViewAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                }
                            } else {

                                // No purchases at all, so only the users document's vip date is
                                // checked, in the same way as above.
                                FirebaseFirestore.getInstance().collection("users").document(userId)
                                        .get()
                                        .addOnSuccessListener(documentSnapshot -> {

                                            if (documentSnapshot.getDate("vip") != null) {

                                                TimeZone tz = Calendar.getInstance().getTimeZone();
                                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                sdf.setTimeZone(tz);
                                                String stringDate = "";
                                                Date vipDate = documentSnapshot.getDate("vip");
                                                if (vipDate != null) {
                                                    stringDate = sdf.format(vipDate);
                                                }

                                                try {
                                                    MainActivity.vipExpDate = sdf.parse(stringDate);
                                                } catch (ParseException e) {
                                                    Log.i("GET_VIP_STATUS", e.toString());
                                                }

                                                if (MainActivity.vipExpDate != null) {
                                                    if (MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {

                                                        isUserVip = true;

                                                        if (recyclerViewAdapter != null) {
                                                            recyclerViewAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                            }
                        });
                    }
                });

            } else {
                // Replaces any client built in onViewCreated with a new one and connects it. The
                // query runs only inside the setup callback.
                billingClient = BillingClient.newBuilder(getActivity())
                        .enablePendingPurchases()
                        .setListener(this)
                        .build();

                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                        // Without a billing service the purchase query answers with no purchases, so the
                        // users/{uid}.vip date still decides, as it does when no VIP subscription is found
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                || billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                            // Same purchase evaluation as the ready-client path above, including
                            // the Firestore fallback for the no-VIP and no-purchase cases.
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult1, purchases) -> {

                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        if (!purchases.isEmpty()) {
                                            for (Purchase purchase : purchases) {
                                                if (purchase.getSkus().contains("vip_week_sub")
                                                        || purchase.getSkus().contains("vip_month_sub")
                                                        || purchase.getSkus().contains("vip_year_sub")) {

                                                    isUserVip = true;

                                                    if (recyclerViewAdapter != null) {
                                                        recyclerViewAdapter.notifyDataSetChanged();
                                                    }

                                                    firstCheckFailed[0] = false;
                                                    break;
                                                } else {
                                                    firstCheckFailed[0] = true;
                                                }
                                            }

                                            if (firstCheckFailed[0]) {
                                                firstCheckFailed[0] = false;

                                                FirebaseFirestore.getInstance().collection("users").document(userId)
                                                        .get()
                                                        .addOnSuccessListener(documentSnapshot -> {

                                                            if (documentSnapshot.getDate("vip") != null) {

                                                                TimeZone tz = Calendar.getInstance().getTimeZone();
                                                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                                sdf.setTimeZone(tz);
                                                                String stringDate = "";
                                                                Date vipDate = documentSnapshot.getDate("vip");
                                                                if (vipDate != null) {
                                                                    stringDate = sdf.format(vipDate);
                                                                }

                                                                try {
                                                                    MainActivity.vipExpDate = sdf.parse(stringDate);
                                                                } catch (ParseException e) {
                                                                    Log.i("GET_VIP_STATUS", e.toString());
                                                                }

                                                                if (MainActivity.vipExpDate != null) {
                                                                    if (MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {

                                                                        isUserVip = true;

                                                                        if (recyclerViewAdapter != null) {
                                                                            recyclerViewAdapter.notifyDataSetChanged();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        });
                                            }
                                        } else {

                                            FirebaseFirestore.getInstance().collection("users").document(userId)
                                                    .get()
                                                    .addOnSuccessListener(documentSnapshot -> {

                                                        if (documentSnapshot.getDate("vip") != null) {

                                                            TimeZone tz = Calendar.getInstance().getTimeZone();
                                                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                            sdf.setTimeZone(tz);
                                                            String stringDate = "";
                                                            Date vipDate = documentSnapshot.getDate("vip");
                                                            if (vipDate != null) {
                                                                stringDate = sdf.format(vipDate);
                                                            }

                                                            try {
                                                                MainActivity.vipExpDate = sdf.parse(stringDate);
                                                            } catch (ParseException e) {
                                                                Log.i("GET_VIP_STATUS", e.toString());
                                                            }

                                                            if (MainActivity.vipExpDate != null) {
                                                                if (MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {

                                                                    isUserVip = true;

                                                                    if (recyclerViewAdapter != null) {
                                                                        recyclerViewAdapter.notifyDataSetChanged();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // A disconnect is only logged. The connection is not retried here, and the
                        // next onStart builds a new client.
                        Log.d("BILLING", "BILLING_ERROR");
                    }
                });
            }
        }
    }

    /**
     * When displayAds is true and the history button is shown but shrunk, it is extended on the
     * view's message queue. It is never hidden here. When displayAds is false, nothing happens.
     */
    void hideFab(boolean displayAds) {
        if (displayAds) {
            try {
                if (historyFab != null && historyFab.isShown() && !historyFab.isExtended()) {
                    historyFab.post(() -> {
                        if (historyFab != null && isAdded()) {
                            historyFab.extend();
                        }
                    });
                }
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Reads the NOTIFICATIONS preference, which defaults to true. When the fragment is detached it
     * also returns true.
     */
    private boolean getNotifState() {
        if (getActivity() != null && isAdded()) {
            SharedPreferences preferences = getActivity().getSharedPreferences("SETTINGS", 0);
            return preferences.getBoolean("NOTIFICATIONS", true);
        } else {
            return true;
        }
    }

    /**
     * Detaches the stats listener and the list adapter while the fragment is not visible. onStart
     * reattaches both. The empty message is hidden so it does not flash stale text before the next
     * load.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (tipsEventListener != null) {
            tipsEventListener.remove();
        }

        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.stopListening();
        }

        if (noTipsMsg != null) {
            if (noTipsMsg.getVisibility() == View.VISIBLE) {
                noTipsMsg.setVisibility(View.GONE);
            }
        }
    }

}
