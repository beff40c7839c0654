/*
 * Shows a live list of long-term betting tips from the euro2020 subcollection of the selected
 * season in Firestore. Only tips whose startDateTime is no more than six hours in the past are
 * listed, newest first. The FirestoreRecyclerAdapter built in updateAdapterOptions binds each tip
 * and hides unsettled bonus tips from non-VIP users until they watch a rewarded ad, which adds the
 * tip id to the in-memory unlockedTips list. In onStart, Play Billing subscription queries set
 * isUserVip, falling back to a "vip" expiry date on the user's Firestore document, and each
 * positive result rebinds every row. For admins, long-pressing a row opens controls that overwrite
 * that tip's result.
 */
package com.jalsario.betSaveSuite;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements PurchasesUpdatedListener so that it can be passed to both BillingClient builders.
 * onCreateView must run before onStart so that the adapter exists, and onStart and onStop pair
 * startListening with stopListening.
 */
public class LongTermTipsFragment extends Fragment implements PurchasesUpdatedListener {

    /**
     * Made visible only when the adapter reports zero items after a snapshot. Its text depends on
     * whether selectedSeason matches currentSeason.
     */
    private TextView noTipsMsg;
    /**
     * Null until onCreateView calls updateAdapterOptions, which is why onStart, onStop, the
     * purchase callbacks and the ad reward callback all null-check it.
     */
    private FirestoreRecyclerAdapter<BetTip, LongTermTipsFirebaseViewHolder> recyclerViewAdapter;
    private RecyclerView recyclerView;
    /**
     * Shared formatter whose time zone is switched between uses. onCreateView sets it to UTC to
     * build the cutoff, and every bind of an unsettled tip sets it to the device default before
     * parsing a start time.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Cutoff instant for the query, truncated to the minute. It stays null only if parsing the
     * cutoff text fails.
     */
    private Date currentDate = null;
    /**
     * userId stays the empty string when no user is signed in, and onStart skips the purchase
     * check in that case. Admin result writes store it inside the tip.
     */
    private String today, userId = "";
    private ProgressBar progressBar;
    /**
     * Ids of bonus tips unlocked by a rewarded ad. The list is held only in memory and is replaced
     * with an empty list each time onCreateView runs.
     */
    private ArrayList<Long> unlockedTips;
    /**
     * Null while an ad is loading, after a load failure, and from the moment an ad is shown until
     * the next load succeeds. showRewardedAd refuses to show when it is null.
     */
    private RewardedAd mRewardedAd;
    /**
     * adRewardEarned is set by the ad reward callback and cleared when a bind finds an unlocked
     * unsettled bonus tip. While it is true, tapping a row starts no new ad. isUserVip only ever
     * turns true, either from a purchase check or when a bind consumes Variables.justBoughtVip.
     */
    private boolean adRewardEarned = false, isUserVip = false;
    /**
     * Built in onViewCreated but not connected there. checkForActivePurchases either queries it
     * once it is ready or replaces it with a new client and connects that one.
     */
    private BillingClient billingClient;
    private FirestoreRecyclerOptions<BetTip> options;
    /**
     * One reference serves both the listing query and the admin result writes, so both always
     * target the same collection.
     */
    private CollectionReference currentSeasonRef;
    /**
     * Both start from the TIP_PERIOD preference. onStart later overwrites currentSeason from
     * Firestore, and that value is only compared in onDataChanged to choose the empty-list
     * message.
     */
    private String selectedSeason, currentSeason;

    /**
     * Starts loading a rewarded ad early so one may be ready by the first tap. loadRewardedAd
     * needs an attached activity, which is the case by onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRewardedAd();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_long_term_bet_tips, container, false);
        new LinearLayoutManager(getActivity());

        RelativeLayout bottomSheetLayout = (RelativeLayout) rootView.findViewById(R.id.bottomSheetPublicTips);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.tipList);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        noTipsMsg = rootView.findViewById(R.id.noTipsMsgLongTerm);
        progressBar = rootView.findViewById(R.id.progressBetTips);
        
        // The pattern has minute precision. It is used both to truncate the cutoff and to parse
        // each tip's startTime text.
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

        // For a signed-out user, userId keeps its empty default.
        if (FirebaseAuth.getInstance().getCurrentUser()!= null){
            userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        unlockedTips = new ArrayList<>();

        // Both values come from the TIP_PERIOD preference, or "2021-22" when the fragment is not
        // attached or the key is missing.
        currentSeason = getCurrentTipPeriod();
        selectedSeason = getCurrentTipPeriod();
        currentSeasonRef = FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                .collection("betting_seasons").document(currentSeason).collection("tips");


        if (FirebaseAuth.getInstance().getCurrentUser() != null){
            // Requests a forced refresh of the user's ID token. The returned task is not awaited,
            // so the query below is not held back by it.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        }


        // The listing query and every admin write below use the euro2020 subcollection under the
        // selectedSeason document.
        currentSeasonRef = FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                .collection("betting_seasons").document(selectedSeason).collection("euro2020");

        // Tips that started up to six hours ago are still listed
        Calendar calendar = Calendar.getInstance();
        // Example: at 14:30 local time the calendar moves back to 08:30 local time on the same
        // day.
        calendar.add(Calendar.HOUR_OF_DAY, -6);

        final Date dateBeforeOneDayAtMidnight = calendar.getTime();
        // Formatting and then parsing in UTC drops the seconds and milliseconds. For example,
        // 08:30:47.123Z becomes 08:30:00.000Z, so the cutoff falls on a whole minute.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        today = simpleDateFormat.format(dateBeforeOneDayAtMidnight);
        try {
            currentDate = simpleDateFormat.parse(today);
        } catch (ParseException e) {
            // Parsing text that this same formatter produced in the same zone is not expected to
            // fail. The catch only logs.
            Log.i("PUBLIC_DATE", e.toString());
        }

            // The query compares startDateTime against the cutoff as epoch milliseconds, so only
            // documents that store startDateTime as a number can match. Firestore requires the
            // range filter field to be the first orderBy field, and startDateTime satisfies that.
            options = new FirestoreRecyclerOptions.Builder<BetTip>()
                    .setQuery(currentSeasonRef
                            .orderBy("startDateTime", Query.Direction.DESCENDING)
                            .whereGreaterThanOrEqualTo("startDateTime", currentDate.getTime()), BetTip.class).build();
        // The adapter field is replaced first; then it is attached and starts listening. onStart
        // calls startListening again later in the same lifecycle.
        updateAdapterOptions(options);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.startListening();

        return rootView;
    }

    /**
     * Creates a new adapter for the given options and stores it in the field. It does not attach
     * the adapter or start listening; the caller must do both, as onCreateView does.
     */
    private void updateAdapterOptions(FirestoreRecyclerOptions<BetTip> options) {

        recyclerViewAdapter = new FirestoreRecyclerAdapter<BetTip, LongTermTipsFirebaseViewHolder>(options) {
            @Override
            public LongTermTipsFirebaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The parent is passed only to resolve layout parameters; attachToRoot is false
                // because the RecyclerView adds the item view itself.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.long_term_tips_item_list, parent, false);
                return new LongTermTipsFirebaseViewHolder(view);
            }


            @Override
            protected void onBindViewHolder(LongTermTipsFirebaseViewHolder holder, int position, BetTip model) {

                // VIP users, users flagged by the static MainActivity.isAdmin, and anyone right
                // after a VIP purchase see every tip unlocked. The first bind that sees
                // justBoughtVip clears it and sets isUserVip, so later binds stay unlocked without
                // the flag.
                if (isUserVip || Variables.justBoughtVip || MainActivity.isAdmin){
                    if (holder.linearTipView != null){
                        holder.linearTipView.setVisibility(View.VISIBLE);
                    }
                    if (holder.linearBonusTip != null){
                        holder.linearBonusTip.setVisibility(View.GONE);
                    }
                    if (Variables.justBoughtVip){
                        Variables.justBoughtVip = false;
                        isUserVip = true;
                    }
                } else {
                    // For non-VIP users, only bonus tips that have no result yet are locked.
                    // Settled bonus tips and all non-bonus tips are shown as usual.
                    if (model.getBonus() && model.getResult() == null){
                        // The two inner branches differ only in one step: binding an unlocked tip
                        // while adRewardEarned is true clears the flag. Example: a reward for tip
                        // 42 adds 42 to unlockedTips, sets the flag and rebinds all rows. Tip 42
                        // then shows and the flag resets, while other bonus tips stay locked.
                        if (!adRewardEarned){
                            if (unlockedTips.contains(model.getTipId())){
                                if (holder.linearTipView != null){
                                    holder.linearTipView.setVisibility(View.VISIBLE);
                                }
                                if (holder.linearBonusTip != null){
                                    holder.linearBonusTip.setVisibility(View.GONE);
                                }
                            }
                            else {
                                if (holder.linearTipView != null){
                                    // INVISIBLE, unlike GONE, keeps the space of the hidden tip
                                    // content in the layout while the bonus view is shown.
                                    holder.linearTipView.setVisibility(View.INVISIBLE);
                                }
                                if (holder.linearBonusTip != null){
                                    holder.linearBonusTip.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (unlockedTips.contains(model.getTipId())) {
                                if (holder.linearTipView != null){
                                    holder.linearTipView.setVisibility(View.VISIBLE);
                                }
                                if (holder.linearBonusTip != null){
                                    holder.linearBonusTip.setVisibility(View.GONE);
                                }
                                adRewardEarned = false;
                            } else {
                                if (holder.linearTipView != null){
                                    holder.linearTipView.setVisibility(View.INVISIBLE);
                                }
                                if (holder.linearBonusTip != null){
                                    holder.linearBonusTip.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        if (holder.linearTipView != null){
                            holder.linearTipView.setVisibility(View.VISIBLE);
                        }
                        if (holder.linearBonusTip != null){
                            holder.linearBonusTip.setVisibility(View.GONE);
                        }
                    }
                }


                // A fresh slide-in animation is loaded for each bind, so recycled rows animate
                // again as they are bound.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                holder.itemView.setAnimation(animation);
                // Rows are recycled, so the admin panel is collapsed on every bind; otherwise a
                // panel opened on another tip would show here.
                holder.linearLayoutTip.setVisibility(View.GONE);
                holder.resetTextSize();
                // The section text shows only the home team. The away team is used only when an
                // admin rewrites the tip.
                holder.section.setText(model.getHomeTeam());
                holder.tip.setText(model.getTip());
                holder.league.setText(model.getLeague());
                // Example: stake 5 and odds 1.85 give "<b>5</b>@<b>1.85</b>", which renders as a
                // bold 5, then @, then a bold 1.85.
                String content = "<b>" + model.getStake() + "</b>" + "@" + "<b>" + model.getOdds() + "</b>";
                // A flags value of 0 is HtmlCompat's legacy parsing mode.
                holder.odds.setText(HtmlCompat.fromHtml(content,0));

                // Results are matched case-insensitively. "null" is a literal string written by
                // the admin void button and differs from a missing result, which takes the else
                // branch below. Any other non-null string gets the clock icon.
                if (model.getResult() != null){
                    if (model.getResult().equalsIgnoreCase("won")){
                        holder.imgStatus.setImageResource(R.drawable.ic_baseline_check_circle_32);
                        holder.radioTipWon.setChecked(true);
                    } else if (model.getResult().equalsIgnoreCase("lost")){
                        holder.imgStatus.setImageResource(R.drawable.ic_baseline_cancel_32);
                        holder.radioTipLost.setChecked(true);
                    } else  if (model.getResult().equalsIgnoreCase("null")){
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
                    // The tip is unsettled. If its start time has already passed, the bonus view
                    // is removed and the tip is shown even to non-VIP users, with the bolt icon.
                    // Otherwise it keeps the clock icon. If parsing fails, matchDate stays null,
                    // which also leads to the clock icon.
                    Date matchDate = null;
                    try {
                        simpleDateFormat.setTimeZone(TimeZone.getDefault());
                        // The startTime text is parsed in the device zone and then shifted by that
                        // zone's current offset, so it is treated as UTC wall time. Example in a
                        // UTC+2 zone: "20/06/2021 18:00" parses to 16:00Z, and adding two hours
                        // gives 18:00Z.
                        matchDate = dateFromUTC(simpleDateFormat.parse(model.getStartTime()));
                    } catch (ParseException e) {}

                    Date currentTime = Calendar.getInstance().getTime();
                    if (matchDate != null &&  matchDate.before(currentTime)){
                        if (holder.linearBonusTip.getVisibility() != View.GONE){
                            holder.linearBonusTip.setVisibility(View.GONE);
                        }
                        if (holder.linearTipView.getVisibility() != View.VISIBLE){
                            holder.linearTipView.setVisibility(View.VISIBLE);
                        }
                        holder.imgStatus.setImageResource(R.drawable.ic_baseline_bolt_24);
                    } else {
                        holder.imgStatus.setImageResource(R.drawable.ic_baseline_access_time_24);
                    }
                    holder.radioTipWon.setChecked(false);
                    holder.radioTipLost.setChecked(false);
                }

                // Matching is exact and case-sensitive. A null type, or one not listed, leaves
                // imgType as it was.
                if (model.getType() != null) {
                    switch (model.getType()) {
                        case "SOCCER":
                            holder.imgType.setImageResource(R.drawable.soccer);
                            break;
                        case "FOOTBALL":
                            holder.imgType.setImageResource(R.drawable.football);
                            break;
                        case "BASKETBALL":
                            holder.imgType.setImageResource(R.drawable.basketball);
                            break;
                        case "HOCKEY":
                            holder.imgType.setImageResource(R.drawable.ice_hockey);
                            break;
                        case "TENNIS":
                            holder.imgType.setImageResource(R.drawable.tennis);
                            break;
                        case "HANDBALL":
                            holder.imgType.setImageResource(R.drawable.handball);
                            break;
                        case "VOLLEYBALL":
                            holder.imgType.setImageResource(R.drawable.volleyball);
                            break;
                        case "BASEBALL":
                            holder.imgType.setImageResource(R.drawable.baseball);
                            break;
                    }
                }


                // Both animations are loaded once per bind and shared by the long-press and click
                // listeners of this row.
                Animation open, close;
                open = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                close = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);

                // This check uses MainActivity's isAdmin() instance method, while the lock logic
                // above reads the static isAdmin field. The admin listeners are attached only when
                // this check passes.
                if (getActivity() != null &&((MainActivity) getActivity()).isAdmin()){
                    // Long press toggles the admin panel. Returning true consumes the event, so
                    // the tap listener below does not also run.
                    holder.relativeParentTip.setOnLongClickListener(view -> {
                        if (holder.linearLayoutTip.getVisibility() == View.GONE) {
                            holder.linearLayoutTip.setVisibility(View.VISIBLE);
                            if (isAdded()) holder.linearLayoutTip.startAnimation(open);
                        } else {
                            holder.linearLayoutTip.setVisibility(View.GONE);
                            if (isAdded()) holder.linearLayoutTip.startAnimation(close);
                        }
                        return true;
                    });

                    // Writes a complete BetTip with result "won" over the document keyed by the
                    // tip id. set without merge replaces every field, and the snapshot listener
                    // then rebinds the row with the new result.
                    holder.radioTipWon.setOnClickListener(v -> {
                        BetTip betTip = new BetTip(model.getHomeTeam(), model.getAwayTeam(), model.getLeague(), model.getTip(), model.getOdds(), model.getStake(),
                                model.getStartTime(), model.getDate_of_event(), model.getStartDateTime(), model.getType(), model.getVip(), model.getBonus(),
                                "won", String.valueOf(model.getTipId()), userId);
                        currentSeasonRef.document(String.valueOf(model.getTipId())).set(betTip)
                                .addOnSuccessListener(aVoid -> {
                                    holder.linearLayoutTip.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), R.string.tip_updated_successfully, Toast.LENGTH_SHORT).show();

                                })
                                .addOnFailureListener(e -> Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show());

                    });

                    // Same as the "won" write above, but it stores "lost", which the bind shows
                    // with the cancel icon.
                    holder.radioTipLost.setOnClickListener(v -> {
                        BetTip betTip = new BetTip(model.getHomeTeam(), model.getAwayTeam(), model.getLeague(), model.getTip(), model.getOdds(), model.getStake(),
                                model.getStartTime(), model.getDate_of_event(), model.getStartDateTime(), model.getType(), model.getVip(), model.getBonus(),
                                "lost", String.valueOf(model.getTipId()), userId);
                        currentSeasonRef.document(String.valueOf(model.getTipId())).set(betTip)
                                .addOnSuccessListener(aVoid -> {
                                    holder.linearLayoutTip.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), R.string.tip_updated_successfully, Toast.LENGTH_SHORT).show();

                                })
                                .addOnFailureListener(e -> Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show());

                    });

                    // Stores the literal string "null", which the bind treats as a voided tip
                    // rather than an unsettled one.
                    holder.radioTipNull.setOnClickListener(v -> {
                        BetTip betTip = new BetTip(model.getHomeTeam(), model.getAwayTeam(), model.getLeague(), model.getTip(), model.getOdds(), model.getStake(),
                                model.getStartTime(), model.getDate_of_event(), model.getStartDateTime(), model.getType(), model.getVip(), model.getBonus(),
                                "null", String.valueOf(model.getTipId()), userId);
                        currentSeasonRef.document(String.valueOf(model.getTipId())).set(betTip)
                                .addOnSuccessListener(aVoid -> {
                                    holder.linearLayoutTip.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), R.string.tip_updated_successfully, Toast.LENGTH_SHORT).show();

                                })
                                .addOnFailureListener(e -> Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show());

                    });

                    // Writes all_settled onto the parent "tips" document. Merging keeps the
                    // document's other fields, such as current_season, intact.
                    holder.chkAllSettled.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                        Map<String, Object> data = new HashMap<>();
                        data.put("all_settled", isChecked);
                        FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                                .set(data, SetOptions.merge());

                    });
                }


                // A tap closes an open panel. Otherwise it starts a rewarded ad only for an
                // unsettled bonus tip that is still locked. Checking that the bonus view is
                // visible keeps VIP users and started matches from triggering ads, and a pending
                // adRewardEarned blocks new ads.
                holder.relativeParentTip.setOnClickListener(v -> {
                        if (holder.linearLayoutTip.getVisibility() == View.VISIBLE && isAdded()) {
                            holder.linearLayoutTip.setVisibility(View.GONE);
                            if (isAdded()) holder.linearLayoutTip.startAnimation(close);
                        } else {
                            if (!adRewardEarned && !unlockedTips.contains(model.getTipId())){
                                if (model.getBonus() && model.getResult() == null && holder.linearBonusTip.getVisibility() == View.VISIBLE){
                                    showRewardedAd(model.getTipId());
                                }
                            }

                        }
                    });

            }

            // Runs after each snapshot has been applied. It hides the progress bar, removes the
            // activity's tips badge, toggles the empty message and scrolls back to the top.
            @Override
            public void onDataChanged() {
                super.onDataChanged();
                if (progressBar != null && getActivity() != null){
                    progressBar.setVisibility(View.GONE);
                    // The Handler created here uses the current thread's looper. Posting makes the
                    // badge removal run after the current callback, once the fragment is still
                    // attached.
                    Handler handler = new Handler();
                    handler.post(() -> {
                        if (getActivity() != null && isAdded()){
                            ((MainActivity) getActivity()).removeTipsBadge();
                        }

                    });
                    if (recyclerViewAdapter.getItemCount() == 0) {
                        // If either season is null, the message keeps its previous text but is
                        // still made visible.
                        if (selectedSeason != null && currentSeason != null){
                            if (!selectedSeason.equalsIgnoreCase(currentSeason)){
                                noTipsMsg.setText(R.string.no_tips_to_show);
                            } else {
                                noTipsMsg.setText(getString(R.string.no_new_longterm_tips_added_yet));
                            }
                        }
                        noTipsMsg.setVisibility(View.VISIBLE);
                        if (isAdded()){
                            noTipsMsg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                        }
                    } else {
                        noTipsMsg.setVisibility(View.GONE);
                    }
                    // Posting the scroll lets it run after the RecyclerView has laid out the new
                    // items, so each data change returns the list to the newest tip.
                    recyclerView.post(() -> recyclerView.smoothScrollToPosition(0));
                }
            }
        };
    }

    /**
     * onViewCreated runs before onStart, so billingClient exists by the time
     * checkForActivePurchases runs. It is not connected yet, so the first check takes the connect
     * path.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null){
            billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
        }
    }

    /**
     * Loads an ad asynchronously; there is no wait here. A load failure leaves mRewardedAd null,
     * so taps show the not-ready toast until a later load succeeds.
     */
    private void loadRewardedAd(){
        if (getActivity() != null && isAdded()){
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(getActivity(), getString(R.string.rewarded_ads_id),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            mRewardedAd = null;
                        }
                        @Override public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Log.d(TAG, "Ad was shown.");
                                    // Clearing the field once the ad is shown stops the same ad
                                    // from being shown twice. The next load starts only after
                                    // dismissal or a show failure.
                                    mRewardedAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.d(TAG, "Ad failed to show.");
                                    Toast.makeText(getActivity(), R.string.error_occurred_try_again, Toast.LENGTH_SHORT).show();
                                    // After a show failure the old ad object stays in the field
                                    // until the new load replaces it or fails and clears it.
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
     * The reward callback unlocks only the tapped tip id. It then rebinds all rows so the bind
     * logic can reveal that tip and clear adRewardEarned.
     */
    private void showRewardedAd(Long tipId) {
        if (getActivity() != null && isAdded() && mRewardedAd != null){
            Activity activityContext = getActivity();
            mRewardedAd.show(activityContext, rewardItem -> {
                // Handle the reward.
                Log.d("TAG", "The user earned the reward.");
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                adRewardEarned = true;
                unlockedTips.add(tipId);
                if (recyclerViewAdapter != null){
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // Reached when the fragment is detached or no ad has loaded.
            Toast.makeText(getActivity(), R.string.rewarded_not_ready, Toast.LENGTH_SHORT).show();
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Shows the progress bar and restarts listening so rows refresh after the fragment returns to
     * view. It checks purchases only for a signed-in user, then reads current_season from the
     * parent "tips" document.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (recyclerViewAdapter != null){
            progressBar.setVisibility(View.VISIBLE);
            recyclerViewAdapter.startListening();
        }
        if (getActivity() != null && !getActivity().isFinishing()){
            if (isAdded() && !userId.isEmpty()) {
                checkForActivePurchases();
            }
        }

        FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                .get().addOnSuccessListener(snapshot -> {
                    if (snapshot != null && snapshot.exists()) {
                        // getString returns null when the field is absent. onDataChanged skips the
                        // message text choice in that case.
                        currentSeason = snapshot.getString("current_season");
                    } else {
                        // When the parent document is missing, it is seeded with "2021-22". The
                        // merge write keeps any fields another writer adds at the same time.
                        currentSeason = "2021-22";
                        Map<String, Object> data = new HashMap<>();
                        data.put("current_season", currentSeason);
                        FirebaseFirestore.getInstance().collection("betting_tips").document("tips")
                                .set(data, SetOptions.merge());

                    }
        });


    }

    /**
     * The title is set in a posted task, so it runs after the resume completes. It is set only
     * when the parent TipsMainFragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        Handler handler = new Handler();
        handler.post(() -> {
            if (getActivity() != null && isAdded()){
                TipsMainFragment tipsMainFragment = (TipsMainFragment) getParentFragment();
                if (tipsMainFragment != null && tipsMainFragment.isVisible()){
                    ((MainActivity) getActivity()).setupActionBar(getString(R.string.betting_tips), false);
                }
            }
        });
    }

    /**
     * Required by the listener interface. VIP status here comes from queryPurchasesAsync in
     * checkForActivePurchases, not from purchase update callbacks.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

    }

    /**
     * Returns "2021-22" when the fragment is not attached or the TIP_PERIOD key is missing from
     * the SETTINGS preferences.
     */
    private String getCurrentTipPeriod(){
        String period = "2021-22";

        if (getActivity() != null && isAdded()){
            SharedPreferences sharedPref = getActivity().getApplicationContext()
                    .getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            period = sharedPref.getString("TIP_PERIOD", "2021-22");

        }

        return period;
    }

    /**
     * Rebinds all rows when the fragment is hidden, so VIP or unlock changes take effect before it
     * shows again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            if (recyclerViewAdapter != null){
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    // Shifts a date parsed as UTC by the device's current time zone offset
    public static Date dateFromUTC(Date date){
        // The offset is taken for the current moment, not for the given date. For example, in a
        // UTC+2 zone 16:00Z becomes 18:00Z.
        return new Date(date.getTime() + Calendar.getInstance().getTimeZone().getOffset(new Date().getTime()));
    }

    /**
     * Finds VIP status in two steps. First it scans active subscriptions for the three VIP product
     * ids; if none match, or there are no subscriptions, it reads the "vip" date on the user's
     * Firestore document. A ready client is queried directly; otherwise a new client connects
     * first and queries on OK. Results are handled on the UI thread, and isUserVip is only ever
     * set true.
     */
    private void checkForActivePurchases(){
        // A one-element array lets the lambdas assign it. A match sets it false and breaks out of
        // the loop, while each non-matching purchase sets it true. So after the loop it is true
        // only when the list held no VIP purchase.
        boolean[] checkFirebaseForVip = {false};
        if (getActivity() != null){
            if (billingClient != null && billingClient.isReady()){
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult1, list) -> {
                    if (getActivity() != null){
                        getActivity().runOnUiThread(() -> {
                            // An empty list means no active subscriptions, so only the Firestore
                            // expiry date can grant VIP.
                            if (!list.isEmpty()){
                                for (Purchase purchase: list){
                                    if (purchase.getSkus().contains("vip_week_sub") ||
                                            purchase.getSkus().contains("vip_month_sub") ||
                                            purchase.getSkus().contains("vip_year_sub")){
                                        isUserVip = true;
                                        if (recyclerViewAdapter != null){
                                            recyclerViewAdapter.notifyDataSetChanged();
                                        }
                                        checkFirebaseForVip[0] = false;
                                        break;
                                    } else {
                                        checkFirebaseForVip[0] = true;
                                    }
                                }
                                if (checkFirebaseForVip[0]){
                                    checkFirebaseForVip[0] = false;
                                    FirebaseFirestore.getInstance().collection("users").document(userId).get()
                                            .addOnSuccessListener(snapshot -> {
                                                // Formatting and parsing in the local zone stores
                                                // the expiry in the static MainActivity.vipExpDate
                                                // at second precision. For example, an instant with
                                                // 13:45:10.500 local time becomes 13:45:10.000. VIP
                                                // applies only while that time is still in the
                                                // future.
                                                if (snapshot.getDate("vip") != null){
                                                    TimeZone timeZone = Calendar.getInstance().getTimeZone();
                                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                    simpleDateFormat.setTimeZone(timeZone);
                                                    Date newDate = snapshot.getDate("vip");
                                                    // The format pattern has no milliseconds, so the
                                                    // parsed value drops them.
                                                    String strVipEndTime = newDate != null ? simpleDateFormat.format(newDate) : "";
                                                    try {
                                                        MainActivity.vipExpDate = simpleDateFormat.parse(strVipEndTime);
                                                    } catch (ParseException e) {
                                                        Log.i("GET_VIP_STATUS", e.toString());

                                                    }
                                                    if (MainActivity.vipExpDate != null && MainActivity.vipExpDate.after(Calendar.getInstance().getTime())){
                                                        isUserVip = true;
                                                        if (recyclerViewAdapter != null){
                                                            recyclerViewAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                }

                                            });
                                }

                            } else {
                                // Same Firestore expiry check as above, used when the subscription
                                // list is empty.
                                FirebaseFirestore.getInstance().collection("users").document(userId).get()
                                        .addOnSuccessListener(snapshot -> {
                                            if (snapshot.getDate("vip") != null){
                                                TimeZone timeZone = Calendar.getInstance().getTimeZone();
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                simpleDateFormat.setTimeZone(timeZone);
                                                Date newDate = snapshot.getDate("vip");
                                                String strVipEndTime = newDate != null ? simpleDateFormat.format(newDate) : "";
                                                try {
                                                    MainActivity.vipExpDate = simpleDateFormat.parse(strVipEndTime);
                                                } catch (ParseException e) {
                                                    Log.i("GET_VIP_STATUS", e.toString());

                                                }
                                                if (MainActivity.vipExpDate != null && MainActivity.vipExpDate.after(Calendar.getInstance().getTime())){
                                                    isUserVip = true;
                                                    if (recyclerViewAdapter != null){
                                                        recyclerViewAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }

                                        });
                            }
                        });
                    }
                });
            } else {
                // Replaces the unready client with a new one that has the same settings, then
                // connects it. The query runs only after setup succeeds.
                billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        // A response code other than OK ends the check silently, so isUserVip
                        // keeps its current value.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult1, list) -> {
                                if (getActivity() != null){
                                    getActivity().runOnUiThread(() -> {
                                        if (!list.isEmpty()){
                                            for (Purchase purchase: list){
                                                if (purchase.getSkus().contains("vip_week_sub") ||
                                                        purchase.getSkus().contains("vip_month_sub") ||
                                                        purchase.getSkus().contains("vip_year_sub")){
                                                    isUserVip = true;
                                                    if (recyclerViewAdapter != null){
                                                        recyclerViewAdapter.notifyDataSetChanged();
                                                    }
                                                    checkFirebaseForVip[0] = false;
                                                    break;
                                                } else {
                                                    checkFirebaseForVip[0] = true;
                                                }
                                            }
                                            if (checkFirebaseForVip[0]){
                                                checkFirebaseForVip[0] = false;
                                                // Fallback when the user has subscriptions but none
                                                // are VIP subscriptions. It matches the fallback on
                                                // the ready-client path.
                                                FirebaseFirestore.getInstance().collection("users").document(userId).get()
                                                        .addOnSuccessListener(snapshot -> {
                                                            if (snapshot.getDate("vip") != null){
                                                                TimeZone timeZone = Calendar.getInstance().getTimeZone();
                                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                                simpleDateFormat.setTimeZone(timeZone);
                                                                Date newDate = snapshot.getDate("vip");
                                                                String strVipEndTime = newDate != null ? simpleDateFormat.format(newDate) : "";
                                                                try {
                                                                    MainActivity.vipExpDate = simpleDateFormat.parse(strVipEndTime);
                                                                } catch (ParseException e) {
                                                                    Log.i("GET_VIP_STATUS", e.toString());

                                                                }
                                                                if (MainActivity.vipExpDate != null && MainActivity.vipExpDate.after(Calendar.getInstance().getTime())){
                                                                    isUserVip = true;
                                                                    if (recyclerViewAdapter != null){
                                                                        recyclerViewAdapter.notifyDataSetChanged();
                                                                    }
                                                                }
                                                            }

                                                        });
                                            }

                                        } else {
                                            // Fallback for an empty subscription list on the newly
                                            // connected client.
                                            FirebaseFirestore.getInstance().collection("users").document(userId).get()
                                                    .addOnSuccessListener(snapshot -> {
                                                        if (snapshot.getDate("vip") != null){
                                                            TimeZone timeZone = Calendar.getInstance().getTimeZone();
                                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                                                            simpleDateFormat.setTimeZone(timeZone);
                                                            Date newDate = snapshot.getDate("vip");
                                                            String strVipEndTime = newDate != null ? simpleDateFormat.format(newDate) : "";
                                                            try {
                                                                MainActivity.vipExpDate = simpleDateFormat.parse(strVipEndTime);
                                                            } catch (ParseException e) {
                                                                Log.i("GET_VIP_STATUS", e.toString());

                                                            }
                                                            if (MainActivity.vipExpDate != null && MainActivity.vipExpDate.after(Calendar.getInstance().getTime())){
                                                                isUserVip = true;
                                                                if (recyclerViewAdapter != null){
                                                                    recyclerViewAdapter.notifyDataSetChanged();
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
                        // A disconnect only logs. On the next onStart, isReady() is false, so the
                        // client is rebuilt and connected again.
                        Log.d("BILLING", "BILLING_ERROR");
                    }
                });
            }
        }
    }

    /**
     * When the menu becomes visible right after a VIP purchase, every row is rebound. The first
     * bind then consumes Variables.justBoughtVip and unlocks all tips.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && recyclerViewAdapter != null){
            if (Variables.justBoughtVip){
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop() {
        // Stopping the listener pairs with startListening in onStart, so no snapshots arrive while
        // the fragment is stopped.
        super.onStop();
        if (recyclerViewAdapter != null){
            recyclerViewAdapter.stopListening();
        }
        // Hiding the empty message lets onDataChanged show it again with its fade-in after the
        // next onStart.
        if (noTipsMsg != null && noTipsMsg.getVisibility() == View.VISIBLE) {
            noTipsMsg.setVisibility(View.GONE);
        }
    }
}
