/*
 * Shows the live betting tips of one season from Firestore in a list, under a bottom sheet that
 * totals won, lost and refunded tips into profit, ROI and yield figures. The season spinner drives
 * most of it: picking an entry rebuilds the list query through updateAdapterOptions and replaces
 * the snapshot listener that feeds the sheet, while the history button swaps between an
 * upcoming-only query and a full query on the same season reference. onStart loads the season
 * list, the admin flag and the VIP status, and selecting the current season there is what starts
 * the first list query; onStop detaches the listeners again. Unsettled bonus and VIP tips are
 * masked row by row unless the user is VIP or admin, or has unlocked that tip by watching a
 * rewarded ad.
 */
package com.jalsario.betSaveSuite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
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
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * The PurchasesUpdatedListener role lets both BillingClient builders pass this fragment to
 * setListener; VIP state itself is worked out by checkForActivePurchases, because
 * onPurchasesUpdated has an empty body.
 */
public class LiveTipsFragment extends Fragment implements PurchasesUpdatedListener {
    private BottomSheetBehavior<View> sheetBehavior;
    private ImageView header_Arrow_Image,header_Arrow_Image_down;
    private AppCompatSpinner seasonSpinner;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Cutoff instant for the upcoming-tips query, recomputed each time a season is picked or
     * history is hidden; its epoch milliseconds are compared with the startDateTime field.
     */
    private Date currentDate = null;
    /**
     * True while the full season list is shown instead of the upcoming-only list; onStart uses it
     * to restore the history button label.
     */
    private boolean isHistoryShowing = false;
    /**
     * One formatter with minute precision is shared by the cutoff code and by onBindViewHolder,
     * and each of them sets the time zone just before use (UTC for the cutoff, the device zone for
     * start times), so any new use must set the zone too.
     */
    private SimpleDateFormat simpleDateFormat;
    private String today;
    private ExtendedFloatingActionButton historyFab;
    private FloatingActionButton tipsFab;
    /**
     * Rebuilt by updateAdapterOptions on every query change; the RecyclerView, onStart, onStop and
     * the reward and VIP paths all act on whatever adapter this field holds at that moment.
     */
    private FirestoreRecyclerAdapter<BetTip, TipsFirebaseViewHolder> recyclerViewAdapter;
    private EditText txtTipWon, txtTipLost, txtTipRefunded, txtStakes, txtYield, txtTotalTips, txtAvgOdds, txtRoi;
    private FirestoreRecyclerOptions<BetTip> options;
    private ArrayList<String> seasons;
    private ArrayAdapter<String> seasonSpinnerAdapter;
    /**
     * Season id treated as running; it decides whether the picked season gets the upcoming-only
     * query and which empty-list message is shown.
     */
    private String currentSeason;
    /**
     * Points at the live_tips collection of the picked season; the list query, the stats listener
     * and the admin result buttons all read it at the time they run.
     */
    private CollectionReference currentSeasonRef;
    private String selectedSeason;
    /**
     * Stays empty when nobody is signed in; onStart then skips the purchase check, and the id is
     * written into every result update an admin makes.
     */
    private String userId = "";
    /**
     * Registration of the stats listener; it is replaced on each season pick, and onStart only
     * registers again when this field is already set.
     */
    private ListenerRegistration tipsEventListener;
    /**
     * Season counters rebuilt from zero on every snapshot of the stats listener.
     */
    private int wonTips = 0, lostTips = 0, refundedTips = 0;
    /**
     * wonStakes holds the returns of won tips (stake times odds), allStakes the stakes of won and
     * lost tips, and tipOdds the summed odds used for the average.
     */
    private double wonStakes = 0, allStakes = 0, tipOdds = 0;
    private TextView noTipsMsg;
    private BillingClient billingClient;
    private RewardedAd mRewardedAd;
    /**
     * Tip ids unlocked by rewarded ads; they live only as long as this fragment instance, so a new
     * instance starts with every bonus tip locked again.
     */
    private ArrayList<Long> unlockedTips;
    /**
     * Set when an ad reward is granted and cleared when an unlocked bonus row next binds; while
     * set, tapping a locked bonus row does not start another ad.
     */
    private boolean adRewardEarned = false;
    /**
     * Set by the purchase or Firestore VIP check, or by consuming Variables.justBoughtVip during a
     * bind; once true, every row is shown unmasked.
     */
    private boolean isUserVip = false;
    /**
     * True after code collapsed the sheet (first data load or an upward scroll), false after a
     * downward scroll hid it; the sheet callback brings the sheet back only while it is true.
     */
    private boolean onScrollHidden = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested in onCreate so an ad can already be loaded when the user first taps a locked
        // bonus tip; loadRewardedAd itself skips the request when the fragment is not attached.
        loadRewardedAd();
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_live_tips, container, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        final RelativeLayout relativeLayout = view.findViewById(R.id.bottomSheetPublicTips);
        // The sheet starts hidden with skipCollapsed on, but onDataChanged and upward scrolls set
        // COLLAPSED explicitly, so the first finished data load is what makes the sheet appear.
        sheetBehavior = BottomSheetBehavior.from(relativeLayout);
        sheetBehavior.setSkipCollapsed(true);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        header_Arrow_Image = relativeLayout.findViewById(R.id.bottom_sheet_arrow);
        header_Arrow_Image_down = relativeLayout.findViewById(R.id.bottom_sheet_arrow_down);

        recyclerView = view.findViewById(R.id.tipList);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

        tipsFab = relativeLayout.findViewById(R.id.tipsFab);
        progressBar = view.findViewById(R.id.progressBetTips);

        txtTipWon = relativeLayout.findViewById(R.id.txtTipWon);
        txtTipLost = relativeLayout.findViewById(R.id.txtTipLost);
        txtTipRefunded = relativeLayout.findViewById(R.id.txtTipRefunded);
        txtStakes = relativeLayout.findViewById(R.id.txtTipStakes);
        txtYield = relativeLayout.findViewById(R.id.txtTipRate);
        noTipsMsg = view.findViewById(R.id.noTipsMsg);
        historyFab = relativeLayout.findViewById(R.id.historyFab);
        txtTotalTips = relativeLayout.findViewById(R.id.txtTipTotal);
        txtAvgOdds = relativeLayout.findViewById(R.id.txtTipOdds);
        txtRoi = relativeLayout.findViewById(R.id.txtTipRoi);

        // The pattern has no seconds, so a format-then-parse round trip through it truncates an
        // instant to the whole minute.
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

        seasonSpinner = view.findViewById(R.id.seasonSpinner);
        seasons = new ArrayList<>();
        unlockedTips = new ArrayList<>();

        // getCurrentUser() is read once here for the id; when it is null the empty userId also
        // keeps the purchase check in onStart from running.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }

        // Both start from the saved TIP_PERIOD setting; onStart later replaces currentSeason with
        // the value stored in Firestore, and selectedSeason follows the spinner after that.
        currentSeason = getCurrentTipPeriod();
        selectedSeason = getCurrentTipPeriod();

        // Season tips live under betting_tips/tips/betting_seasons/{season}/live_tips;
        // onItemSelected rebuilds the same path for whichever season is picked.
        currentSeasonRef = FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                .collection("betting_seasons").document(currentSeason).collection("live_tips");

        if (FirebaseAuth.getInstance().getCurrentUser() != null)
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);

        // The ArrayAdapter wraps the seasons list itself, so onStart only refills that list and
        // calls notifyDataSetChanged instead of building a new adapter.
        if (getActivity() != null && isAdded())
            seasonSpinnerAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.season_spinner_dropdown_layout, seasons);

        seasonSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        seasonSpinner.setAdapter(seasonSpinnerAdapter);

        seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner reappears on every pick, and the new adapter's onDataChanged is what
                // hides the progress bar again.
                if (progressBar != null && isAdded())
                    progressBar.setVisibility(View.VISIBLE);

                if (noTipsMsg.getVisibility() == View.VISIBLE)
                    noTipsMsg.setVisibility(View.GONE);

                // The spinner entry is "<label> <season>"; keep only the season id
                TextView text = (TextView) adapterView.getChildAt(0);
                // Only the text after the last space is kept, so a label whose prefix contains
                // spaces still yields just the id, and an entry ending in a space would give an
                // empty id.
                selectedSeason = StringUtils.substringAfterLast(text.getText().toString(), " ");

                // Reassigned before anything else reads it, so the list query, the stats listener
                // and any later admin result update all target the picked season.
                currentSeasonRef = FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                        .collection("betting_seasons").document(selectedSeason).collection("live_tips");

                // The cutoff is six hours before now, so a tip stays in the upcoming list for six
                // hours after it starts. Formatting and parsing back, both in UTC, drops seconds
                // and milliseconds: at 20:47:31 the cutoff becomes 14:47:00. If parsing failed,
                // currentDate would keep its earlier value.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, -6);

                Date newTime = calendar.getTime();

                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                today = simpleDateFormat.format(newTime);

                try {
                    currentDate = simpleDateFormat.parse(today);
                } catch (ParseException e) {
                    Log.i("PUBLIC_DATE", e.toString());
                }

                // Any season other than currentSeason is listed whole, newest tipId first, with no
                // date cutoff, and the history button is hidden because there is nothing to
                // toggle.
                if (!selectedSeason.equalsIgnoreCase(currentSeason)) {
                    options = new FirestoreRecyclerOptions.Builder<BetTip>().setQuery(
                            currentSeasonRef.orderBy("tipId", Query.Direction.DESCENDING), BetTip.class).build();

                    if (historyFab != null && historyFab.isShown()) {
                        historyFab.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // The running season lists only tips whose startDateTime is at or after the
                    // cutoff, latest start first; ordering and range filter use the same field,
                    // which Firestore needs when combining them. History state and label are reset
                    // to match this query.
                    options = new FirestoreRecyclerOptions.Builder<BetTip>().setQuery(currentSeasonRef.orderBy("startDateTime", Query.Direction.DESCENDING)
                            .whereGreaterThanOrEqualTo("startDateTime", currentDate.getTime()), BetTip.class).build();

                    isHistoryShowing = false;
                    historyFab.setText(getString(R.string.show_history));
                    if (!historyFab.isExtended()) {
                        historyFab.extend();
                    }
                    if (!historyFab.isShown()) {
                        historyFab.show();
                        if (isAdded())
                            historyFab.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                    }
                }

                // The old adapter is stopped before the field is overwritten; once
                // updateAdapterOptions replaces recyclerViewAdapter, the previous adapter and its
                // Firestore listener can no longer be reached to stop them.
                if (recyclerViewAdapter != null)
                    recyclerViewAdapter.stopListening();

                // The order matters: build the adapter, attach it to the RecyclerView, then start
                // listening, because FirebaseUI loads nothing until startListening is called.
                updateAdapterOptions(options);

                recyclerView.setAdapter(recyclerViewAdapter);

                recyclerViewAdapter.startListening();

                // The sheet follows the picked season only.
                if (tipsEventListener != null)
                    tipsEventListener.remove();
                // Stats are computed over every document of the season rather than over the
                // filtered list, so the sheet shows season totals whether or not history is
                // showing. The counters are reset at the start of each snapshot so every event
                // recounts from zero.
                tipsEventListener = currentSeasonRef.addSnapshotListener((tipSnapShot, error) -> {
                    wonTips = 0;
                    lostTips = 0;
                    refundedTips = 0;
                    wonStakes = 0;
                    allStakes = 0;
                    tipOdds = 0;

                    if (tipSnapShot != null)  {
                        for (QueryDocumentSnapshot tipDocumentSnapshot : tipSnapShot) {

                            BetTip bTip = tipDocumentSnapshot.toObject(BetTip.class);

                            // Tips without a result are unsettled and add nothing. Results are
                            // matched ignoring case, and the stored text "null" means refunded: it
                            // is counted on its own and adds no stake. Stake and odds are strings
                            // parsed tip by tip.
                            if (bTip.getResult() != null) {
                                if (bTip.getResult().equalsIgnoreCase("won")) {
                                    wonTips += 1;
                                    allStakes += Double.parseDouble(bTip.getStake());
                                    // A won tip with stake 10 at odds 2.0 adds 10 to allStakes and
                                    // 20 to wonStakes; a lost tip with stake 5 adds 5 to allStakes
                                    // only, giving 15 staked and 20 returned.
                                    wonStakes += (Double.parseDouble(bTip.getStake()) * Double.parseDouble(bTip.getOdds()));
                                } else if (bTip.getResult().equalsIgnoreCase("lost")) {
                                    lostTips += 1;
                                    allStakes += Double.parseDouble(bTip.getStake());
                                } else if (bTip.getResult().equalsIgnoreCase("null")) {
                                    refundedTips += 1;
                                }

                                // Odds are summed for every tip with a non-null result, including
                                // result texts that match none of the three branches, while the
                                // average below divides only by the won, lost and refunded count.
                                tipOdds += Double.parseDouble(bTip.getOdds());
                            }
                        }

                        // The total shown counts won and lost tips only; refunded tips get their
                        // own field.
                        txtTotalTips.setText(String.valueOf(wonTips + lostTips));
                        txtTipWon.setText(String.valueOf(wonTips));
                        txtTipLost.setText(String.valueOf(lostTips));
                        txtTipRefunded.setText(String.valueOf(refundedTips));
                        // With the example tips at odds 2.0 and 1.5 and no refunds, the average is
                        // 3.5 / 2 = 1.75; with no settled tips it prints 0.00 instead of dividing
                        // by zero. Locale.US keeps a dot as decimal separator on every device.
                        txtAvgOdds.setText(String.format(Locale.US,"%.2f", (wonTips + lostTips + refundedTips) > 0 ? tipOdds / (wonTips + lostTips + refundedTips) : 0));

                        // Net profit is returns minus stakes: in the example 20 - 15 = 5 prints as
                        // +5.00, a loss already carries its minus sign, and exactly zero prints as
                        // 0.00 without a sign.
                        if (wonStakes - allStakes > 0) {
                            txtStakes.setText("+" + String.format(Locale.US,"%.2f", (wonStakes - allStakes)));
                        } else {
                            txtStakes.setText(String.format(Locale.US, "%.2f", (wonStakes - allStakes)));
                        }

                        // ROI here is returns over stakes, 20 / 15 * 100 = 133.33% in the example,
                        // and yield below is profit over stakes, 5 / 15 * 100 = 33.33%. Both fall
                        // back to 0 when nothing was staked, such as a season with only refunds.
                        double roi = allStakes != 0 ? (wonStakes / allStakes) * 100 : 0;
                        txtRoi.setText(String.format(Locale.US, "%.2f", roi) + "%");

                        double yield = allStakes != 0 ? ((wonStakes - allStakes) / allStakes) * 100 : 0;
                        txtYield.setText(String.format(Locale.US, "%.2f", yield) + "%");
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The first show or hide comes from MainActivity.isAdmin(); onStart later shows or hides
        // the button again from the admin field of the user's Firestore document.
        if (getActivity() != null && isAdded() && ((MainActivity)getActivity()).isAdmin()) {
            tipsFab.show();
        } else {
            tipsFab.hide();
        }

        tipsFab.setOnClickListener(v -> {
            // The DISPLAY_ADS extra copies MainActivity.isDisplayAds() into the intent for
            // ActivityAddTip, and the custom transition replaces the default animation for this
            // start.
            Intent intent = new Intent(getActivity().getBaseContext(), ActivityAddTip.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (((MainActivity)getActivity()).isDisplayAds()) {
                intent.putExtra("DISPLAY_ADS", true);
            } else {
                intent.putExtra("DISPLAY_ADS", false);
            }

            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
        });

        historyFab.setOnClickListener(view12 -> {

            // The button is disabled for 500 ms, so a quick second tap is ignored while the query
            // is being swapped.
            disableFabTemporarily(historyFab);

            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);

            if (!historyFab.isExtended()) {
                historyFab.extend();
            }

            // Reads the static MainActivity.isAdmin field, which onStart fills from Firestore, not
            // the isAdmin() method used at view creation.
            if (MainActivity.isAdmin && !tipsFab.isShown()) {
                tipsFab.show();
            }

            // Showing history drops the date filter but keeps startDateTime ordering, so past and
            // upcoming tips of the selected season appear together, latest start first.
            if (!isHistoryShowing) {
                if (recyclerViewAdapter != null)
                    recyclerViewAdapter.stopListening();

                updateAdapterOptions(new FirestoreRecyclerOptions.Builder<BetTip>().setQuery(
                        currentSeasonRef.orderBy("startDateTime", Query.Direction.DESCENDING), BetTip.class).build());

                recyclerView.setAdapter(recyclerViewAdapter);
                if (recyclerViewAdapter != null)
                    recyclerViewAdapter.startListening();

                historyFab.setText(getString(R.string.hide_history));

                isHistoryShowing = true;
            } else {
                // Hiding history recomputes the six-hour cutoff at tap time, the same way
                // onItemSelected does, so the upcoming list follows the current clock rather than
                // the moment the season was picked.
                if (recyclerViewAdapter != null)
                    recyclerViewAdapter.stopListening();

                Calendar calendarHis = Calendar.getInstance();
                calendarHis.add(Calendar.HOUR, -6);

                Date newTimeHis = calendarHis.getTime();

                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                today = simpleDateFormat.format(newTimeHis);

                try {
                    currentDate = simpleDateFormat.parse(today);
                } catch (ParseException e) {
                    Log.i("PUBLIC_DATE", e.toString());
                }

                updateAdapterOptions(new FirestoreRecyclerOptions.Builder<BetTip>().setQuery(
                        currentSeasonRef.orderBy("startDateTime", Query.Direction.DESCENDING)
                                .whereGreaterThanOrEqualTo("startDateTime", currentDate.getTime()), BetTip.class).build());

                recyclerView.setAdapter(recyclerViewAdapter);
                if (recyclerViewAdapter != null)
                    recyclerViewAdapter.startListening();

                historyFab.setText(getString(R.string.show_history));
                isHistoryShowing = false;
            }
        });

        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Only a hide that happens while onScrollHidden is true comes back by itself:
                // after 5 seconds the sheet is collapsed again if it is still hidden. A hide
                // caused by scrolling down clears the flag first, so that sheet waits for an
                // upward scroll instead.
                if (newState == BottomSheetBehavior.STATE_HIDDEN && onScrollHidden) {
                    new Handler().postDelayed(() -> {
                        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    }, 5000);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, turning the arrow
                // from 0 to 180 degrees; between hidden and collapsed the offset is negative, so
                // the arrow turns the other way.
                header_Arrow_Image.setRotation(slideOffset * 180);
            }
        });

        // The up arrow toggles between expanded and collapsed; from the hidden state it also
        // expands.
        header_Arrow_Image.setOnClickListener(view1 -> {
            if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // The down arrow steps one level down: expanded to collapsed, collapsed to hidden; in any
        // other state it does nothing.
        header_Arrow_Image_down.setOnClickListener(view1 -> {
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null)
            billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();

    }

    /**
     * Replaces recyclerViewAdapter with a new FirebaseUI adapter for bOptions but neither attaches
     * nor starts it; callers stop the previous adapter first, then set the new one on the
     * RecyclerView and call startListening.
     */
    private void updateAdapterOptions(FirestoreRecyclerOptions<BetTip> bOptions) {
        recyclerViewAdapter = new FirestoreRecyclerAdapter<BetTip, TipsFirebaseViewHolder>(bOptions) {
            @Override
            public TipsFirebaseViewHolder onCreateViewHolder(ViewGroup parent, int i) {
                return new TipsFirebaseViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.live_tip_item_list, parent, false));
            }

            @Override
            protected void onBindViewHolder(TipsFirebaseViewHolder tipsFirebaseViewHolder, int i, BetTip betTip) {
                // Rows are recycled, so the holder is reset first and each branch below sets
                // visibility again for the layouts it touches.
                tipsFirebaseViewHolder.resetViews();

                // The masking below applies only to a user who is neither VIP, nor just bought
                // VIP, nor admin. For them an unsettled bonus tip is hidden unless unlocked, an
                // unsettled VIP tip is hidden behind the VIP layout, and settled or plain tips are
                // always shown.
                if ((!isUserVip) && (!Variables.justBoughtVip) && (!MainActivity.isAdmin)) {

                    // Bonus tips take priority over the VIP flag: a tip marked both is handled
                    // here and never shows the VIP badge for such a user.
                    if (betTip.getBonus()) {
                        tipsFirebaseViewHolder.imgVip.setVisibility(View.GONE);

                        if (betTip.getResult() == null) {
                            // Both branches show the tip only when its id is in unlockedTips. The
                            // second branch also clears adRewardEarned when an unlocked tip binds
                            // after a reward, which lets the click handler offer ads on other
                            // locked rows again.
                            if (!adRewardEarned) {
                                if (unlockedTips.contains(betTip.getTipId())) {
                                    if (tipsFirebaseViewHolder.linearTipView != null)
                                        tipsFirebaseViewHolder.linearTipView.setVisibility(View.VISIBLE);

                                    if (tipsFirebaseViewHolder.linearBonusTip != null)
                                        tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.GONE);
                                } else {
                                    if (tipsFirebaseViewHolder.linearTipView != null)
                                        tipsFirebaseViewHolder.linearTipView.setVisibility(View.INVISIBLE);

                                    if (tipsFirebaseViewHolder.linearBonusTip != null)
                                        tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (unlockedTips.contains(betTip.getTipId())) {
                                    if (tipsFirebaseViewHolder.linearTipView != null)
                                        tipsFirebaseViewHolder.linearTipView.setVisibility(View.VISIBLE);

                                    if (tipsFirebaseViewHolder.linearBonusTip != null)
                                        tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.GONE);

                                    adRewardEarned = false;
                                } else {
                                    if (tipsFirebaseViewHolder.linearTipView != null)
                                        tipsFirebaseViewHolder.linearTipView.setVisibility(View.INVISIBLE);

                                    if (tipsFirebaseViewHolder.linearBonusTip != null)
                                        tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A settled bonus tip has nothing left to hide, so it is shown without
                            // any ad.
                            if (tipsFirebaseViewHolder.linearTipView != null)
                                tipsFirebaseViewHolder.linearTipView.setVisibility(View.VISIBLE);

                            if (tipsFirebaseViewHolder.linearBonusTip != null)
                                tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.GONE);
                        }
                    } else if (betTip.getVip()) {
                        tipsFirebaseViewHolder.imgVip.setVisibility(View.VISIBLE);

                        if (tipsFirebaseViewHolder.linearBonusTip != null)
                            tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.GONE);

                        if (betTip.getResult() == null) {
                            if (tipsFirebaseViewHolder.linearTipView != null)
                                tipsFirebaseViewHolder.linearTipView.setVisibility(View.INVISIBLE);

                            if (tipsFirebaseViewHolder.linearVIPTip != null)
                                tipsFirebaseViewHolder.linearVIPTip.setVisibility(View.VISIBLE);
                        } else {
                            if (tipsFirebaseViewHolder.linearTipView != null)
                                tipsFirebaseViewHolder.linearTipView.setVisibility(View.VISIBLE);

                            if (tipsFirebaseViewHolder.linearVIPTip != null)
                                tipsFirebaseViewHolder.linearVIPTip.setVisibility(View.GONE);
                        }
                    } else {
                        // Plain tips are always shown in full, with every overlay hidden.
                        tipsFirebaseViewHolder.imgVip.setVisibility(View.GONE);

                        if (tipsFirebaseViewHolder.linearTipView != null)
                            tipsFirebaseViewHolder.linearTipView.setVisibility(View.VISIBLE);

                        if (tipsFirebaseViewHolder.linearBonusTip != null)
                            tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.GONE);

                        if (tipsFirebaseViewHolder.linearVIPTip != null)
                            tipsFirebaseViewHolder.linearVIPTip.setVisibility(View.GONE);
                    }
                } else {
                    // Privileged users see every row in full, with the VIP badge only marking
                    // which tips are VIP.
                    if (betTip.getVip()) {
                        tipsFirebaseViewHolder.imgVip.setVisibility(View.VISIBLE);
                    } else {
                        tipsFirebaseViewHolder.imgVip.setVisibility(View.GONE);
                    }

                    if (tipsFirebaseViewHolder.linearTipView != null)
                        tipsFirebaseViewHolder.linearTipView.setVisibility(View.VISIBLE);

                    if (tipsFirebaseViewHolder.linearBonusTip != null)
                        tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.GONE);

                    // justBoughtVip is consumed by the first row that binds: it is moved into
                    // isUserVip for this fragment and cleared, so later rows pass the first test
                    // through isUserVip instead.
                    if (Variables.justBoughtVip) {
                        Variables.justBoughtVip = false;
                        isUserVip = true;
                    }
                }

                // Unsettled tips get the shake animation to mark them as still open.
                if (betTip.getResult() == null) {
                    tipsFirebaseViewHolder.itemView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                }

                // The admin result panel starts collapsed on every bind; only the long-click
                // handler opens it.
                if (tipsFirebaseViewHolder.linearLayoutTip != null)
                    tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.GONE);

                tipsFirebaseViewHolder.imgType.setImageDrawable(null);

                tipsFirebaseViewHolder.resetTextSize();

                tipsFirebaseViewHolder.match.setText(betTip.getHomeTeam() + " - " + betTip.getAwayTeam());
                tipsFirebaseViewHolder.matchLeague.setText(betTip.getLeague());

                String startTime;

                try {
                    // The stored start time is read as UTC text: it is parsed in the device zone
                    // and dateFromUTC then adds the device's current offset, so 18:30 stored on a
                    // device at +02:00 is shown as 20:30. Text that fails to parse is shown
                    // unchanged with a (UTC) suffix.
                    simpleDateFormat.setTimeZone(TimeZone.getDefault());
                    startTime = simpleDateFormat.format(dateFromUTC(simpleDateFormat.parse(betTip.getStartTime())));
                    tipsFirebaseViewHolder.matchTime.setText(startTime);

                } catch (ParseException e) {
                    startTime = betTip.getStartTime() + " (UTC)";
                    tipsFirebaseViewHolder.matchTime.setText(startTime);
                }

                tipsFirebaseViewHolder.tip.setText(betTip.getTip());

                String n = "<b>" + betTip.getStake() + "</b>" + "@" + "<b>" + betTip.getOdds() + "</b>";
                tipsFirebaseViewHolder.odds.setText(HtmlCompat.fromHtml(n, HtmlCompat.FROM_HTML_MODE_LEGACY));

                // The stored result picks both the status icon and the checked admin radio button;
                // "null" again means refunded, and any other text gets the same bolt icon as an
                // unsettled tip.
                if (betTip.getResult() != null) {
                    if (betTip.getResult().equalsIgnoreCase("won")) {
                        tipsFirebaseViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_check_circle_32);
                        tipsFirebaseViewHolder.radioTipWon.setChecked(true);
                    } else if (betTip.getResult().equalsIgnoreCase("lost")) {
                        tipsFirebaseViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_cancel_32);
                        tipsFirebaseViewHolder.radioTipLost.setChecked(true);
                    } else if (betTip.getResult().equalsIgnoreCase("null")) {
                        tipsFirebaseViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_remove_circle_32);
                        tipsFirebaseViewHolder.radioTipNull.setChecked(true);
                        tipsFirebaseViewHolder.radioTipWon.setChecked(false);
                        tipsFirebaseViewHolder.radioTipLost.setChecked(false);
                    } else {
                        tipsFirebaseViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_bolt_24);
                        tipsFirebaseViewHolder.radioTipWon.setChecked(false);
                        tipsFirebaseViewHolder.radioTipLost.setChecked(false);
                    }

                    // A settled tip is never locked, so here the bonus overlay is hidden and the
                    // tip view made visible whatever the branches above decided.
                    if (tipsFirebaseViewHolder.linearBonusTip != null) {
                        if (tipsFirebaseViewHolder.linearBonusTip.getVisibility() != View.GONE) {
                            tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.GONE);
                        }
                    }

                    if (tipsFirebaseViewHolder.linearBonusTip != null) {
                        if (tipsFirebaseViewHolder.linearTipView.getVisibility() != View.VISIBLE) {
                            tipsFirebaseViewHolder.linearTipView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Unsettled tips show the bolt icon with the won and lost buttons unchecked.
                    tipsFirebaseViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_bolt_24);
                    tipsFirebaseViewHolder.radioTipWon.setChecked(false);
                    tipsFirebaseViewHolder.radioTipLost.setChecked(false);
                }

                // Types matching no case leave the icon empty, since it was cleared earlier in
                // this bind.
                if (betTip.getType() != null) {
                    switch (betTip.getType()) {
                        case "SOCCER":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.soccer);
                            break;
                        case "TENNIS":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.tennis);
                            break;
                        case "BASEBALL":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.baseball);
                            break;
                        case "VOLLEYBALL":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.volleyball);
                            break;
                        case "FOOTBALL":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.football);
                            break;
                        case "BASKETBALL":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.basketball);
                            break;
                        case "HOCKEY":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.ice_hockey);
                            break;
                        case "HANDBALL":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.handball);
                            break;
                    }
                }

                // Loaded on every bind and captured by this row's click listeners, so each row
                // animates with its own instances.
                Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);

                // The long-click, result and settled handlers are attached only when the hosting
                // activity reports an admin.
                if (getActivity() != null && ((MainActivity) getActivity()).isAdmin()) {
                    // A long press toggles the admin panel and returns true, so the normal click
                    // handler does not also run.
                    tipsFirebaseViewHolder.relativeParentTip.setOnLongClickListener(v -> {
                        if (tipsFirebaseViewHolder.linearLayoutTip != null) {
                            if (tipsFirebaseViewHolder.linearLayoutTip.getVisibility() == View.GONE) {
                                tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.VISIBLE);
                                if (isAdded())
                                    tipsFirebaseViewHolder.linearLayoutTip.startAnimation(slideIn);
                            } else {
                                tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.GONE);
                                if (isAdded())
                                    tipsFirebaseViewHolder.linearLayoutTip.startAnimation(slideOut);
                            }
                        }

                        return true;
                    });

                    tipsFirebaseViewHolder.radioTipWon.setOnClickListener(view -> {
                        // The result buttons write a new BetTip built from the bound tip's fields
                        // with the chosen result and the admin's userId into the document named by
                        // the tipId string in the picked season; set without SetOptions replaces
                        // the stored document with exactly the fields of this object.
                        BetTip bet = new BetTip(betTip.getHomeTeam(), betTip.getAwayTeam(), betTip.getLeague(), betTip.getTip(),
                                betTip.getOdds(), betTip.getStake(), betTip.getStartTime(), betTip.getDate_of_event(),
                                betTip.getStartDateTime(), betTip.getType(), betTip.getVip(), betTip.getBonus(), "won",
                                String.valueOf(betTip.getTipId()), userId);

                        // On success the panel closes and a toast confirms; the list and the sheet
                        // then update through their own Firestore listeners. On failure the
                        // exception text is shown in a toast.
                        currentSeasonRef.document(String.valueOf(betTip.getTipId())).set(bet).addOnSuccessListener(unused -> {
                            if (tipsFirebaseViewHolder.linearLayoutTip != null)
                                tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.GONE);

                            Toast.makeText(getActivity(), R.string.tip_updated_successfully, Toast.LENGTH_SHORT).show();
                        }).addOnFailureListener(e -> Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show());
                    });

                    // Same write as the won button, storing "lost" as the result.
                    tipsFirebaseViewHolder.radioTipLost.setOnClickListener(view -> {
                        BetTip bet = new BetTip(betTip.getHomeTeam(), betTip.getAwayTeam(), betTip.getLeague(), betTip.getTip(),
                                betTip.getOdds(), betTip.getStake(), betTip.getStartTime(), betTip.getDate_of_event(),
                                betTip.getStartDateTime(), betTip.getType(), betTip.getVip(), betTip.getBonus(), "lost",
                                String.valueOf(betTip.getTipId()), userId);

                        currentSeasonRef.document(String.valueOf(betTip.getTipId())).set(bet).addOnSuccessListener(unused -> {
                            if (tipsFirebaseViewHolder.linearLayoutTip != null)
                                tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.GONE);

                            Toast.makeText(getActivity(), R.string.tip_updated_successfully, Toast.LENGTH_SHORT).show();
                        }).addOnFailureListener(e -> Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show());
                    });

                    // Same write again, storing the text "null", which every reader in this class
                    // treats as a refund.
                    tipsFirebaseViewHolder.radioTipNull.setOnClickListener(view -> {
                        BetTip bet = new BetTip(betTip.getHomeTeam(), betTip.getAwayTeam(), betTip.getLeague(), betTip.getTip(),
                                betTip.getOdds(), betTip.getStake(), betTip.getStartTime(), betTip.getDate_of_event(),
                                betTip.getStartDateTime(), betTip.getType(), betTip.getVip(), betTip.getBonus(), "null",
                                String.valueOf(betTip.getTipId()), userId);

                        currentSeasonRef.document(String.valueOf(betTip.getTipId())).set(bet).addOnSuccessListener(unused -> {
                            if (tipsFirebaseViewHolder.linearLayoutTip != null)
                                tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.GONE);

                            Toast.makeText(getActivity(), R.string.tip_updated_successfully, Toast.LENGTH_SHORT).show();
                        }).addOnFailureListener(e -> Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show());
                    });

                    // The all_settled flag is merged into the shared tips document, so
                    // current_season and any other fields there are kept.
                    tipsFirebaseViewHolder.chkAllSettled.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        Map<String, Object> results = new HashMap<>();
                        results.put("all_settled", isChecked);

                        FirebaseFirestore.getInstance().collection("betting_tips").document("tips").set(results, SetOptions.merge());
                    });
                }

                // A tap first closes an open admin panel; otherwise a locked VIP row opens the VIP
                // screen, and a locked bonus row starts a rewarded ad unless a reward is still
                // pending.
                tipsFirebaseViewHolder.relativeParentTip.setOnClickListener(v -> {
                    if (tipsFirebaseViewHolder.linearLayoutTip.getVisibility() == View.VISIBLE && isAdded()) {
                        tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.GONE);

                        if (isAdded())
                            tipsFirebaseViewHolder.linearLayoutTip.startAnimation(slideOut);
                    } else if (getActivity() != null && betTip.getVip() && betTip.getResult() == null &&
                            tipsFirebaseViewHolder.linearVIPTip.getVisibility() == View.VISIBLE) {

                        ((MainActivity) getActivity()).openVIPFragment();

                    } else if (!adRewardEarned && !unlockedTips.contains(betTip.getTipId())) {
                        // The ad starts only for an unsettled row whose bonus overlay is showing,
                        // and the row's tipId is handed to showRewardedAd so the reward unlocks
                        // that row.
                        if (betTip.getResult() == null && tipsFirebaseViewHolder.linearBonusTip.getVisibility() == View.VISIBLE) {
                            showRewardedAd(betTip.getTipId());
                        }
                    }
                });
            }

            @Override
            public void onDataChanged() {
                // Runs after each FirebaseUI data update, both the first load and later changes.
                super.onDataChanged();

                if (progressBar != null && getActivity() != null) {
                    progressBar.setVisibility(View.GONE);

                    // Posted to the main thread queue instead of run inside the adapter callback;
                    // it collapses a hidden sheet and sets onScrollHidden, so the sheet is visible
                    // after each data update unless the user has scrolled it away since.
                    new Handler().post(() -> {
                        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            onScrollHidden = true;
                        }
                    });

                    // The tips badge on the main screen is cleared once tips have been shown here.
                    new Handler().post(() -> {
                        if (getActivity() != null && isAdded()) {
                            ((MainActivity) getActivity()).removeTipsBadge();
                        }
                    });

                    // An empty list gets a message that depends on the season: finished seasons
                    // say there are no tips, and the running season says no new live tips are
                    // added yet.
                    if (recyclerViewAdapter.getItemCount() == 0) {
                        if (selectedSeason != null && currentSeason != null) {
                            if (!selectedSeason.equalsIgnoreCase(currentSeason)) {
                                noTipsMsg.setText(R.string.no_tips_to_show);
                            } else {
                                noTipsMsg.setText(getString(R.string.no_new_live_tips_added_yet));
                            }
                        }

                        if (noTipsMsg != null) {
                            noTipsMsg.setVisibility(View.VISIBLE);
                            if (isAdded())
                                noTipsMsg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                        }
                    } else {
                        if (noTipsMsg != null)
                            noTipsMsg.setVisibility(View.GONE);
                    }

                    // Posted so the scroll runs after the list has laid out the new items, keeping
                    // the newest tip at the top in view.
                    recyclerView.post(() -> recyclerView.smoothScrollToPosition(0));
                }
            }
        };
    }

    /**
     * Loads one rewarded ad into mRewardedAd; the full-screen callback clears the field when the
     * ad is shown, and dismissal or a failed show loads the next one, so at most one ad is held at
     * a time.
     */
    private void loadRewardedAd() {
        if (getActivity() != null && isAdded()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(getActivity(), getString(R.string.rewarded_ads_id), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    // A failed load leaves mRewardedAd null, so showRewardedAd reports that no ad
                    // is ready until a later load succeeds.
                    Log.d("ContentValues", adError.getMessage());
                    mRewardedAd = null;
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    mRewardedAd = rewardedAd;

                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d("ContentValues", "Ad was shown.");
                            // Cleared as soon as the ad shows, so the same ad object cannot be
                            // shown twice.
                            mRewardedAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // Called when ad fails to show.
                            Log.d("ContentValues", "Ad failed to show.");
                            Toast.makeText(getActivity(), R.string.error_occurred_try_again, Toast.LENGTH_SHORT).show();

                            loadRewardedAd();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            Log.d("ContentValues", "Ad was dismissed.");

                            mRewardedAd = null;
                            // Dismissal is where the next ad is requested, which keeps an ad ready
                            // for the next locked tip.
                            loadRewardedAd();
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the loaded ad; the reward callback unlocks tipId for the rest of this fragment's life
     * and rebinds every row so the unlocked tip appears.
     */
    private void showRewardedAd(Long tipId) {
        if (getActivity() != null && isAdded() && mRewardedAd != null) {
            mRewardedAd.show(getActivity(), rewardItem -> {
                // Handle the reward.
                Log.d("TAG", "The user earned the reward.");
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();

                // adRewardEarned blocks further ad prompts until the unlocked row binds and clears
                // it again.
                adRewardEarned = true;
                unlockedTips.add(tipId);
                if (recyclerViewAdapter != null)
                    recyclerViewAdapter.notifyDataSetChanged();

            });
        } else {
            // With no loaded ad, or the fragment detached, the user only gets a not-ready toast
            // and the tip stays locked.
            Toast.makeText(getActivity(), R.string.rewarded_not_ready, Toast.LENGTH_SHORT).show();
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // After onStop the adapter exists and is restarted here; on the very first start it is
        // still null, and the spinner selection is what creates it.
        if (recyclerViewAdapter != null && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerViewAdapter.startListening();
        }

        // The purchase check needs a signed-in user, because its Firestore fallback reads
        // users/{userId}.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded() && !userId.isEmpty()) {
            checkForActivePurchases();
        }

        // Restores the label matching isHistoryShowing, since the list keeps whichever query was
        // last set before the stop.
        if (isHistoryShowing) {
            historyFab.setText(getString(R.string.hide_history));
        } else {
            historyFab.setText(getString(R.string.show_history));
        }

        if (!historyFab.isExtended()) {
            historyFab.extend();
        }

        // onStop removes the registration but leaves the field set, so after any earlier season
        // pick this condition holds and the listener is registered again. This listener updates
        // the won, lost, refunded, profit, ROI and yield fields, but not the total or average
        // odds.
        if (currentSeasonRef != null && tipsEventListener != null)
            tipsEventListener = currentSeasonRef.addSnapshotListener((tipSnapShot, error) -> {
                wonTips = 0;
                lostTips = 0;
                refundedTips = 0;
                wonStakes = 0;
                allStakes = 0;

                if (tipSnapShot != null) {
                    for (QueryDocumentSnapshot tipDocumentSnapshot : tipSnapShot) {

                        BetTip bTip = tipDocumentSnapshot.toObject(BetTip.class);

                        if (bTip.getResult() != null) {
                            if (bTip.getResult().equalsIgnoreCase("won")) {
                                wonTips += 1;
                                allStakes += Double.parseDouble(bTip.getStake());
                                wonStakes += (Double.parseDouble(bTip.getStake()) * Double.parseDouble(bTip.getOdds()));
                            } else if (bTip.getResult().equalsIgnoreCase("lost")) {
                                lostTips += 1;
                                allStakes += Double.parseDouble(bTip.getStake());
                            } else if (bTip.getResult().equalsIgnoreCase("null")) {
                                refundedTips += 1;
                            }
                        }
                    }

                    txtTipWon.setText(String.valueOf(wonTips));
                    txtTipLost.setText(String.valueOf(lostTips));
                    txtTipRefunded.setText(String.valueOf(refundedTips));
                    if ((wonStakes - allStakes) > 0.0)
                        txtStakes.setText("+" + String.format(Locale.US, "%.2f", (wonStakes - allStakes)));
                    else
                        txtStakes.setText(String.format(Locale.US, "%.2f", (wonStakes - allStakes)));

                    double roi = allStakes != 0 ? (wonStakes / allStakes) * 100 : 0;
                    txtRoi.setText(String.format(Locale.US, "%.2f", roi) + "%");

                    double yield = allStakes != 0 ? ((wonStakes - allStakes) / allStakes) * 100 : 0;
                    txtYield.setText(String.format(Locale.US, "%.2f", yield) + "%");
                }
            });

        try {
            FirebaseFirestore.getInstance().collection("users").document(userId)
                .get().addOnSuccessListener(myDocumentSnapshot -> {
                    // The admin field of users/{userId} decides the static MainActivity.isAdmin
                    // flag; a missing field, a failed read or an exception all leave it false.
                    if (myDocumentSnapshot.getBoolean("admin") != null) {
                        Boolean isAdmin = myDocumentSnapshot.getBoolean("admin");
                        if (isAdmin != null) {
                            MainActivity.isAdmin = isAdmin;
                        } else {
                            MainActivity.isAdmin = false;
                        }
                    } else {
                        MainActivity.isAdmin = false;
                    }

                    if (MainActivity.isAdmin) {
                        tipsFab.show();

                        // Admins are subscribed to the admins messaging topic only when the
                        // NOTIFICATIONS setting is on, which it is by default; the outcome is only
                        // logged.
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
                }).addOnFailureListener(e -> MainActivity.isAdmin = false);
        } catch (Exception e) {
            MainActivity.isAdmin = false;
        }


        // The running season is read from the current_season field of the tips document; when that
        // document is missing, the fixed fallback id is used and written back with a merge.
        FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                .get().addOnSuccessListener(documentSnapshot -> {
                    if (documentSnapshot != null && documentSnapshot.exists()) {
                        currentSeason = documentSnapshot.getString("current_season");
                    } else {
                        currentSeason = "2021-22";

                        Map<String, Object> results = new HashMap<>();
                        results.put("current_season", currentSeason);

                        FirebaseFirestore.getInstance().collection("betting_tips").document("tips").set(results, SetOptions.merge());
                    }

                    // The season ids are the document ids under betting_seasons; this second read
                    // starts only after currentSeason is known, so the matching entry below can be
                    // selected.
                    FirebaseFirestore.getInstance().collection("betting_tips").document("tips").collection("betting_seasons")
                            .get().addOnSuccessListener(queryDocumentSnapshots -> {
                                // The list is cleared first because onStart runs on every return
                                // to the fragment and would otherwise repeat each season.
                                seasons.clear();

                                for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                                    if (getActivity() != null && isAdded())
                                        seasons.add(getActivity().getString(R.string.live_tip_season) + " " + document.getId());

                                    Log.i("SEASON_ID", document.getId());
                                }

                                // Firestore returns these documents ordered by id ascending, so
                                // reversing puts the highest id at position 0 of the spinner.
                                Collections.reverse(seasons);

                                seasonSpinnerAdapter.notifyDataSetChanged();

                                // Selecting the entry whose id equals currentSeason makes
                                // onItemSelected build the list query and the stats listener for
                                // that season.
                                for (String s : seasons) {
                                    if (StringUtils.substringAfterLast(s, " ").equalsIgnoreCase(currentSeason)) {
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
                // Scrolling down shrinks the history button, hides the sheet and clears
                // onScrollHidden, and hides the admin button; scrolling up reverses each of these.
                // The sheet changes are posted rather than made during the scroll callback.
                if (dy > 0 && historyFab.isExtended()) {
                    historyFab.shrink();
                } else if (dy < 0 && !historyFab.isExtended()) {
                    historyFab.extend();
                }

                if (dy > 0 && sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    new Handler().post(() -> {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        onScrollHidden = false;
                    });
                }
                else if (dy < 0 && sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    new Handler().post(() -> {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        onScrollHidden = true;
                    });
                }

                if (dy > 0 && tipsFab.isShown()) {

                    if (MainActivity.isAdmin)
                        tipsFab.hide();

                } else if (dy < 0 && !tipsFab.isShown()) {
                    if (MainActivity.isAdmin)
                        tipsFab.show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted so the action bar is set up after the resume finishes, and only while the parent
        // TipsMainFragment is visible.
        new Handler().post(() -> {
            if (getActivity() != null && isAdded() &&
                    (TipsMainFragment) getParentFragment() != null &&
                    ((TipsMainFragment) getParentFragment()).isVisible()) {
                ((MainActivity) getActivity()).setupActionBar(getString(R.string.betting_tips), false);
            }
        });
    }

    /**
     * Returns the TIP_PERIOD setting from SETTINGS, falling back to the fixed season id when it is
     * unset or the fragment is not attached.
     */
    private String getCurrentTipPeriod() {
        if (getActivity() != null && isAdded())
            return getActivity().getApplicationContext().
                    getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("TIP_PERIOD", "2021-22");

        return "2021-22";
    }

    /**
     * Disables fab for 500 ms and then enables it again through a posted callback, whatever state
     * it was in before.
     */
    public static void disableFabTemporarily(ExtendedFloatingActionButton fab) {

        fab.setEnabled(false);

        new Handler().postDelayed(() -> fab.setEnabled(true), 500);
    }

    /**
     * When hidden, rows are rebound and the spinner goes back to position 0, the highest season
     * id; if that is a different entry, onItemSelected rebuilds the query.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            if (recyclerViewAdapter != null)
                recyclerViewAdapter.notifyDataSetChanged();

            seasonSpinner.setSelection(0);
        }
    }

    /**
     * Rebinds rows when this page becomes visible right after a VIP purchase, so the first bound
     * row consumes justBoughtVip and unlocks all rows.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible) {
            if (recyclerViewAdapter != null && Variables.justBoughtVip)
                recyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shifts a time parsed as local back to UTC wall-clock meaning by adding the device zone's
     * offset; the offset is taken at the current moment, not at the given date.
     */
    public static Date dateFromUTC(Date date) {
        return new Date(date.getTime() + Calendar.getInstance().getTimeZone().getOffset(new Date().getTime()));
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

    }

    /**
     * Sets isUserVip from Play subscriptions, falling back to the vip expiry date in
     * users/{userId}; each path that finds VIP rebinds the rows. Results arrive asynchronously and
     * are handled on the UI thread.
     */
    private void checkForActivePurchases() {

        if (getActivity() != null) {
            // A one-element array so the purchase callbacks can change the flag from inside their
            // lambdas.
            final boolean[] foundVip = {false};
            if (billingClient != null && billingClient.isReady()) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                        (billingResult, list) -> {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> {
                                    // The loop stops at the first purchase carrying any of the
                                    // three VIP SKUs and leaves the flag false; a non-VIP purchase
                                    // sets it true. For purchases A (no VIP SKU) then B (VIP SKU),
                                    // A sets true, B sets false and breaks, so no Firestore read
                                    // follows.
                                    if (!list.isEmpty()) {
                                        for (Purchase purchase : list) {
                                            if (purchase.getSkus().contains("vip_week_sub") ||
                                                    (purchase.getSkus().contains("vip_month_sub") ||
                                                            (purchase.getSkus().contains("vip_year_sub")))) {
                                                isUserVip = true;

                                                if (recyclerViewAdapter != null) {
                                                    recyclerViewAdapter.notifyDataSetChanged();
                                                }
                                                foundVip[0] = false;
                                                break;
                                            } else {
                                                foundVip[0] = true;
                                            }
                                        }

                                        // Reached when no purchase carries a VIP SKU; the flag is
                                        // cleared before the read so the next check starts from
                                        // false.
                                        if (foundVip[0]) {
                                            foundVip[0] = false;
                                            FirebaseFirestore.getInstance().collection("users").document(userId)
                                                    .get().addOnSuccessListener(snapshot1 -> {

                                                // The vip date is formatted in the device zone to
                                                // the second and parsed back, giving
                                                // MainActivity.vipExpDate without milliseconds; the
                                                // user counts as VIP only while that instant is
                                                // after now.
                                                if (snapshot1.getDate("vip") != null) {
                                                    TimeZone tz = Calendar.getInstance().getTimeZone();
                                                    SimpleDateFormat dateFormatLocal = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                    dateFormatLocal.setTimeZone(tz);
                                                    String vip = "";
                                                    Date vipDate = snapshot1.getDate("vip");
                                                    if (vipDate != null) {
                                                        vip = dateFormatLocal.format(vipDate);
                                                    }

                                                    try {
                                                        MainActivity.vipExpDate = dateFormatLocal.parse(vip);
                                                    } catch (ParseException e) {
                                                        Log.i("GET_VIP_STATUS", e.toString());
                                                    }

                                                    if (MainActivity.vipExpDate != null &&
                                                            MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {
                                                        isUserVip = true;

                                                        if (recyclerViewAdapter != null) {
                                                            recyclerViewAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        // With no purchases at all, VIP is decided by the vip date
                                        // in Firestore alone, as in the branch above.
                                        FirebaseFirestore.getInstance().collection("users").document(userId)
                                                .get().addOnSuccessListener(snapshot1 -> {

                                            if (snapshot1.getDate("vip") != null) {
                                                TimeZone tz = Calendar.getInstance().getTimeZone();
                                                SimpleDateFormat dateFormatLocal = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                dateFormatLocal.setTimeZone(tz);
                                                String vip = "";
                                                Date vipDate = snapshot1.getDate("vip");
                                                if (vipDate != null) {
                                                    vip = dateFormatLocal.format(vipDate);
                                                }

                                                try {
                                                    MainActivity.vipExpDate = dateFormatLocal.parse(vip);
                                                } catch (ParseException e) {
                                                    Log.i("GET_VIP_STATUS", e.toString());
                                                }

                                                if (MainActivity.vipExpDate != null &&
                                                        MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {
                                                    isUserVip = true;

                                                    if (recyclerViewAdapter != null) {
                                                        recyclerViewAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                        });
            } else {
                // A client that is missing or not ready is replaced by a new one and connected;
                // the purchase query runs only from the setup callback.
                billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();

                billingClient.startConnection(new BillingClientStateListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        // Without a billing service the purchase query answers with no purchases, so the
                        // users/{uid}.vip date still decides, as it does when no VIP subscription is found
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                                || billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {

                            // Same purchase scan and Firestore fallback as the ready-client path
                            // above.
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                                    (billingResult1, list) -> {
                                        if (getActivity() != null)
                                            getActivity().runOnUiThread(() -> {
                                                if (!list.isEmpty()) {
                                                    for (Purchase purchase : list) {
                                                        if (purchase.getSkus().contains("vip_week_sub") ||
                                                                (purchase.getSkus().contains("vip_month_sub") ||
                                                                        (purchase.getSkus().contains("vip_year_sub")))) {
                                                            isUserVip = true;

                                                            if (recyclerViewAdapter != null) {
                                                                recyclerViewAdapter.notifyDataSetChanged();
                                                            }
                                                            foundVip[0] = false;
                                                            break;
                                                        } else {
                                                            foundVip[0] = true;
                                                        }
                                                    }

                                                    if (foundVip[0]) {
                                                        foundVip[0] = false;
                                                        FirebaseFirestore.getInstance().collection("users").document(userId)
                                                                .get().addOnSuccessListener(snapshot1 -> {

                                                            if (snapshot1.getDate("vip") != null) {
                                                                TimeZone tz = Calendar.getInstance().getTimeZone();
                                                                SimpleDateFormat dateFormatLocal = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                                dateFormatLocal.setTimeZone(tz);
                                                                String vip = "";
                                                                Date vipDate = snapshot1.getDate("vip");
                                                                if (vipDate != null) {
                                                                    vip = dateFormatLocal.format(vipDate);
                                                                }

                                                                try {
                                                                    MainActivity.vipExpDate = dateFormatLocal.parse(vip);
                                                                } catch (ParseException e) {
                                                                    Log.i("GET_VIP_STATUS", e.toString());
                                                                }

                                                                if (MainActivity.vipExpDate != null &&
                                                                        MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {
                                                                    isUserVip = true;

                                                                    if (recyclerViewAdapter != null) {
                                                                        recyclerViewAdapter.notifyDataSetChanged();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    FirebaseFirestore.getInstance().collection("users").document(userId)
                                                            .get().addOnSuccessListener(snapshot1 -> {

                                                        if (snapshot1.getDate("vip") != null) {
                                                            TimeZone tz = Calendar.getInstance().getTimeZone();
                                                            SimpleDateFormat dateFormatLocal = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                            dateFormatLocal.setTimeZone(tz);
                                                            String vip = "";
                                                            Date vipDate = snapshot1.getDate("vip");
                                                            if (vipDate != null) {
                                                                vip = dateFormatLocal.format(vipDate);
                                                            }

                                                            try {
                                                                MainActivity.vipExpDate = dateFormatLocal.parse(vip);
                                                            } catch (ParseException e) {
                                                                Log.i("GET_VIP_STATUS", e.toString());
                                                            }

                                                            if (MainActivity.vipExpDate != null &&
                                                                    MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {
                                                                isUserVip = true;

                                                                if (recyclerViewAdapter != null) {
                                                                    recyclerViewAdapter.notifyDataSetChanged();
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                    });
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Only logged; the next onStart finds the client not ready and connects a
                        // new one.
                        Log.d("BILLING", "BILLING_ERROR");
                    }
                });
            }
        }
    }

    /**
     * Detaches both the stats listener and the list's Firestore listener for callers outside this
     * class.
     */
    void stopListeners() {
        if (tipsEventListener != null)
            tipsEventListener.remove();

        if (recyclerViewAdapter != null)
            recyclerViewAdapter.stopListening();
    }

    /**
     * Rebinds rows only while Variables.justBoughtVip is set, so the first bound row turns it into
     * isUserVip.
     */
    @SuppressLint("NotifyDataSetChanged")
    void unlockTipsForJustBoughtVIP() {
        if (recyclerViewAdapter != null && Variables.justBoughtVip)
            recyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * When isVipLayoutShowing is true, a visible but shrunk history button is extended on its next
     * layout pass; false changes nothing.
     */
    void hideFab(boolean isVipLayoutShowing) {
        try {
            if (isVipLayoutShowing) {
                if (historyFab != null && historyFab.isShown() && !historyFab.isExtended()) {
                    historyFab.post(() -> {
                        if (historyFab != null && isAdded())
                            historyFab.extend();
                    });
                }
            }
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * Reads the NOTIFICATIONS setting, treating an unset value or a detached fragment as enabled.
     */
    private boolean getNotifState() {
        if (getActivity() != null && isAdded())
            return getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).
                    getBoolean("NOTIFICATIONS", true);

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both Firestore listeners are detached while stopped; onStart restarts the adapter and
        // registers the stats listener again.
        if (tipsEventListener != null) {
            tipsEventListener.remove();
        }

        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.stopListening();
        }

        // The empty-state message is hidden so it does not flash before the restarted adapter
        // reports its data.
        if (noTipsMsg != null) {
            if (noTipsMsg.getVisibility() == View.VISIBLE) {
                noTipsMsg.setVisibility(View.GONE);
            }
        }
    }
}
