/*
 * Lists betting tips from Firestore, stored under betting_tips/tips/betting_seasons/<season>/tips,
 * with a season spinner, a history toggle and a bottom sheet of season statistics. Choosing a
 * season builds a fresh FirestoreRecyclerAdapter for that season's query and attaches a snapshot
 * listener that recounts won, lost and refunded tips and the stake figures. onStart loads the
 * season ids and selects the current one, which drives that spinner path. Bonus tips stay covered
 * for users who are not VIP until they watch a rewarded ad. VIP status comes from Play Billing
 * subscriptions or a "vip" date on the user document. Admins, flagged on users/<uid>, get an
 * add-tip button and long-press controls that write a result back into the tip document.
 */
package com.jalsario.betSaveSuite;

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
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

/**
 * The class implements PurchasesUpdatedListener so the billing client can be built with
 * setListener(this); that callback is empty, so VIP status is found by querying purchases in
 * checkForActivePurchases instead.
 */
public class PublicTipsFragment extends Fragment implements PurchasesUpdatedListener {

    /**
     * Holds the query options that the spinner listener built most recently; the history button
     * builds its own options and passes them straight to updateAdapterOptions without storing them
     * here.
     */
    private FirestoreRecyclerOptions<BetTip> options;
    /**
     * Replaced by a new instance on every query change, so code that must reach the list being
     * shown always reads this field again rather than keeping an older reference.
     */
    private FirestoreRecyclerAdapter<BetTip, TipsFirebaseViewHolder> recyclerViewAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private FloatingActionButton tipsFab;
    private ExtendedFloatingActionButton historyFab;
    /**
     * Drives the statistics sheet; its state is changed from arrow taps, scrolling, data arrival
     * and a delayed re-show in the state callback.
     */
    private BottomSheetBehavior<View> sheetBehavior;
    private ImageView header_Arrow_Image;
    private EditText txtTipWon;
    private EditText txtTipLost;
    private EditText txtTipRefunded;
    private EditText txtTotalTips;
    private EditText txtAvgOdds;
    private EditText txtRoi;
    private EditText txtStakes;
    private EditText txtYield;
    private ImageView header_Arrow_Image_down;
    /**
     * Backing list of seasonSpinnerAdapter. Each entry is a label, a space and a season document
     * id; the id is recovered with substringAfterLast(" "), so a season id must not contain a
     * space.
     */
    private ArrayList<String> seasons;
    /**
     * currentSeason is the season treated as live, where only upcoming tips are shown by default.
     * selectedSeason is whatever the spinner shows; the two are compared to pick the query and the
     * empty-list message.
     */
    private String currentSeason;
    private String selectedSeason;
    private TextView noTipsMsg;
    private AppCompatSpinner seasonSpinner;
    private ArrayAdapter<String> seasonSpinnerAdapter;
    /**
     * Shared by the cutoff calculation (UTC zone) and the tip binding code (default zone). Each
     * user sets the zone immediately before formatting or parsing, so the order of those two calls
     * must stay together.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Cutoff instant, six hours before the moment of the last query rebuild, truncated to the
     * minute. Only tips whose startDateTime is at or after it appear in the current season's
     * default view.
     */
    private Date currentDate = null;
    /**
     * true while the list shows every tip of the season, false while it shows only tips from the
     * cutoff on; it selects the history button label and which query that button builds next.
     */
    private boolean isHistoryShowing = false;
    private CollectionReference currentSeasonRef;
    private String today;
    /**
     * Empty when nobody is signed in; onStart skips the purchase check in that case, and the same
     * value is used as the users document id.
     */
    private String userId = "";
    /**
     * Registration of the statistics snapshot listener; onStop and stopListeners remove it, and
     * onStart only re-registers when a previous registration exists.
     */
    private ListenerRegistration tipsEventListener;
    /**
     * The tally fields below are reset to zero at the start of every snapshot callback and then
     * accumulated over that snapshot's documents only.
     */
    private int wonTips = 0;
    private int lostTips = 0;
    private int refundedTips = 0;
    private double wonStakes = 0;
    private double allStakes = 0;
    private double tipOdds = 0;
    /**
     * The loaded rewarded ad, or null while none is loaded, after a load failure or once an ad has
     * been shown; showRewardedAd only shows it when it is non-null.
     */
    private RewardedAd mRewardedAd;
    /**
     * Tip ids unlocked by a watched ad. The list lives only as long as this fragment instance;
     * nothing here writes it to storage.
     */
    private ArrayList<Long> unlockedTips;
    /**
     * Set when an ad reward is granted and cleared by onBindViewHolder once it binds a tip that is
     * in unlockedTips. While it is true, the row click handler does not start another ad.
     */
    private boolean adRewardEarned = false;
    /**
     * Becomes true from a matching subscription, a future "vip" date or a pending justBoughtVip
     * flag. No code here sets it back to false.
     */
    private boolean isUserVip = false;
    /**
     * Tells the sheet callback whether a hidden sheet should reappear after five seconds. Data
     * arrival and upward scrolling set it; downward scrolling clears it.
     */
    private boolean onScrollHidden = false;
    /**
     * Built in onViewCreated and rebuilt by checkForActivePurchases whenever it is not ready,
     * before a connection is started.
     */
    private BillingClient billingClient;


    /**
     * Starts loading a rewarded ad as soon as the fragment is created. loadRewardedAd does nothing
     * unless the fragment is attached to an activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadRewardedAd(); //Init a rewarded ads

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


            View view = inflater.inflate(R.layout.fragment_public_bet_tips_no_ads, container, false);


        // The View with the BottomSheetBehavior
        RelativeLayout bottomSheet = view.findViewById(R.id.bottomSheetPublicTips);
        // The sheet starts hidden with skipCollapsed set, so a hide from the expanded state does
        // not stop at collapsed. onDataChanged collapses it once the first results arrive.
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sheetBehavior.setSkipCollapsed(true); //Skip collapsed state
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN); //Hide bottom sheet

        //Init arrows and images
        header_Arrow_Image = bottomSheet.findViewById(R.id.bottom_sheet_arrow);
        header_Arrow_Image_down = bottomSheet.findViewById(R.id.bottom_sheet_arrow_down);

        // The list shows whichever FirestoreRecyclerAdapter was attached most recently; the
        // spinner listener and the history button each attach a new one.
        recyclerView = view.findViewById(R.id.tipList);

        //Setup recyclerview layout
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

        tipsFab = bottomSheet.findViewById(R.id.tipsFab);

        progressBar = view.findViewById(R.id.progressBetTips);

        txtTipWon = bottomSheet.findViewById(R.id.txtTipWon);
        txtTipLost = bottomSheet.findViewById(R.id.txtTipLost);
        txtTipRefunded= bottomSheet.findViewById(R.id.txtTipRefunded);
        txtStakes = bottomSheet.findViewById(R.id.txtTipStakes);
        txtYield = bottomSheet.findViewById(R.id.txtTipRate);

        noTipsMsg = view.findViewById(R.id.noTipsMsg);

        historyFab = bottomSheet.findViewById(R.id.historyFab);

        txtTotalTips = bottomSheet.findViewById(R.id.txtTipTotal);
        txtAvgOdds = bottomSheet.findViewById(R.id.txtTipOdds);
        txtRoi = bottomSheet.findViewById(R.id.txtTipRoi);

        //Init date and spinner components and arrays
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

        seasonSpinner = view.findViewById(R.id.seasonSpinner);

        // Empty until the season query in onStart fills it, so the spinner has nothing to select
        // and no tips load before then.
        seasons = new ArrayList<>();

        //Init user, season and tips reference
        unlockedTips = new ArrayList<>();

        if(FirebaseAuth.getInstance().getCurrentUser()!= null) {
            userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }

        // Season id saved under TIP_PERIOD in the SETTINGS preferences, or the built-in default
        // string. onStart later replaces currentSeason with the current_season value stored in
        // Firestore.
        currentSeason = getCurrentTipPeriod();
        selectedSeason = getCurrentTipPeriod();
        // First reference, built from the saved season id; the spinner listener replaces it with
        // the selected season's collection before any query is run.
        currentSeasonRef = FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                .collection("betting_seasons").document(currentSeason).collection("tips");

        // Asks for a forced ID-token refresh. The returned task is not observed, so nothing here
        // waits for the refresh to finish.
        if(FirebaseAuth.getInstance().getCurrentUser()!= null) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        }

        // The adapter is created only while the fragment is attached, and the next lines use it
        // without a null check, so they depend on that condition having been true.
        if(getActivity() != null && isAdded()) {
            seasonSpinnerAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.season_spinner_dropdown_layout, seasons);
        }

        seasonSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        seasonSpinner.setAdapter(seasonSpinnerAdapter);
        // Central loading path: each selection, whether made by the user or by setSelection in
        // onStart or onHiddenChanged, rebuilds the season reference, the list query, the adapter
        // and the statistics listener.
        seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Shows the progress bar; onDataChanged hides it again once the new adapter
                // delivers its first snapshot.
                if (progressBar != null && isAdded()) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                if(noTipsMsg.getVisibility() == View.VISIBLE){
                    noTipsMsg.setVisibility(View.GONE);
                }


                // The season is read from the text of the spinner's displayed child rather than
                // from seasons.get(position). For example "Tip season S" yields "S" after the last
                // space, and that id names the season document.
                String s = ((TextView) adapterView.getChildAt(0)).getText().toString();

                selectedSeason = StringUtils.substringAfterLast(s, " ");

                //Init new season reference
                currentSeasonRef = FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                        .collection("betting_seasons").document(selectedSeason).collection("tips");

                // Cutoff = now minus six hours. Formatted in UTC and parsed back in UTC, the
                // instant keeps its value but loses seconds: 18:45:30 UTC gives "12:45" and parses
                // to 12:45:00 UTC. Tips that started within the last six hours therefore still
                // count as upcoming.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, -6);
                Date dt = calendar.getTime();
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                today = simpleDateFormat.format(dt);

                // Parsing the string just formatted with the same pattern and zone; if it throws,
                // currentDate keeps whatever value it held before.
                try {
                    currentDate = simpleDateFormat.parse(today);
                } catch (ParseException e) {
                    Log.i("PUBLIC_DATE", e.toString());
                }

                //Get tips
                if (!selectedSeason.equalsIgnoreCase(currentSeason)) {

                    options = new FirestoreRecyclerOptions.Builder<BetTip>()
                            .setQuery(currentSeasonRef.orderBy("tipId", Query.Direction.DESCENDING), BetTip.class)
                            .build();


                    if (historyFab != null && historyFab.isShown()) {
                        historyFab.setVisibility(View.INVISIBLE);
                    }

                }else{

                    // Firestore needs the first orderBy to use the same field as an inequality
                    // filter, so ordering and filtering both use startDateTime. It is compared
                    // with the cutoff's epoch milliseconds, which assumes startDateTime is stored
                    // in milliseconds.
                    options = new FirestoreRecyclerOptions.Builder<BetTip>()
                            .setQuery(currentSeasonRef.orderBy("startDateTime", Query.Direction.DESCENDING)
                                    .whereGreaterThanOrEqualTo("startDateTime", currentDate.getTime()), BetTip.class)
                            .build();

                    // Returning to the current season always starts in the upcoming-only view, so
                    // the flag and the button label are reset to match the query just built.
                    isHistoryShowing = false;
                    historyFab.setText(getString(R.string.show_history));

                    if(!historyFab.isExtended()){
                        historyFab.extend();
                    }

                    // The button may have been hidden by an earlier past-season selection, so it
                    // is shown again and faded in.
                    if(!historyFab.isShown()) {
                        historyFab.show();
                        if(isAdded()) {
                            historyFab.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                        }
                    }
                }

                //Update adapter options
                updateAdapterOptions(options);

                recyclerView.setAdapter(recyclerViewAdapter);
                recyclerViewAdapter.startListening(); //Start listening for changes in firebase

                //Get info about tips
                tipsEventListener = currentSeasonRef.addSnapshotListener((value, error) -> {
                    // Every snapshot holds the full collection, so the tallies start from zero
                    // each time; without this reset a change to one tip would add all tips again.
                    wonTips = 0; //Restart value
                    lostTips = 0; //Restart Value
                    refundedTips = 0; //Restart Value
                    wonStakes = 0; //Restart Value
                    allStakes = 0; //Restart Value
                    tipOdds = 0; //Restart Value

                    if (value != null) {
                        for (QueryDocumentSnapshot snapshot : value) {

                            BetTip tip = snapshot.toObject(BetTip.class);

                            // Unsettled tips, with no result field, are skipped completely: they
                            // add nothing to the counts, the stakes or the odds sum.
                            if (tip.getResult() == null) {
                                continue;
                            }

                            // stake and odds are stored as text and parsed here, so a value that
                            // is not numeric throws NumberFormatException inside the listener. A
                            // won tip adds stake to allStakes and stake times odds to wonStakes; a
                            // lost tip adds only its stake.
                            if (tip.getResult().equalsIgnoreCase("won")){
                                wonTips++;
                                allStakes += Double.parseDouble(tip.getStake());
                                wonStakes += (Double.parseDouble(tip.getStake()) * Double.parseDouble(tip.getOdds()));
                            }else if (tip.getResult().equalsIgnoreCase("lost")){
                                lostTips++;
                                allStakes += Double.parseDouble(tip.getStake());
                            } else if(tip.getResult().equalsIgnoreCase("null")){
                                refundedTips++;
                            }

                            // Odds are summed for every tip that has a result, including refunded
                            // ones, to feed the average below.
                            tipOdds += Double.parseDouble(tip.getOdds());

                        }

                        // The total counts only won and lost tips; refunded tips are shown in
                        // their own field.
                        txtTotalTips.setText(String.valueOf(wonTips + lostTips));
                        txtTipWon.setText(String.valueOf(wonTips));
                        txtTipLost.setText(String.valueOf(lostTips));
                        txtTipRefunded.setText(String.valueOf(refundedTips));

                        // The average divides by won + lost + refunded. Odds 2.00 (won), 1.50
                        // (lost) and 1.80 (refunded) give 5.30 / 3 = 1.77; with no settled tips it
                        // shows 0.00 instead of dividing by zero.
                        txtAvgOdds.setText(String.format(Locale.US, "%.2f", (wonTips+lostTips+refundedTips) > 0 ? tipOdds/(wonTips+lostTips+refundedTips) : 0));

                        // wonStakes includes the returned stake, so wonStakes - allStakes is the
                        // net profit. Stake 10 at 2.50 won plus stake 10 lost gives 25 - 20 =
                        // +5.00. Only positive values get an explicit plus sign; zero prints as
                        // 0.00.
                        if((wonStakes-allStakes)>0){
                            txtStakes.setText( "+" + String.format(Locale.US, "%.2f", (wonStakes-allStakes)));
                        }else {
                            txtStakes.setText(String.format(Locale.US, "%.2f", (wonStakes-allStakes)));
                        }

                        // Return as a percentage of money staked: 25 / 20 * 100 = 125.00%. With no
                        // won or lost stakes the guard yields 0 instead of a division by zero.
                        double roi = allStakes != 0 ? (wonStakes/allStakes)*100 : 0;

                        txtRoi.setText(String.format(Locale.US, "%.2f", roi) + "%");


                        // Profit as a percentage of money staked: (25 - 20) / 20 * 100 = 25.00%.
                        // It always equals the return figure above minus 100 whenever stakes are
                        // non-zero.
                        double yield = allStakes != 0 ? ((wonStakes-allStakes)/allStakes) * 100 : 0;

                        txtYield.setText(String.format(Locale.US, "%.2f", yield) + "%");

                    }

                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        //CHECK USER AND SHOW/HIDE FAB
        if (getActivity() != null && isAdded() && ((MainActivity) getActivity()).isAdmin()) {
            tipsFab.show();
        } else {
            tipsFab.hide();
        }

        //Go to ActivityAddTip to add new tips and pass the ads flag to next activity
        tipsFab.setOnClickListener(view1 -> {


            // Opens the add-tip screen. The DISPLAY_ADS extra copies MainActivity.isDisplayAds(),
            // and FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that activity in the
            // task, clearing the activities above it.
            Intent i = new Intent(getActivity().getBaseContext(), ActivityAddTip.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if(((MainActivity) getActivity()).isDisplayAds()){
                i.putExtra("DISPLAY_ADS",true);
            }else{
                i.putExtra("DISPLAY_ADS",false);
            }
            getActivity().startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);


        });

        //Manage history FAB click
        historyFab.setOnClickListener(view1 -> {


            // Disables the button for 500 ms so a quick second tap cannot rebuild the adapter
            // again while the first query is starting.
            disableFabTemporarily(historyFab);

            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            if(!historyFab.isExtended()){
                historyFab.extend();
            }

            // Uses the static MainActivity.isAdmin field that onStart fills from Firestore, not
            // the isAdmin() method used when the view was built.
            if(MainActivity.isAdmin && !tipsFab.isShown()){
                tipsFab.show();
            }

            // Switching to history: the old adapter stops listening first, then a new one is built
            // over every tip in the season, newest start first, with no cutoff.
            if (!isHistoryShowing) {

                if(recyclerViewAdapter != null) {
                    recyclerViewAdapter.stopListening();
                }

                updateAdapterOptions(new FirestoreRecyclerOptions.Builder<BetTip>()
                        .setQuery(currentSeasonRef.orderBy("startDateTime", Query.Direction.DESCENDING), BetTip.class)
                        .build());

                recyclerView.setAdapter(recyclerViewAdapter);

                if(recyclerViewAdapter != null)
                    recyclerViewAdapter.startListening();

                historyFab.setText(getString(R.string.hide_history));
                isHistoryShowing = true;


            } else {

                if(recyclerViewAdapter != null) {
                    recyclerViewAdapter.stopListening();
                }

                // Same six-hour cutoff as the spinner path. Calendar.add moves the time by hours
                // whether HOUR or HOUR_OF_DAY is passed, so both paths produce the same value.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR, -6);
                Date dt = calendar.getTime();
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                today = simpleDateFormat.format(dt);

                try {
                    currentDate = simpleDateFormat.parse(today);
                } catch (ParseException e) {
                    Log.i("PUBLIC_DATE", e.toString());
                }

                // Back to upcoming-only: the same filtered query as the current-season branch of
                // the spinner listener, using the cutoff recomputed just above.
                updateAdapterOptions(new FirestoreRecyclerOptions.Builder<BetTip>()
                        .setQuery(currentSeasonRef.orderBy("startDateTime", Query.Direction.DESCENDING)
                                .whereGreaterThanOrEqualTo("startDateTime", currentDate.getTime()), BetTip.class)
                        .build());

                recyclerView.setAdapter(recyclerViewAdapter);

                if(recyclerViewAdapter != null)
                    recyclerViewAdapter.startListening();

                historyFab.setText(getString(R.string.show_history));
                isHistoryShowing = false;


            }

        });

        //Bottom sheet state changes listener
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A hidden sheet is collapsed again after five seconds only if onScrollHidden is
                // true and the sheet is still hidden by then. A hide caused by downward scrolling
                // clears the flag, so it stays hidden; a hide from the down arrow after a data
                // load or an upward scroll comes back.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {


                    if(onScrollHidden) { //Show again after some time
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {

                            if(sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }, 5000); // wait for 5 seconds and then check again
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded), so the
                // arrow sits at 0 degrees when collapsed and turns 180 degrees when expanded.
                header_Arrow_Image.setRotation(slideOffset * 180);

            }
        });

        //Arrow header click listener for BottomSheet
        header_Arrow_Image.setOnClickListener(view1 -> {
            // The up arrow toggles between expanded and collapsed; from hidden or any moving state
            // it expands.
            if(sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED){
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }else{
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        //Arrow down click listener for BottomSheet
        header_Arrow_Image_down.setOnClickListener(view1 -> {
            // The down arrow moves the sheet down one level. In any other state, such as hidden or
            // while dragging, a tap does nothing.
            if(sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            }else if(sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This client is built but not connected. On the first onStart isReady() is false, so
        // checkForActivePurchases builds a new client and connects that one.
        if(getActivity() != null) {
            billingClient = BillingClient.newBuilder(getActivity())
                    .enablePendingPurchases().setListener(this).build();
        }
    }

    /**
     * Builds a new adapter for the given options and stores it in the field. It does not stop the
     * previous adapter, attach the new one or start listening; each caller does those steps
     * itself.
     */
    private void updateAdapterOptions(FirestoreRecyclerOptions<BetTip> options){

        recyclerViewAdapter = new FirestoreRecyclerAdapter<BetTip, TipsFirebaseViewHolder>(options) {

            @Override
            public TipsFirebaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                // Create a new instance of the ViewHolder, in this case we are using a custom
                // layout
                View tipItem = LayoutInflater.from(getActivity()).inflate(R.layout.tip_item_list, viewGroup, false);
                return new TipsFirebaseViewHolder(tipItem);
            }

            @Override
            protected void onBindViewHolder(TipsFirebaseViewHolder tipsFirebaseViewHolder, int i, BetTip betTip) {

                // VIP users, users who just bought VIP and admins always see the tip content, with
                // the bonus cover removed.
                if(isUserVip || Variables.justBoughtVip || MainActivity.isAdmin){

                    if(tipsFirebaseViewHolder.linearTipView != null
                            && tipsFirebaseViewHolder.linearTipView.getVisibility() != View.VISIBLE) {
                        tipsFirebaseViewHolder.linearTipView.setVisibility(View.VISIBLE);
                    }

                    if(tipsFirebaseViewHolder.linearBonusTip != null
                            && tipsFirebaseViewHolder.linearBonusTip.getVisibility() != View.GONE) {
                        tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.GONE);
                    }

                    // The justBoughtVip flag is used up on the first bind that sees it and turned
                    // into isUserVip, so later binds still treat the user as VIP after the flag is
                    // cleared.
                    if(Variables.justBoughtVip){
                        Variables.justBoughtVip = false;
                        isUserVip = true;
                    }

                }else{
                    // Only unsettled bonus tips can be covered. Settled bonus tips and ordinary
                    // tips take the else branch and are always shown.
                    if (betTip.getBonus() && betTip.getResult() == null) {

                        // When no reward is pending, a tip is shown if its id is in unlockedTips
                        // and covered otherwise.
                        if(!adRewardEarned) {
                            if (unlockedTips.contains(betTip.getTipId())){

                                if(tipsFirebaseViewHolder.linearTipView != null
                                        && tipsFirebaseViewHolder.linearTipView.getVisibility() != View.VISIBLE) {
                                            tipsFirebaseViewHolder.linearTipView.setVisibility(View.VISIBLE);
                                }

                                if(tipsFirebaseViewHolder.linearBonusTip != null
                                        && tipsFirebaseViewHolder.linearBonusTip.getVisibility() != View.GONE) {
                                            tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.GONE);
                                }
                            }else {
                                if(tipsFirebaseViewHolder.linearTipView != null
                                        && tipsFirebaseViewHolder.linearTipView.getVisibility() != View.INVISIBLE) {
                                    tipsFirebaseViewHolder.linearTipView.setVisibility(View.INVISIBLE);
                                }

                                if(tipsFirebaseViewHolder.linearBonusTip != null
                                        && tipsFirebaseViewHolder.linearBonusTip.getVisibility() != View.VISIBLE) {
                                    tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.VISIBLE);
                                }
                            }
                        }else{
                            // Same visibility rule. Binding an unlocked tip while a reward is
                            // pending also clears adRewardEarned, which lets the row click handler
                            // start ads again for other covered tips.
                            if (unlockedTips.contains(betTip.getTipId())){
                                if(tipsFirebaseViewHolder.linearTipView != null
                                        && tipsFirebaseViewHolder.linearTipView.getVisibility() != View.VISIBLE) {
                                    tipsFirebaseViewHolder.linearTipView.setVisibility(View.VISIBLE);
                                }

                                if(tipsFirebaseViewHolder.linearBonusTip != null
                                        && tipsFirebaseViewHolder.linearBonusTip.getVisibility() != View.GONE) {
                                    tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.GONE);
                                }

                                adRewardEarned = false;
                            }else {
                                if(tipsFirebaseViewHolder.linearTipView != null
                                        && tipsFirebaseViewHolder.linearTipView.getVisibility() != View.INVISIBLE) {
                                    tipsFirebaseViewHolder.linearTipView.setVisibility(View.INVISIBLE);
                                }

                                if(tipsFirebaseViewHolder.linearBonusTip != null
                                        && tipsFirebaseViewHolder.linearBonusTip.getVisibility() != View.VISIBLE) {
                                    tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.VISIBLE);
                                }
                            }
                        }


                    }else {
                        if(tipsFirebaseViewHolder.linearTipView != null
                                && tipsFirebaseViewHolder.linearTipView.getVisibility() != View.VISIBLE) {
                            tipsFirebaseViewHolder.linearTipView.setVisibility(View.VISIBLE);
                        }

                        if(tipsFirebaseViewHolder.linearBonusTip != null
                                && tipsFirebaseViewHolder.linearBonusTip.getVisibility() != View.GONE) {
                            tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.GONE);
                        }
                    }


                }

                //Initialize animations
                Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);

                an.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        Date d = null;

                        try {
                            // The tip time text is read as UTC and converted to a local instant
                            // through dateFromUTC. A ParseException leaves d null, so no shake is
                            // added.
                            simpleDateFormat.setTimeZone(TimeZone.getDefault()); //Convert to local
                            d = dateFromUTC(simpleDateFormat.parse(betTip.getStartTime()));

                        }
                        catch (ParseException e) {

                        }

                        Calendar cal = Calendar.getInstance();
                        Date dt = cal.getTime();

                        if (d != null && betTip.getResult()==null) {
                            if (dt.before(d)) {
                                tipsFirebaseViewHolder.itemView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                tipsFirebaseViewHolder.itemView.setAnimation(an);



                //Init admin layout and hide it
                if(tipsFirebaseViewHolder.linearLayoutTip != null) {
                    tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.GONE);
                }

                // Cleared first so a recycled row does not keep the previous tip's sport icon when
                // this tip's type is null or not one of the listed values.
                tipsFirebaseViewHolder.imgType.setImageDrawable(null);


                tipsFirebaseViewHolder.resetTextSize(); //Reset text size

                //Set values of tip
                tipsFirebaseViewHolder.match.setText(betTip.getHomeTeam() + " - " + betTip.getAwayTeam());

                tipsFirebaseViewHolder.matchLeague.setText(betTip.getLeague());

                //Format match date and time in local timezone
                try {
                    simpleDateFormat.setTimeZone(TimeZone.getDefault());
                    String formattedDate = simpleDateFormat.format(dateFromUTC(simpleDateFormat.parse
                            (betTip.getStartTime())));
                    tipsFirebaseViewHolder.matchTime.setText(formattedDate);
                } catch (ParseException e) {
                    // When the stored text does not match the pattern, it is shown unchanged with
                    // a " (UTC)" suffix.
                    tipsFirebaseViewHolder.matchTime.setText(betTip.getStartTime() + " (UTC)");
                }

                tipsFirebaseViewHolder.tip.setText(betTip.getTip());

                String stake = betTip.getStake();
                String odds = betTip.getOdds();

                String tipValue = "<b>" + stake + "</b>" + "@" + "<b>" + odds + "</b>";
                tipsFirebaseViewHolder.odds.setText(HtmlCompat.fromHtml(tipValue,
                        HtmlCompat.FROM_HTML_MODE_LEGACY));


                //Set won lost status
                if(betTip.getResult() != null) {
                    if (betTip.getResult().equalsIgnoreCase("won")){
                        tipsFirebaseViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_check_circle_32);
                        tipsFirebaseViewHolder.radioTipWon.setChecked(true);
                    }else if (betTip.getResult().equalsIgnoreCase("lost")){
                        tipsFirebaseViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_cancel_32);
                        tipsFirebaseViewHolder.radioTipLost.setChecked(true);
                    } else if(betTip.getResult().equalsIgnoreCase("null")){
                        tipsFirebaseViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_remove_circle_32);
                        tipsFirebaseViewHolder.radioTipNull.setChecked(true);
                        tipsFirebaseViewHolder.radioTipWon.setChecked(false);
                        tipsFirebaseViewHolder.radioTipLost.setChecked(false);
                    }else{
                        tipsFirebaseViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_access_time_24);
                        tipsFirebaseViewHolder.radioTipWon.setChecked(false);
                        tipsFirebaseViewHolder.radioTipLost.setChecked(false);
                    }
                }else{

                    Date d = null;
                    try {
                        simpleDateFormat.setTimeZone(TimeZone.getDefault()); //Convert to local
                        d = dateFromUTC(simpleDateFormat.parse(betTip.getStartTime()));
                    }
                    catch (ParseException e) {

                    }

                    Calendar cal = Calendar.getInstance();
                    Date dt = cal.getTime();


                    // Once an unsettled tip has started, its content is shown even if it is a
                    // covered bonus tip, and it gets the bolt icon. Before the start it keeps the
                    // clock icon.
                    if (d!=null && d.before(dt)) {

                        if(tipsFirebaseViewHolder.linearBonusTip != null
                                && tipsFirebaseViewHolder.linearBonusTip.getVisibility() != View.GONE) {
                            tipsFirebaseViewHolder.linearBonusTip.setVisibility(View.GONE);
                        }

                        if(tipsFirebaseViewHolder.linearBonusTip != null
                                && tipsFirebaseViewHolder.linearTipView.getVisibility() != View.VISIBLE) {
                            tipsFirebaseViewHolder.linearTipView.setVisibility(View.VISIBLE);
                        }

                        tipsFirebaseViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_bolt_24);
                    } else {
                        tipsFirebaseViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_access_time_24);
                    }

                    // Unsettled tips clear the won and lost radio buttons so a recycled row does
                    // not show an earlier tip's result.
                    tipsFirebaseViewHolder.radioTipWon.setChecked(false);
                    tipsFirebaseViewHolder.radioTipLost.setChecked(false);
                }

                // Maps the stored sport type to its icon. Types that are not listed leave the icon
                // cleared by the earlier setImageDrawable(null).
                if(betTip.getType()!= null) {
                    switch (betTip.getType()) {
                        case "SOCCER":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.soccer);
                            break;
                        case "TENNIS":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.tennis);
                            break;
                        case "FOOTBALL":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.football);
                            break;
                        case "BASEBALL":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.baseball);
                            break;
                        case "BASKETBALL":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.basketball);
                            break;
                        case "HOCKEY":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.ice_hockey);
                            break;
                        case "VOLLEYBALL":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.volleyball);
                            break;
                        case "HANDBALL":
                            tipsFirebaseViewHolder.imgType.setImageResource(R.drawable.handball);
                            break;

                    }
                }

                //Load animation
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);

                //Load unload animation
                Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);

                // Result and settlement listeners are attached only when the activity reports
                // admin rights. Ordinary users only get the row click handler further down.
                if (getActivity() != null && ((MainActivity) getActivity()).isAdmin())
                {

                    // A long press toggles the admin panel. Returning true consumes the event, so
                    // the click listener does not also run for the same press.
                    tipsFirebaseViewHolder.relativeParentTip.setOnLongClickListener(view -> {

                        if (tipsFirebaseViewHolder.linearLayoutTip != null &&
                                tipsFirebaseViewHolder.linearLayoutTip.getVisibility() == View.GONE) {
                            tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.VISIBLE);
                            if(isAdded()) {
                                tipsFirebaseViewHolder.linearLayoutTip.startAnimation(anim);
                            }

                        } else if(tipsFirebaseViewHolder.linearLayoutTip != null) {
                            tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.GONE);
                            if(isAdded()) {
                                tipsFirebaseViewHolder.linearLayoutTip.startAnimation(anim2);
                            }
                        }


                        return true;
                    });

                    tipsFirebaseViewHolder.radioTipWon.setOnClickListener(view -> {

                        // Rebuilds the tip with every field copied and the result set to "won",
                        // passing the tip id as text and the current userId.
                        BetTip betTip2 = new BetTip(betTip.getHomeTeam(),
                                betTip.getAwayTeam(), betTip.getLeague(),
                                betTip.getTip(), betTip.getOdds(), betTip.getStake(),
                                betTip.getStartTime(), betTip.getDate_of_event(),
                                betTip.getStartDateTime(), betTip.getType(),
                                betTip.getVip(), betTip.getBonus(),
                                "won", String.valueOf(betTip.getTipId()), userId);

                        // set() without merge replaces the whole document, named after the tip id,
                        // in the selected season. The adapter and the statistics listener then
                        // receive the change through their own listeners.
                        currentSeasonRef.document(String.valueOf(betTip.getTipId())).set(betTip2)
                                .addOnSuccessListener(aVoid -> {


                                    if (tipsFirebaseViewHolder.linearLayoutTip != null) {
                                        tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.GONE);
                                    }

                                    Toast.makeText(getActivity(), R.string.tip_updated_successfully,
                                            Toast.LENGTH_SHORT).show();

                                }).addOnFailureListener(e -> {
                            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                        });

                    });

                    // Same full-document rewrite as the won button, storing "lost".
                    tipsFirebaseViewHolder.radioTipLost.setOnClickListener(view -> {

                        BetTip betTip2 = new BetTip(betTip.getHomeTeam(),
                                betTip.getAwayTeam(), betTip.getLeague(),
                                betTip.getTip(), betTip.getOdds(), betTip.getStake(),
                                betTip.getStartTime(), betTip.getDate_of_event(),
                                betTip.getStartDateTime(), betTip.getType(),
                                betTip.getVip(), betTip.getBonus(),
                                "lost", String.valueOf(betTip.getTipId()), userId);

                        currentSeasonRef.document(String.valueOf(betTip.getTipId())).set(betTip2)
                                .addOnSuccessListener(aVoid -> {
                                    if (tipsFirebaseViewHolder.linearLayoutTip != null) {
                                        tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(getActivity(), R.string.tip_updated_successfully,
                                            Toast.LENGTH_SHORT).show();
                                }).addOnFailureListener(e -> {
                            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                        });

                    });

                    // Stores the text "null", which the statistics listener counts as refunded and
                    // the binder shows with the refund icon.
                    tipsFirebaseViewHolder.radioTipNull.setOnClickListener(view -> {

                        BetTip betTip2 = new BetTip(betTip.getHomeTeam(),
                                betTip.getAwayTeam(), betTip.getLeague(),
                                betTip.getTip(), betTip.getOdds(), betTip.getStake(),
                                betTip.getStartTime(), betTip.getDate_of_event(),
                                betTip.getStartDateTime(), betTip.getType(),
                                betTip.getVip(), betTip.getBonus(),
                                "null", String.valueOf(betTip.getTipId()), userId);

                        currentSeasonRef.document(String.valueOf(betTip.getTipId())).set(betTip2)
                                .addOnSuccessListener(aVoid -> {
                                    if (tipsFirebaseViewHolder.linearLayoutTip != null) {
                                        tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.GONE);
                                    }
                                    Toast.makeText(getActivity(), R.string.tip_updated_successfully,
                                            Toast.LENGTH_SHORT).show();
                                }).addOnFailureListener(e -> {
                            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                        });

                    });

                    // Writes the all_settled flag into the betting_tips/tips document with a
                    // merge, so fields already there such as current_season are kept.
                    tipsFirebaseViewHolder.chkAllSettled.setOnCheckedChangeListener((compoundButton, b) -> {
                        Map<String, Object> map = new HashMap<>();
                        map.put("all_settled",b);

                        FirebaseFirestore.getInstance().collection("betting_tips").document("tips").set(map, SetOptions.merge());
                    });

                }

                //Slide close info
                tipsFirebaseViewHolder.relativeParentTip.setOnClickListener(view -> {


                    if(tipsFirebaseViewHolder.linearLayoutTip != null && tipsFirebaseViewHolder.linearLayoutTip.getVisibility() == View.VISIBLE) {


                        tipsFirebaseViewHolder.linearLayoutTip.setVisibility(View.GONE);
                        if(isAdded()) {
                            tipsFirebaseViewHolder.linearLayoutTip.startAnimation(anim2);
                        }


                    }else {

                        if(!adRewardEarned && !unlockedTips.contains(betTip.getTipId()) && betTip.getBonus() && betTip.getResult() == null
                                && tipsFirebaseViewHolder.linearBonusTip.getVisibility() == View.VISIBLE){

                            showRewardedAd(betTip.getTipId());

                        }
                    }
                });
            }

            // Runs after each snapshot has been applied to the adapter, including changes to a
            // single tip, so every update also hides the progress bar, refreshes the empty message
            // and scrolls to the top.
            @Override
            public void onDataChanged() {
                super.onDataChanged();

                if(progressBar != null && getActivity() != null) {
                    progressBar.setVisibility(View.GONE);

                    Handler h1 = new Handler();

                    // Posted to the main looper so the sheet changes state after the current
                    // layout pass. The collapse sets onScrollHidden, so a later hide from the down
                    // arrow leads to the sheet reappearing after five seconds.
                    h1.post(
                            () -> {

                                if(sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN ) {
                                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    onScrollHidden = true;
                                }
                            }
                    );

                    Handler h2 = new Handler();

                    h2.post(
                            () -> {
                                if(getActivity() != null && isAdded()) {
                                    ((MainActivity) getActivity()).removeTipsBadge();
                                }
                            }
                    );

                    // The message for an empty list depends on the season: past seasons get the
                    // "no tips" text and the current season the "no new tips yet" text.
                    if(recyclerViewAdapter.getItemCount()==0){

                        if(selectedSeason!=null && currentSeason!=null){

                            if(!selectedSeason.equalsIgnoreCase(currentSeason)){
                                noTipsMsg.setText(R.string.no_tips_to_show);
                            }else{
                                noTipsMsg.setText(getString(R.string.no_new_tips_added_yet));
                            }
                        }

                        if(noTipsMsg !=null ) {
                            noTipsMsg.setVisibility(View.VISIBLE);
                            if(isAdded()) {
                                noTipsMsg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                            }
                        }

                    }else{
                        if(noTipsMsg !=null  ) {
                            noTipsMsg.setVisibility(View.GONE);
                        }
                    }

                    recyclerView.post(() -> {
                      recyclerView.smoothScrollToPosition(0);
                    });
                }


            }
        };


    }

    //Rewarded ads
    private void loadRewardedAd() {

        if(getActivity() != null && isAdded()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(getActivity(), getString(R.string.rewarded_ads_id), adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("ContentValues", loadAdError.getMessage());
                    mRewardedAd = null;
                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    mRewardedAd = rewardedAd;
                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d("ContentValues", "Ad was shown.");
                            // The field is cleared as soon as the ad is on screen, so the same ad
                            // object can never be shown twice.
                            mRewardedAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d("ContentValues", "Ad failed to show.");

                            Toast.makeText(getActivity(),
                                    R.string.error_occurred_try_again, Toast.LENGTH_SHORT).show();

                            // A failed show starts a new load; mRewardedAd still points at the
                            // failed ad until that load completes.
                            loadRewardedAd();

                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            Log.d("ContentValues", "Ad was dismissed.");
                            mRewardedAd = null;
                            loadRewardedAd();
                        }
                    });
                }
            });
        }
    }

    /**
     * The ad is shown only when one is loaded and the fragment is attached. In every other case
     * the user gets a "not ready" toast and the tip stays covered.
     */
    private void showRewardedAd(Long tipId) {

        if(getActivity() != null && isAdded()) {
            if (mRewardedAd != null) {
                mRewardedAd.show(getActivity(), rewardItem -> {
                    // Handle the reward.
                    Log.d("TAG", "The user earned the reward.");
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();

                    // The reward handler marks a pending reward, records the tip id and rebinds
                    // every row, so onBindViewHolder uncovers the tip and then clears the pending
                    // flag.
                    adRewardEarned = true;

                    unlockedTips.add(tipId);

                    if(recyclerViewAdapter != null) {
                        recyclerViewAdapter.notifyDataSetChanged();
                    }

                });
                return;
            }
        }

        Toast.makeText(getActivity(),
                R.string.rewarded_not_ready, Toast.LENGTH_SHORT).show();
        Log.d("TAG", "The rewarded ad wasn't ready yet.");
    }


    /**
     * Restarts the adapter only when the progress bar exists and shows the bar until onDataChanged
     * hides it. On the first start there is no adapter yet; the spinner selection made further
     * down creates one.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(recyclerViewAdapter != null) {
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerViewAdapter.startListening();
            }
        }

        // The purchase check needs a signed-in user because its Firestore fallback reads
        // users/<userId>.
        if(getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            if (!userId.isEmpty()) {
                checkForActivePurchases();

            }

        }

        // Brings the history button label back in line with isHistoryShowing after the fragment
        // returns to the foreground.
        if(isHistoryShowing){
            historyFab.setText(getString(R.string.hide_history));
        }else{
            historyFab.setText(getString(R.string.show_history));
        }

        if(!historyFab.isExtended()){
            historyFab.extend();
        }


        // The statistics listener is re-registered only if one existed before, that is, after at
        // least one spinner selection. This version leaves tipOdds, the total count and the
        // average odds untouched, so those fields keep the values from the spinner listener.
        if(currentSeasonRef != null && tipsEventListener != null) {
            tipsEventListener = currentSeasonRef.addSnapshotListener((value, error) -> {
                wonTips = 0; //Restart value
                lostTips = 0; //Restart Value
                refundedTips = 0; //Restart Value
                wonStakes = 0;
                allStakes = 0;

                if (value != null) {
                    for (QueryDocumentSnapshot snapshot : value) {

                        BetTip tip = snapshot.toObject(BetTip.class);

                        if (tip.getResult() == null) {
                            continue;
                        }

                        if (tip.getResult().equalsIgnoreCase("won")){
                            wonTips++;
                            allStakes += Double.parseDouble(tip.getStake());
                            wonStakes += (Double.parseDouble(tip.getStake()) * Double.parseDouble(tip.getOdds()));
                        }else if (tip.getResult().equalsIgnoreCase("lost")){
                            lostTips++;
                            allStakes += Double.parseDouble(tip.getStake());
                        } else if(tip.getResult().equalsIgnoreCase("null")){
                            refundedTips++;
                        }

                    }

                    txtTipWon.setText(String.valueOf(wonTips));
                    txtTipLost.setText(String.valueOf(lostTips));
                    txtTipRefunded.setText(String.valueOf(refundedTips));

                    if((wonStakes-allStakes)>0){
                        txtStakes.setText( "+" + String.format(Locale.US, "%.2f", (wonStakes-allStakes)));
                    }else {
                        txtStakes.setText(String.format(Locale.US, "%.2f", (wonStakes-allStakes)));
                    }

                    double roi = allStakes != 0 ? (wonStakes/allStakes)*100 : 0;

                    txtRoi.setText(String.format(Locale.US, "%.2f", roi) + "%");


                    double yield = allStakes != 0 ? ((wonStakes-allStakes)/allStakes) * 100 : 0;

                    txtYield.setText(String.format(Locale.US, "%.2f", yield) + "%");

                }

            });
        }


        try {

            // Reads the admin flag from users/<userId> into the static MainActivity.isAdmin. A
            // missing field, a failed read and an exception raised while building the request all
            // leave it false.
            FirebaseFirestore.getInstance().collection("users").document(userId).get().addOnSuccessListener(documentSnapshot -> {

                //If user is tips admin = true else false
                if (documentSnapshot.getBoolean("admin") != null) {
                    Boolean isAdmin = documentSnapshot.getBoolean("admin");
                    if (isAdmin != null) {
                        MainActivity.isAdmin = isAdmin;
                    } else {
                        MainActivity.isAdmin = false;
                    }
                } else {
                    MainActivity.isAdmin = false;
                }


                // The add-tip button follows the fetched flag, overriding the visibility set when
                // the view was created.
                if (MainActivity.isAdmin) {


                    tipsFab.show();


                    //Automatically subscribe admins to receive notification
                    if (getNotifState()) {
                        FirebaseMessaging.getInstance().subscribeToTopic("admins")
                                .addOnCompleteListener(task2 -> {
                                    Log.i("SUBSCRIBED_TO_TOPIC", !task2.isSuccessful() ? "FAILED" : "SUCCESSFUL");
                                });
                    }

                } else {

                    tipsFab.hide();
                }

            }).addOnFailureListener(e -> {
                MainActivity.isAdmin = false;
            });
        }catch (Exception e)
        {
            MainActivity.isAdmin = false;
        }

        //Get current season to set at start - if not exists create one and display it as first
        FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                .get().addOnSuccessListener(documentSnapshot -> {

            if(documentSnapshot!=null && documentSnapshot.exists()){
                currentSeason = documentSnapshot.getString("current_season");
            }else{

                // With no betting_tips/tips document, the built-in default season becomes current
                // and is written back with a merge, so later starts read it from Firestore.
                currentSeason = "2021-22";

                Map<String, Object> map = new HashMap<>();
                map.put("current_season", currentSeason);

                FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                        .set(map,SetOptions.merge());

            }

            //Get seasons
            FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                    .collection("betting_seasons").get().addOnSuccessListener(queryDocumentSnapshots -> {

                // The list is cleared and refilled on every start. Season documents come back
                // ordered by document id, and the reversal puts the highest id first.
                seasons.clear();

                for(QueryDocumentSnapshot documentSnapshot2: queryDocumentSnapshots){

                    // Labels are added only while the fragment is attached, because getString
                    // needs the activity. The id is logged either way.
                    if(getActivity() != null && isAdded()) {
                        seasons.add(getActivity().getString(R.string.tip_season) + " " + documentSnapshot2.getId());
                    }
                    Log.i("SEASON_ID", documentSnapshot2.getId());
                }

                Collections.reverse(seasons);

                seasonSpinnerAdapter.notifyDataSetChanged();

                //Init spinner
                for(String str: seasons){

                    // Matches on the text after the last space so the label prefix does not
                    // matter. setSelection(pos, true) picks the entry whose id equals
                    // currentSeason.
                    if(StringUtils.substringAfterLast(str, " ").equalsIgnoreCase(currentSeason)){

                        seasonSpinner.setSelection(seasons.indexOf(str), true);
                    }
                }

            });

        });

        //Shrink/extend FABs and hide/show bottom sheet while scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(dy>0 && historyFab.isExtended()) {
                    historyFab.shrink();
                } else if(dy<0 && !historyFab.isExtended()) {
                    historyFab.extend();
                }

                if(dy>0 && sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {

                    // The sheet change is posted instead of being made inside the scroll callback.
                    // Clearing onScrollHidden on hide keeps the delayed re-show in the sheet
                    // callback from bringing the sheet back.
                    Handler mainHandler = new Handler();

                    mainHandler.post(() -> {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        onScrollHidden = false;
                    });

                }else if(dy<0 && sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN){

                    Handler mainHandler = new Handler();
                    mainHandler.post(() -> {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                        onScrollHidden = true;
                    });

                }

                if(dy>0 && tipsFab.isShown()){

                    if(MainActivity.isAdmin) {
                        tipsFab.hide();
                    }


                }else if(dy<0 && !tipsFab.isShown()){


                    if(MainActivity.isAdmin) {
                        tipsFab.show();
                    }




                }
            }
        });
    }

    /**
     * The action bar is set up in a posted step, and only when the parent TipsMainFragment is
     * visible, so it runs after the current frame.
     */
    @Override
    public void onResume() {
        super.onResume();

        Handler h = new Handler();

        h.post(() -> {
            if(getActivity() != null && isAdded() && (TipsMainFragment) getParentFragment() != null
                    && ((TipsMainFragment) getParentFragment()).isVisible()) {
                ((MainActivity) getActivity()).setupActionBar(getString(R.string.betting_tips), false);
            }
        });

    }

    /**
     * Stores the season id under TIP_PERIOD in the private SETTINGS file; apply() writes to disk
     * in the background.
     */
    private void saveCurrentTipPeriod( String currentPeriod){
        if(getActivity() != null && isAdded()) {
            SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("SETTINGS", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("TIP_PERIOD", currentPeriod);
            editor.apply();
        }
    }

    /**
     * Returns the saved season id, or the built-in default when none is saved or the fragment is
     * detached.
     */
    private String getCurrentTipPeriod(){
        if(getActivity() != null && isAdded()) {
            SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("SETTINGS", 0);
            String restoredText = prefs.getString("TIP_PERIOD", "2021-22");
            return restoredText;
        }else{
            return "2021-22";
        }
    }

    /**
     * Disables the button for 500 ms. The Handler is bound to the calling thread's looper, so it
     * must be called from the main thread, as the click listener here does.
     */
    public static void disableFabTemporarily(ExtendedFloatingActionButton fab){
        fab.setEnabled(false);
        new Handler().postDelayed(()->{
            fab.setEnabled(true);
        },500);
    }

    /**
     * When the fragment is hidden, every row is rebound and the spinner moves back to its first
     * entry, which after the reversal is the highest season id. If that differs from the current
     * selection, the spinner listener reloads that season.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        if (hidden) {

            if(recyclerViewAdapter != null) {
                recyclerViewAdapter.notifyDataSetChanged();
            }

            seasonSpinner.setSelection(0);

        }


    }
    /**
     * Adds the device zone's current UTC offset to the instant. Combined with parsing in the
     * default zone, this makes a time string read as UTC: at UTC+2, "12:00" parsed locally is
     * 10:00 UTC, and adding two hours gives 12:00 UTC. The offset is taken at the present moment,
     * not at the date being converted.
     */
    public static Date dateFromUTC(Date date) {
        return new Date(date.getTime() + TimeZone.getDefault().getOffset( (new Date()).getTime()));
    }

    /**
     * Does the same teardown as onStop, except for the empty-list message: it removes the
     * statistics listener and stops the adapter's query listener.
     */
    void stopListeners(){

        if(tipsEventListener != null){
            tipsEventListener.remove();
        }


        if(recyclerViewAdapter != null) {
            recyclerViewAdapter.stopListening();
        }
    }

    /**
     * When the fragment becomes visible with a pending justBoughtVip flag, every row is rebound so
     * the first bind turns the flag into isUserVip.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible) {
            if (recyclerViewAdapter != null && Variables.justBoughtVip) {
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Decides VIP status from subscription purchases, falling back to the "vip" date on
     * users/<userId>. A ready client is queried directly; otherwise a new client is built,
     * connected and queried once setup reports OK. Neither path sets isUserVip back to false.
     */
    private void checkForActivePurchases(){

        if(getActivity()!= null) {

            // A holder object lets the lambdas change the fallback decision. It ends up true only
            // when purchases exist and none carries one of the three VIP product ids.
            AtomicBoolean needToCheckFirebase = new AtomicBoolean(false);

            if (billingClient != null && billingClient.isReady()) {


                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                        (billingResult, list) -> {

                            if(getActivity() != null) {

                                // Result handling is moved to the UI thread because it changes
                                // isUserVip and rebinds the adapter.
                                getActivity().runOnUiThread(() -> {

                                    if (!list.isEmpty()) {

                                        //Loop through user's purchases to check if it is VIP tips subscription
                                        for (Purchase purchase : list) {
                                            // The first purchase with one of the three VIP product
                                            // ids sets VIP, rebinds the rows and stops the loop.
                                            // Any earlier purchase without a match had set the
                                            // fallback flag, which is cleared here.
                                            if (purchase.getSkus().contains("vip_week_sub") ||
                                                    purchase.getSkus().contains("vip_month_sub") || purchase.getSkus().contains("vip_year_sub")) {
                                                isUserVip = true;

                                                if (recyclerViewAdapter != null) {
                                                    recyclerViewAdapter.notifyDataSetChanged();
                                                }

                                                needToCheckFirebase.set(false);
                                                break;
                                            }else{
                                                needToCheckFirebase.set(true);
                                            }

                                        }

                                        if (needToCheckFirebase.get()) {

                                            needToCheckFirebase.set(false);

                                            FirebaseFirestore.getInstance().collection("users").document(userId).get().addOnSuccessListener(documentSnapshot -> {

                                                // The "vip" timestamp is formatted to the second in
                                                // the device zone and parsed back, leaving the same
                                                // instant without milliseconds, and is stored in
                                                // MainActivity.vipExpDate. Only a date still in the
                                                // future grants VIP.
                                                if (documentSnapshot.getDate("vip") != null) {
                                                    TimeZone timeZone = Calendar.getInstance().getTimeZone();
                                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                    simpleDateFormat.setTimeZone(timeZone);

                                                    Date startDate = documentSnapshot.getDate("vip");
                                                    String startDateString = "";

                                                    if(startDate != null) {
                                                        startDateString = simpleDateFormat.format(startDate);
                                                    }

                                                    try {
                                                        MainActivity.vipExpDate = simpleDateFormat.parse(startDateString);
                                                    } catch (ParseException e) {
                                                        Log.i("GET_VIP_STATUS", e.toString());
                                                    }

                                                    if(MainActivity.vipExpDate!= null && MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {
                                                        isUserVip = true;

                                                        if (recyclerViewAdapter != null) {
                                                            recyclerViewAdapter.notifyDataSetChanged();
                                                        }

                                                    }



                                                }


                                            });

                                        }


                                    } else {

                                        //Check if subscription expired on firebase
                                        FirebaseFirestore.getInstance().collection("users").document(userId).get().addOnSuccessListener(documentSnapshot -> {

                                            if (documentSnapshot.getDate("vip") != null) {
                                                TimeZone timeZone = Calendar.getInstance().getTimeZone();
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                simpleDateFormat.setTimeZone(timeZone);

                                                Date startDate = documentSnapshot.getDate("vip");
                                                String startDateString = "";

                                                if(startDate != null) {
                                                    startDateString = simpleDateFormat.format(startDate);
                                                }

                                                try {
                                                    MainActivity.vipExpDate = simpleDateFormat.parse(startDateString);
                                                } catch (ParseException e) {
                                                    Log.i("GET_VIP_STATUS", e.toString());
                                                }

                                                if(MainActivity.vipExpDate!= null && MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {
                                                    isUserVip = true;

                                                    if (recyclerViewAdapter != null) {
                                                        recyclerViewAdapter.notifyDataSetChanged();
                                                    }

                                                }
                                            }

                                        });

                                    }


                                });
                            }

                        });

            }else{


                //init billing client
                if(getActivity() != null) {
                    // Builds a new client before connecting; a client is not reused once it has
                    // failed to become ready.
                    billingClient = BillingClient.newBuilder(getActivity())
                            .enablePendingPurchases().setListener(this).build();
                }
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // Purchases are queried only after a successful setup. Any other response
                        // code ends the check silently, leaving isUserVip unchanged.
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {


                            billingClient.queryPurchasesAsync(
                                    BillingClient.SkuType.SUBS,
                                    (billingResult1, list) -> {

                                        if(getActivity() != null) {

                                            getActivity().runOnUiThread(() -> {

                                                if (!list.isEmpty()) {

                                                    //Loop through user's purchases to check if it is VIP tips subscription
                                                    for (Purchase purchase : list) {
                                                        if (purchase.getSkus().contains("vip_week_sub") ||
                                                                purchase.getSkus().contains("vip_month_sub") || purchase.getSkus().contains("vip_year_sub")) {
                                                            isUserVip = true;

                                                            if (recyclerViewAdapter != null) {
                                                                recyclerViewAdapter.notifyDataSetChanged();
                                                            }

                                                            needToCheckFirebase.set(false);
                                                            break;
                                                        }else{
                                                            needToCheckFirebase.set(true);
                                                        }

                                                    }

                                                    if (needToCheckFirebase.get()) {

                                                        needToCheckFirebase.set(false);

                                                        FirebaseFirestore.getInstance().collection("users").document(userId).get().addOnSuccessListener(documentSnapshot -> {

                                                            if (documentSnapshot.getDate("vip") != null) {
                                                                TimeZone timeZone = Calendar.getInstance().getTimeZone();
                                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                                simpleDateFormat.setTimeZone(timeZone);

                                                                Date startDate = documentSnapshot.getDate("vip");
                                                                String startDateString = "";

                                                                if(startDate != null) {
                                                                    startDateString = simpleDateFormat.format(startDate);
                                                                }

                                                                try {
                                                                    MainActivity.vipExpDate = simpleDateFormat.parse(startDateString);
                                                                } catch (ParseException e) {
                                                                    Log.i("GET_VIP_STATUS", e.toString());
                                                                }

                                                                if(MainActivity.vipExpDate!= null && MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {
                                                                    isUserVip = true;

                                                                    if (recyclerViewAdapter != null) {
                                                                        recyclerViewAdapter.notifyDataSetChanged();
                                                                    }

                                                                }



                                                            }


                                                        });

                                                    }


                                                } else {

                                                    //Check if subscription expired on firebase
                                                    FirebaseFirestore.getInstance().collection("users").document(userId).get().addOnSuccessListener(documentSnapshot -> {

                                                        if (documentSnapshot.getDate("vip") != null) {
                                                            TimeZone timeZone = Calendar.getInstance().getTimeZone();
                                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                            simpleDateFormat.setTimeZone(timeZone);

                                                            Date startDate = documentSnapshot.getDate("vip");
                                                            String startDateString = "";

                                                            if(startDate != null) {
                                                                startDateString = simpleDateFormat.format(startDate);
                                                            }

                                                            try {
                                                                MainActivity.vipExpDate = simpleDateFormat.parse(startDateString);
                                                            } catch (ParseException e) {
                                                                Log.i("GET_VIP_STATUS", e.toString());
                                                            }

                                                            if(MainActivity.vipExpDate!= null && MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {
                                                                isUserVip = true;

                                                                if (recyclerViewAdapter != null) {
                                                                    recyclerViewAdapter.notifyDataSetChanged();
                                                                }

                                                            }
                                                        }

                                                    });

                                                }
                                            });
                                        }
                                    }
                            );

                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                        Log.d("BILLING", "BILLING_ERROR");
                        // The connection is started again on the next call to checkForActivePurchases().
                    }
                });
            }
        }
    }

    /**
     * Acts only when called with true: it extends a shown but shrunk history button in a posted
     * step, checking again that the fragment is still attached. A NullPointerException raised
     * inside is ignored.
     */
    void hideFab(boolean hidden){

        if(hidden) {
            try {

                if (historyFab != null && historyFab.isShown() && !historyFab.isExtended()) {


                    historyFab.post(() -> {

                        if(historyFab!=null && isAdded()) {
                            historyFab.extend();
                        }
                    });
                }
            }catch (NullPointerException ex){}
        }
    }

    /**
     * Reads the NOTIFICATIONS setting; both a missing value and a detached fragment count as
     * enabled.
     */
    private boolean getNotifState(){
        if(getActivity()!= null && isAdded()) {
            SharedPreferences sharedPref = getActivity().getSharedPreferences("SETTINGS", 0);
            return sharedPref.getBoolean("NOTIFICATIONS", true);
        }else{
            return true;
        }
    }

    /**
     * Stopping both listeners halts Firestore updates while the fragment is not visible. The
     * empty-list message is hidden, and onDataChanged shows it again on the next start if the list
     * is still empty.
     */
    @Override
    public void onStop() {
        super.onStop();

        if(tipsEventListener != null) {
            tipsEventListener.remove();
        }

        if(recyclerViewAdapter != null) {
            recyclerViewAdapter.stopListening();
        }

        if(noTipsMsg != null && noTipsMsg.getVisibility() == View.VISIBLE){
            noTipsMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty: purchase updates are not handled here, and VIP status is read only through
     * checkForActivePurchases.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> list) {
    }
}
