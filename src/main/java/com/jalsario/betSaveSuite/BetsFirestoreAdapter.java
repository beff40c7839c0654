/*
 * Binds Firestore bet documents to list rows: it loads each bet's photo thumbnail with Glide,
 * splits the bet summary across two text views and shows a won, lost or even icon. Tapping the
 * thumbnail expands the row to show the full photo, or opens the bet details screen when the bet
 * has no photo; tapping the row also opens the details. With ads enabled, some of these openings
 * go through an interstitial first, and the ad callbacks open the details once the ad is closed.
 * MainActivity reports photo uploads through isUploading, and rows of bets still uploading keep a
 * spinner and stay disabled. Each data change reports the item count to MainActivity and tells the
 * listener that loading is done.
 */
package com.jalsario.betSaveSuite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BetsFirestoreAdapter extends FirestoreRecyclerAdapter<Bet, BetsViewHolder> implements MainActivity.uploading {

    /**
     * This must be the MainActivity instance, because betInfo and the ad show cast it to
     * MainActivity or Activity.
     */
    private final Context context;
    /**
     * Collapsed row height saved when a photo is expanded; it is zero until the first expansion
     * and is shared by all rows.
     */
    private int itemViewHeight = 0;
    private boolean isUploading = false;
    /**
     * IDs of bets whose photo upload is in progress. isUploading is true while any remain.
     */
    private final ArrayList<String> uploadingBetID = new ArrayList<>();
    private final updateBetsProgressBar progressBarListener;
    private final boolean displayAds;
    private InterstitialAd mInterstitialAd;
    /**
     * Countdown of detail openings between interstitials; the click handlers below trace its
     * cycle.
     */
    private int clickCounterBetInfo = 4;
    /**
     * Bet whose details open once the interstitial closes or fails to show.
     */
    private Bet infoBet;


    /**
     * progressBarListener must be non-null, since onDataChanged calls it on every change.
     */
    BetsFirestoreAdapter(Context context, @NonNull FirestoreRecyclerOptions<Bet> options, boolean displayAds, updateBetsProgressBar progressBarListener) {
        super(options);
        this.context = context;
        this.displayAds = displayAds;
        this.progressBarListener = progressBarListener;
    }

    @Override
    protected void onBindViewHolder(@NonNull BetsViewHolder betsViewHolder, int position, @NonNull Bet bet) {
        // Each bind replays the slide-in animation on the row.
        betsViewHolder.itemView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_left));
        String photo = bet.getPhoto();

        //Reset views
        betsViewHolder.betPhoto.setEnabled(true);
        // Holders are recycled, so each bind first returns the views to the collapsed, idle state
        // before applying this bet's data.
        betsViewHolder.betPhoto.setImageDrawable(null);
        betsViewHolder.expandedBetPhoto.setImageDrawable(null);
        betsViewHolder.frameBetThumb.setVisibility(View.VISIBLE);
        betsViewHolder.linearBetPhoto.setVisibility(View.GONE);
        betsViewHolder.progressBarPhoto.setVisibility(View.GONE);
        // Once any row has been expanded, each bound row is forced to the saved collapsed height
        // with 15-pixel side margins, so a recycled row that held an expanded photo does not keep
        // the taller size.
        if (itemViewHeight > 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    itemViewHeight);
            layoutParams.setMarginStart(15);
            layoutParams.setMarginEnd(15);
            betsViewHolder.itemView.setLayoutParams(layoutParams);
        }


        // The loop stops at a matching entry, so a row whose photo is uploading stays marked.
        for (int i = 0; i < uploadingBetID.size(); i++) {
            // Ids are compared as text because uploads are tracked by String ids.
            if (isUploading && uploadingBetID.get(i).equalsIgnoreCase(String.valueOf(bet.getId()))){
                betsViewHolder.progressBarPhoto.setVisibility(View.VISIBLE);
                betsViewHolder.itemView.setEnabled(false);
                betsViewHolder.betPhoto.setEnabled(false);
                break;

            }
             else {
                betsViewHolder.progressBarPhoto.setVisibility(View.GONE);
                betsViewHolder.itemView.setEnabled(true);
                betsViewHolder.betPhoto.setEnabled(true);
            }

        }

        //Setting photo if any
        if (photo != null && !photo.isEmpty()) {
            // The spinner shows until Glide reports success or failure.
            betsViewHolder.progressBarPhoto.setVisibility(View.VISIBLE);

            GlideApp.with(context)
                    .load(photo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_photo_black_24dp)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // While this bet's upload is still running, the spinner and disabled
                            // state stay in place even though loading finished.
                            if (!isBetUploading(bet)) {
                                betsViewHolder.progressBarPhoto.setVisibility(View.GONE);
                                betsViewHolder.itemView.setEnabled(true);
                                betsViewHolder.betPhoto.setEnabled(true);
                            }
                            // Returning false lets Glide still set the resource or error drawable
                            // on the view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (!isBetUploading(bet)) {
                                betsViewHolder.progressBarPhoto.setVisibility(View.GONE);
                                betsViewHolder.itemView.setEnabled(true);
                                betsViewHolder.betPhoto.setEnabled(true);
                            }
                            return false;
                        }
                    })
                    .fitCenter()
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .into(betsViewHolder.betPhoto);

        } else {
            // Cancels any load left over from this holder's previous bet, so it cannot later
            // replace the placeholder.
            GlideApp.with(context).clear(betsViewHolder.betPhoto);
            betsViewHolder.betPhoto.setImageResource(R.drawable.ic_photo_black_24dp);

        }

        //Setting displayed bet info
        betsViewHolder.betMain.setText(StringUtils.substringBefore(bet.getInfo(context), "\u2022"));
        // getInfo is built twice; the part after the bullet holds selections, live state and
        // signed result, and the app-wide currency is appended to it.
        betsViewHolder.betInfo.setText(StringUtils.substringAfter(bet.getInfo(context), "\u2022") + MainActivity.currency);

        //Setting status icon
        try {
            // Non-numeric amount or winnings clear the icon.
            if (bet.getWin_loss() < 0) {
                betsViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_cancel_32);
            } else if (bet.getWin_loss() > 0) {
                betsViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_check_circle_32);
            } else if (bet.getWin_loss() == 0) {
                betsViewHolder.imgStatus.setImageResource(R.drawable.ic_baseline_remove_circle_32);
            }
        } catch (NumberFormatException e) {
            betsViewHolder.imgStatus.setImageDrawable(null);
            Log.i("LOAD_BET_ITEMS", e.toString());
        }

        // When the thumbnail starts sliding down, the info column slides leftwards using the
        // thumbnail and status icon positions.
        Animation slideDownAnim = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                betsViewHolder.slideFromRightToLeft(betsViewHolder.itemView, betsViewHolder.linearBetInfo, betsViewHolder.frameBetThumb.getX(), betsViewHolder.imgStatus.getX());
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                //Not implemented
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                //Not implemented
            }

        });

        betsViewHolder.betPhoto.setOnClickListener((View v) ->{

                    if (betsViewHolder.linearBetPhoto.getVisibility() == View.GONE) {
                        // The height is captured before the row grows, so collapsing and later
                        // binds can return rows to it.
                        itemViewHeight = betsViewHolder.itemView.getHeight();

                        if(photo != null && !photo.isEmpty()) {
                            betsViewHolder.frameBetThumb.setVisibility(View.GONE);
                            betsViewHolder.frameBetThumb.startAnimation(slideDownAnim);
                            betsViewHolder.progressBarExpPhoto.setVisibility(View.VISIBLE);
                            // The row grows from its current height by the expanded photo
                            // dimension.
                            betsViewHolder.slideView(betsViewHolder.itemView, betsViewHolder.itemView.getHeight(),
                                    (int) (betsViewHolder.itemView.getHeight() + context.getResources().getDimension(R.dimen.expanded_bet_photo_height)));


                            GlideApp.with(context)
                                    .load(photo)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .listener(new RequestListener<Drawable>() {

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            betsViewHolder.progressBarExpPhoto.setVisibility(View.GONE);
                                            Toast.makeText(context, R.string.error_loading_photo, Toast.LENGTH_SHORT).show();
                                            // On failure the row shrinks back to the saved height
                                            // and the info column slides back.
                                            betsViewHolder.slideView(betsViewHolder.itemView,
                                                    betsViewHolder.itemView.getHeight(),
                                                    itemViewHeight);
                                            betsViewHolder.slideFromLeftToRight(betsViewHolder.itemView,
                                                    betsViewHolder.linearBetInfo,
                                                    betsViewHolder.frameBetThumb.getX(),
                                                    betsViewHolder.imgStatus.getX());
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            betsViewHolder.progressBarExpPhoto.setVisibility(View.GONE);
                                            return false;
                                        }
                                    })
                                    .fitCenter()
                                    .transition(DrawableTransitionOptions.withCrossFade(500))
                                    .into(betsViewHolder.expandedBetPhoto);

                        }else {
                            // With no photo there is nothing to expand, so the tap opens the bet
                            // details instead, as a row tap would.
                            GlideApp.with(context).clear(betsViewHolder.expandedBetPhoto);
                            betsViewHolder.linearBetPhoto.setVisibility(View.GONE);
                            if (displayAds) {
                                // The counter starts at 4 and only counts down to 0. With an ad
                                // loaded, the first opening shows one, because 4 becomes 3, which
                                // is >= 3. The show callback resets the counter to 3, so the next
                                // two openings (at 2 and 1) go straight to details, and the one
                                // reaching 0 shows an ad again, giving one ad per three openings.
                                // If no ad is loaded at 0, the counter stays at 0, and the next
                                // opening with a loaded ad shows it.
                                if(clickCounterBetInfo > 0){
                                    clickCounterBetInfo--;
                                }
                                if (mInterstitialAd != null && (clickCounterBetInfo <= 0 || clickCounterBetInfo >= 3)) {
                                    infoBet = bet;
                                    // infoBet is stored before showing so that the dismiss or
                                    // failure callback opens the details for this bet.
                                    mInterstitialAd.show((Activity) context);
                                } else {
                                    betInfo(bet);
                                    Log.d("TAG", "Interstitial not loaded");
                                }

                            } else betInfo(bet);


                        }
                    }
                });




        // A row tap collapses an expanded photo; otherwise it opens the details through the same
        // ad counter as a thumbnail tap without a photo.
        betsViewHolder.itemView.setOnClickListener((View v) ->{
            if(betsViewHolder.linearBetPhoto.getVisibility() == View.VISIBLE){
                betsViewHolder.slideView(betsViewHolder.itemView,
                        betsViewHolder.itemView.getHeight(),
                        itemViewHeight);
                betsViewHolder.slideFromLeftToRight(betsViewHolder.itemView,
                        betsViewHolder.linearBetInfo,
                        betsViewHolder.frameBetThumb.getX(),
                        betsViewHolder.imgStatus.getX());

            }
            else{
                if (displayAds) {
                    if(clickCounterBetInfo > 0){
                        clickCounterBetInfo--;
                    }
                    if (mInterstitialAd != null && (clickCounterBetInfo <= 0 || clickCounterBetInfo >= 3)) {
                        infoBet = bet;
                        mInterstitialAd.show((Activity) context);
                    } else {
                        betInfo(bet);
                        Log.d("TAG", "Interstitial not loaded");
                    }

                } else betInfo(bet);
            }

                });


    }

    /**
     * Opens the bet details screen, passing the bet's fields as intent extras.
     */
    private void betInfo(Bet bet){
        Intent intent = new Intent(context, ActivityBetInfo.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SENDER", "BetsFragment");
        intent.putExtra("AMOUNT", bet.getAmount());
        intent.putExtra("WINNINGS", bet.getWinnings());
        intent.putExtra("SELECTIONS", bet.getSelections());

        // A missing provider is sent as "-" and missing odds as "1.00", the same default getOdds
        // uses.
        if(bet.getOdds() != null && !bet.getOdds().isEmpty()) intent.putExtra("ODDS", bet.getOdds());
        else intent.putExtra("ODDS", "1.00");

        intent.putExtra("LIVE", bet.getLive());

        if(bet.getProvider() != null && !bet.getProvider().isEmpty()) intent.putExtra("PROVIDER", bet.getProvider());
        else intent.putExtra("PROVIDER", "-");

        intent.putExtra("ID", String.valueOf(bet.getId()));
        intent.putExtra("DATE", bet.getDate());
        intent.putExtra("PHOTO", bet.getPhoto());
        intent.putExtra("PERIOD", bet.getBetting_period());

        if(displayAds) intent.putExtra("DISPLAY_ADS", true);
        else intent.putExtra("DISPLAY_ADS", false);

        // The bets list is taken as the first child fragment of the fragment tagged MAIN_FRAGMENT;
        // get(0) throws if that fragment has no children.
        BetsMainFragment betsMainFragment = (BetsMainFragment) ((MainActivity) context).getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        BetsFragment betsFragment = null;
        if (betsMainFragment != null) {

            betsFragment = (BetsFragment) betsMainFragment.getChildFragmentManager().getFragments().get(0);
        }

        if (betsFragment != null) {
            final BetsFragment finalBetsFragment = betsFragment;
            // The photo preview and the filter sheet are hidden 300 ms later on the current
            // thread's looper, after the details activity has been started below.
            new Handler().postDelayed(finalBetsFragment::hideBetPhoto, 300);
        }
        new Handler().postDelayed(((MainActivity) context)::hideBottomSheetFilters, 300);

        ((MainActivity) context).startActivityBetInfo(intent);
        ((MainActivity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out_anim);

    }

    private void setBetsCount(long count) {
        // This is an exact class match, so a subclass of MainActivity or any other context gets no
        // count.
        if (context.getClass().equals(MainActivity.class)) {
            ((MainActivity) context).getBetsCount(count);
        }
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // Every snapshot change, including an empty result, marks loading as done.
        progressBarListener.updateProgressBar(true);
        Log.i("FIREBASE_BETS_COUNT", String.valueOf(getItemCount()));
        setBetsCount(getItemCount());

    }

    public interface updateBetsProgressBar{

        /**
         * onDataChanged passes true once a snapshot has arrived.
         */
        void updateProgressBar(boolean done);

    }

    @Override
    public void isUploading(boolean uploading, String id) {
        // Removing an id that is not tracked does nothing, and adding one twice keeps a single
        // entry.
        if (!uploading) uploadingBetID.remove(id);
        else if (!uploadingBetID.contains(id)) uploadingBetID.add(id);
        isUploading = !uploadingBetID.isEmpty();

    }

    private boolean isBetUploading(Bet bet) {
        return uploadingBetID.contains(String.valueOf(bet.getId()));
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }



    /**
     * Requests an interstitial only when ads are enabled; the loaded ad's callbacks reset the
     * counter, request the next ad and open the pending details.
     */
    private void loadInterstitialAd() {
        if (displayAds) {
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);

            // Request an ad
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            InterstitialAd.load(context, context.getString(R.string.interstitial_ads_id), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Log.i("ContentValues", "onAdLoaded");
                    mInterstitialAd = interstitialAd;
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d("TAG", "The ad was dismissed.");
                            // After dismissal the counter restarts at 3, and a fresh ad is
                            // requested because mInterstitialAd was cleared when this one was
                            // shown.
                            clickCounterBetInfo = 3;
                            loadInterstitialAd();
                            betInfo(infoBet);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d("TAG", "The ad failed to show.");
                            loadInterstitialAd();
                            betInfo(infoBet);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("TAG", "The ad was shown.");
                            clickCounterBetInfo = 3;
                            // Cleared so that clicks during and after the show take the details
                            // path until the next ad loads.
                            mInterstitialAd = null;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i("ContentValues", loadAdError.getMessage());
                    mInterstitialAd = null;
                    // A failed load requests another right away.
                    loadInterstitialAd();
                }
            });
        }
    }

    @NonNull
    @Override
    public BetsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
                // Each new holder triggers an ad request, and a later successful load replaces
                // mInterstitialAd.
                loadInterstitialAd();
        return new BetsViewHolder(LayoutInflater.from(context).inflate(R.layout.bet_item_list, parent, false), context);
            }
        }
