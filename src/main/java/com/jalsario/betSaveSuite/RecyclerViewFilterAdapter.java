/*
 * Binds a list of bets into rows that show a title, a detail line, a win/loss status icon and an
 * optional photo thumbnail, and opens a bet details screen when a row is tapped. onBindViewHolder
 * looks up each row's bet by id in BetsFragment's full list, loads its photo with Glide, and sets
 * up two click paths: tapping the thumbnail expands the row to show the full photo, and tapping
 * the row either collapses it or opens details. When ads are on, some taps reach the details
 * screen through an interstitial, with clickCounterBetInfo and infoBet carrying state from the
 * click into the ad callbacks. MainActivity reports uploads through isUploading, and on their next
 * bind matching rows show a spinner and are disabled.
 */
package com.jalsario.betSaveSuite;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RecyclerViewFilterAdapter extends RecyclerView.Adapter<RecyclerViewFilterAdapter.ViewHolder> implements MainActivity.uploading {

    /**
     * Loaded interstitial waiting to be shown; null until a load succeeds, and set back to null
     * once an ad has been shown or a load fails.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Collapsed row height, recorded when a thumbnail is tapped and 0 until then. It is the target
     * height when a row collapses, and every later bind also applies it, so a recycled view does
     * not keep an expanded height.
     */
    private int itemViewHeight = 0;
    private final Context context;
    private final List<Bet> list;
    private boolean isUploading = false;
    /**
     * Ids reported through isUploading; each bound bet's id is compared against them as a string,
     * ignoring case.
     */
    private final ArrayList<String> uploadingBetID = new ArrayList<>();
    /**
     * Starts at 4 and drops by one on each tap that leads to details while ads are on; the check
     * in the click listeners decides from it when an ad is tried.
     */
    private int clickCounterBetInfo = 4;
    /**
     * Bet whose details open after the interstitial is dismissed or fails to show; it is set just
     * before show() because the ad callbacks receive no bet.
     */
    private Bet infoBet;
    /**
     * When false, no ad is requested or shown, and every tap opens details directly.
     */
    private final Boolean displayAds;

    RecyclerViewFilterAdapter(Context context, List<Bet> list, Boolean displayAds) {
        this.context = context;
        this.list = list;
        this.displayAds = displayAds;
    }

    @NonNull
    @Override
    public RecyclerViewFilterAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each new holder also starts an interstitial load, so loads follow view creation rather
        // than taps; a later successful load replaces mInterstitialAd.
        View view = LayoutInflater.from(context).inflate(R.layout.bet_item_list, parent, false);
        loadInterstitialAd();
        return new RecyclerViewFilterAdapter.ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewFilterAdapter.ViewHolder holder, final int position) {

        // Every bind restarts the slide-in, so rows animate again when they scroll back into view.
        holder.itemView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_right));
        // The app-wide currency is stamped onto the bet before getInfo is read, so the text below
        // uses it.
        list.get(position).setCurrency(MainActivity.currency);

        // getInfo is split at the first "•": the part before it becomes the title and the rest
        // becomes the detail line. With no "•", the title gets the whole text and the detail line
        // is empty.
        String bet = StringUtils.substringBefore(list.get(position).getInfo(context), "•");
        final String info = StringUtils.substringAfter(list.get(position).getInfo(context), "•");
        final String id = String.valueOf(list.get(position).getId());

        // A recycled holder may still show another bet's expanded photo or spinner, so each view
        // is put back to the collapsed state before binding.
        holder.frameBetThumb.setVisibility(View.VISIBLE);
        holder.betPhoto.setImageDrawable(null);
        holder.expandedBetPhoto.setImageDrawable(null);
        holder.linearBetPhoto.setVisibility(View.GONE);
        holder.progressBarPhoto.setVisibility(View.GONE);
        // New LayoutParams replace the inflated ones, so the margins are set again here, in
        // pixels.
        if(itemViewHeight != 0){
            LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemViewHeight);
            params.setMarginStart(15); params.setMarginEnd(15);
            holder.itemView.setLayoutParams(params);
        }
        holder.bet.setText(bet);

        holder.info.setText(info);

        Bet currentBet = null;

        // Status and photo come from the bet with the same id in BetsFragment's full list, not
        // from list itself; ids are compared as strings. If nothing matches, currentBet stays
        // null.
        for (int i = 0; i < BetsFragment.getAllBets().size(); i++) {
            if (id.equals(String.valueOf(BetsFragment.getAllBets().get(i).getId()))) {currentBet = BetsFragment.getAllBets().get(i);break;}}

        try {
            // The sign of getWin_loss picks the icon: negative shows the cancel icon, positive the
            // check icon, zero the remove icon. With no matching bet the icon is left as it was.
            if (currentBet != null && currentBet.getWin_loss() < 0) {holder.imgStatus.setImageResource(R.drawable.ic_baseline_cancel_32);}
            else if (currentBet != null && currentBet.getWin_loss() > 0) {holder.imgStatus.setImageResource(R.drawable.ic_baseline_check_circle_32);}
            else if (currentBet != null && currentBet.getWin_loss() == 0) {holder.imgStatus.setImageResource(R.drawable.ic_baseline_remove_circle_32);}
        }catch (java.lang.NullPointerException e){
            Log.i("LOAD_BET_ITEMS", e.toString());
        }

        // With no reported uploads the loop does not run, and the row keeps the enabled,
        // spinner-hidden state set above. Otherwise, while isUploading is true, the first matching
        // id shows the spinner and disables the row and thumbnail; each non-matching id checked
        // before it re-enables them.
        for (int i = 0; i < uploadingBetID.size(); i++) {
            if (isUploading && uploadingBetID.get(i).equalsIgnoreCase(String.valueOf(currentBet.getId()))) {
                holder.progressBarPhoto.setVisibility(View.VISIBLE);
                holder.itemView.setEnabled(false);
                holder.betPhoto.setEnabled(false);
                break;
            }
            else {
                holder.progressBarPhoto.setVisibility(View.GONE);
                holder.itemView.setEnabled(true);
                holder.betPhoto.setEnabled(true);
            }
        }

        final String photoUrlReference = currentBet.getPhoto();
        // A non-empty URL shows the spinner while Glide loads. Both listener callbacks hide it and
        // re-enable the row, and they return false so Glide still sets the image or placeholder
        // itself.
        if(photoUrlReference != null && !photoUrlReference.isEmpty()) {
            holder.progressBarPhoto.setVisibility(View.VISIBLE);
            GlideApp.with(context)
                    .load(photoUrlReference)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_photo_black_24dp)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBarPhoto.setVisibility(View.GONE);
                            holder.itemView.setEnabled(true);
                            holder.betPhoto.setEnabled(true);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBarPhoto.setVisibility(View.GONE);
                            holder.itemView.setEnabled(true);
                            holder.betPhoto.setEnabled(true);
                            return false;
                        }
                    })
                    .fitCenter()
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .into(holder.betPhoto);
        }
        else{
            // Clearing cancels any load still pending for this recycled view, so a late result
            // cannot overwrite the placeholder.
            GlideApp.with(context).clear(holder.betPhoto);
            holder.betPhoto.setImageResource(R.drawable.ic_photo_black_24dp);
        }

        // When the thumbnail's slide-down starts, it also starts the detail block's slide from
        // right to left into the space the thumbnail leaves.
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation arg0) {
                holder.slideFromRightToLeft(holder.itemView, holder.linearBetInfo, holder.frameBetThumb.getX(), holder.imgStatus.getX());
            }

            @Override public void onAnimationRepeat(Animation arg0) {}

            @Override public void onAnimationEnd(Animation arg0) {}
        });

        final Bet finalCurrentBet = currentBet;
        // A thumbnail tap acts only while the row is collapsed. With a photo, it records the row
        // height, hides the thumbnail, grows the row and loads the full photo into the expanded
        // view. Without a photo, it acts like a row tap and goes to details.
        holder.betPhoto.setOnClickListener(v -> {
            if(holder.linearBetPhoto.getVisibility() == View.GONE) {
                itemViewHeight = holder.itemView.getHeight();
                if (photoUrlReference != null && !photoUrlReference.isEmpty()) {
                    holder.frameBetThumb.setVisibility(View.GONE);
                    holder.frameBetThumb.startAnimation(animation);
                    holder.progressBarExpPhoto.setVisibility(View.VISIBLE);
                    // Example: a 200 px row with a 600 px dimension animates from 200 to 800, and
                    // slideView makes linearBetPhoto visible as the growth starts.
                    holder.slideView(holder.itemView, holder.itemView.getHeight(), (int)(holder.itemView.getHeight() + context.getResources().getDimension(R.dimen.expanded_bet_photo_height)));
                    GlideApp.with(context)
                            .load(photoUrlReference)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // On failure the row shrinks back to the recorded height,
                                    // which hides the panel in slideView, and the details slide
                                    // back while the thumbnail returns.
                                    holder.progressBarExpPhoto.setVisibility(View.GONE);
                                    Toast.makeText(context, R.string.error_loading_photo, Toast.LENGTH_SHORT).show();
                                    holder.slideView(holder.itemView, holder.itemView.getHeight(), itemViewHeight);
                                    holder.slideFromLeftToRight(holder.itemView, holder.linearBetInfo, holder.frameBetThumb.getX(), holder.imgStatus.getX());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    holder.progressBarExpPhoto.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .fitCenter()
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .into(holder.expandedBetPhoto);

                } else {
                    GlideApp.with(context).clear(holder.expandedBetPhoto);
                    holder.linearBetPhoto.setVisibility(View.GONE);
                    // Show the interstitial only when the click counter has run out or was just reset
                    if(displayAds) {if (clickCounterBetInfo > 0) clickCounterBetInfo--;
                        // Example from the start value 4: the first tap gives 3, which tries an
                        // ad. A shown ad sets the counter back to 3, so the next taps give 2 and 1
                        // with no ad, and 0 tries one again. If no ad is loaded at 0, the counter
                        // stays at 0 and every later tap tries again.
                        if (clickCounterBetInfo <= 0 || clickCounterBetInfo >= 3) {
                            if (mInterstitialAd != null) {
                                infoBet = finalCurrentBet;
                                mInterstitialAd.show((Activity) context);
                            }
                            else {
                                betInfo(finalCurrentBet);
                                Log.d("TAG", "Interstitial not loaded");
                            }
                        }
                        else {
                            betInfo(finalCurrentBet);
                            Log.d("TAG", "Interstitial not loaded");
                        }
                    }
                    else{betInfo(finalCurrentBet);}
                }
            }
        });

        // A row tap collapses an expanded row back to itemViewHeight; otherwise it opens details
        // through the same ad countdown as the thumbnail path.
        holder.itemView.setOnClickListener(v -> {
            if(holder.linearBetPhoto.getVisibility() == View.VISIBLE){
                holder.slideView(holder.itemView, holder.itemView.getHeight(), itemViewHeight);
                holder.slideFromLeftToRight(holder.itemView, holder.linearBetInfo, holder.frameBetThumb.getX(), holder.imgStatus.getX());
            }
            else {
                if (displayAds) {if (clickCounterBetInfo > 0) clickCounterBetInfo--;
                    if (clickCounterBetInfo <= 0 || clickCounterBetInfo >= 3) {
                        if (mInterstitialAd != null) {
                            infoBet = finalCurrentBet;
                            mInterstitialAd.show((Activity) context);
                        } else {
                            betInfo(finalCurrentBet);
                            Log.d("TAG", "Interstitial not loaded");
                        }
                    } else {
                        betInfo(finalCurrentBet);
                        Log.d("TAG", "Interstitial not loaded");
                    }
                } else {betInfo(finalCurrentBet);}
            }
        });
    }

    /**
     * Requests an interstitial only when ads are on, passing the "rdp" extra set to 1 to the AdMob
     * adapter. A failed load calls this method again straight away.
     */
    private void loadInterstitialAd() {if (displayAds) {Bundle extras = new Bundle();
        extras.putInt("rdp", 1);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        InterstitialAd.load(context, context.getString(R.string.interstitial_ads_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i("ContentValues", "onAdLoaded");
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("TAG", "The ad was dismissed.");
                        clickCounterBetInfo = 3;
                        loadInterstitialAd();
                        betInfo(infoBet);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // If showing fails, the counter is not reset, so the next tap that reaches
                        // the check tries an ad again.
                        Log.d("TAG", "The ad failed to show.");
                        loadInterstitialAd();
                        betInfo(infoBet);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the reference means this ad is not shown twice; until the
                        // reload succeeds, taps open details directly.
                        Log.d("TAG", "The ad was shown.");
                        clickCounterBetInfo = 3;
                        mInterstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("ContentValues", loadAdError.getMessage());
                mInterstitialAd = null;
                loadInterstitialAd();
            }
        });
    }
    }

    /**
     * Passes the bet's fields to ActivityBetInfo as extras, using "1.00" for missing odds and "-"
     * for a missing provider. context must be the MainActivity, since it is cast to reach its
     * fragment manager and its start method.
     */
    private void betInfo(Bet finalCurrentBet) {
        Intent intent = new Intent(context, ActivityBetInfo.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SENDER", "BetsFragment");
        intent.putExtra("AMOUNT", finalCurrentBet.getAmount());
        intent.putExtra("WINNINGS", finalCurrentBet.getWinnings());
        intent.putExtra("SELECTIONS", finalCurrentBet.getSelections());
        if(finalCurrentBet.getOdds() != null && !finalCurrentBet.getOdds().isEmpty())
        {intent.putExtra("ODDS", finalCurrentBet.getOdds());}
        else {intent.putExtra("ODDS", "1.00");}
        intent.putExtra("LIVE", finalCurrentBet.getLive());
        if(finalCurrentBet.getProvider() != null && !finalCurrentBet.getProvider().isEmpty())
        {intent.putExtra("PROVIDER", finalCurrentBet.getProvider());}
        else {intent.putExtra("PROVIDER", "-");}
        intent.putExtra("ID",String.valueOf(finalCurrentBet.getId()));
        intent.putExtra("DATE", finalCurrentBet.getDate());
        intent.putExtra("PHOTO", finalCurrentBet.getPhoto());
        intent.putExtra("PERIOD", finalCurrentBet.getBetting_period());
        if(displayAds)
        {intent.putExtra("DISPLAY_ADS", true);}
        else {intent.putExtra("DISPLAY_ADS", false);}

        BetsFragment betsFragment = null;
        BetsMainFragment betsMainFragment = (BetsMainFragment) ((MainActivity) context)
                .getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        // The first child of the fragment tagged "MAIN_FRAGMENT" is taken as the BetsFragment. Its
        // photo and the filter sheet are hidden 300 ms later, which is after the new activity has
        // been launched.
        if(betsMainFragment != null) {betsFragment = (BetsFragment) betsMainFragment.getChildFragmentManager().getFragments().get(0);}
        if(betsFragment != null) {
            BetsFragment finalBetsFragment = betsFragment;
            new Handler().postDelayed(finalBetsFragment::hideBetPhoto, 300);
        }
        new Handler().postDelayed(((MainActivity) context)::hideBottomSheetFilters, 300);
        ((MainActivity)context).startActivityBetInfo(intent);
        ((MainActivity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out_anim);
    }

    @Override
    public int getItemCount() {
        // The row count comes from list, while each row's status and photo come from the lookup in
        // BetsFragment's list.
        return list.size();
    }

    @Override
    public void isUploading(boolean bool, String id) {
        // Each call appends id whatever bool is, while isUploading is one flag covering all stored
        // ids; rows change only on their next bind.
        isUploading = bool;
        uploadingBetID.add(id);
    }

    /**
     * Holds the row's views, found once by id, and the animations that move a row between its
     * collapsed and expanded states; context is kept for loading slide_up.
     */
    static
    class ViewHolder extends RecyclerView.ViewHolder {

        Context context;
        TextView bet;
        TextView info;
        CircleImageView imgStatus;
        ImageView betPhoto;
        ImageView expandedBetPhoto;
        LinearLayout linearBetPhoto;
        LinearLayout linearBetInfo;
        FrameLayout frameBetThumb;
        ProgressBar progressBarPhoto;
        ProgressBar progressBarExpPhoto;
        View parentLayout;

        ViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            imgStatus = itemView.findViewById(R.id.image);
            bet = itemView.findViewById(R.id.bet);
            info = itemView.findViewById(R.id.info);
            betPhoto = itemView.findViewById(R.id.imgBetPhoto);
            expandedBetPhoto = itemView.findViewById(R.id.imgExpandedBetPhoto);
            linearBetPhoto = itemView.findViewById(R.id.linearBetPhoto);
            linearBetInfo = itemView.findViewById(R.id.linearBetInfo);
            frameBetThumb = itemView.findViewById(R.id.frameBetThumb);
            progressBarPhoto = itemView.findViewById(R.id.progressBetPhoto);
            progressBarExpPhoto = itemView.findViewById(R.id.progressExpPhoto);
            parentLayout = itemView.findViewById(R.id.parentLayout);
        }

        /**
         * Slides view in from the right to its own place over 500 ms. Before layout (height 0) it
         * starts half the row width away; otherwise it starts at its left edge minus viewY, which
         * callers pass as the status icon's x.
         */
        void slideFromRightToLeft(View itemView, View view, float viewX, float viewY) {
            int width = itemView.getWidth() >> 1;
            TranslateAnimation animation;
            if(view.getHeight() == 0)
            {animation = new TranslateAnimation(width, 0, 0, 0);}
            else
            {animation = new TranslateAnimation((view.getLeft() - viewY), 0, 0, 0);}

            animation.setDuration(500);
            view.startAnimation(animation);
        }

        /**
         * Slides view right by viewX minus viewY (thumbnail x minus status icon x) over 500 ms, or
         * in from half the row width before layout. At the end the thumbnail reappears with
         * slide_up and the detail block is put back at rest.
         */
        void slideFromLeftToRight(View itemView, View view, float viewX, float viewY) {
            int width = itemView.getWidth() >> 1;
            TranslateAnimation animation;
            if(view.getHeight() == 0)
            {animation = new TranslateAnimation(width, 0, 0, 0);}
            else
            {animation = new TranslateAnimation(0, (viewX - viewY), 0, 0);}
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    frameBetThumb.setVisibility(View.VISIBLE);
                    frameBetThumb.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up));
                    // Reset the info block's position with an instant no-op translation
                    TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0, 0);
                    animation1.setDuration(1);
                    linearBetInfo.startAnimation(animation1);
                }

                @Override public void onAnimationRepeat(Animation animation) {}
            });
            animation.setDuration(500);
            view.startAnimation(animation);
        }

        /**
         * Animates the view's layout height from currentHeight to newHeight over 500 ms by writing
         * LayoutParams.height on each frame. The expanded panel becomes visible when growth
         * starts. When shrinking ends, the panel is hidden, its image cleared and the thumbnail
         * re-enabled, so the panel's visibility is the expanded flag the click listeners read.
         */
        void slideView(final View view, final int currentHeight, final int newHeight)
        {
            final ValueAnimator positionAnimator = ValueAnimator.ofInt(currentHeight, newHeight).setDuration(500);
            positionAnimator.addUpdateListener(valueAnimator -> {
                view.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                view.requestLayout();
            });
            positionAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (linearBetPhoto.getVisibility() == View.GONE && currentHeight < newHeight)
                    {
                        betPhoto.setEnabled(false);
                        linearBetPhoto.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(linearBetPhoto.getVisibility() == View.VISIBLE && currentHeight > newHeight)
                    {
                        linearBetPhoto.setVisibility(View.GONE);
                        expandedBetPhoto.setImageDrawable(null);
                        betPhoto.setEnabled(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            final AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.play(positionAnimator);
            set.start();
        }
    }
}
