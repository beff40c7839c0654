package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK's app open ad. There is no ad service here: load posts
 * onAdFailedToLoad to the callback on the main looper and never hands out an ad, so the instance
 * members are never reached. The Context of each load request is recorded in requests (a check in
 * this package can read it).
 */
public abstract class AppOpenAd {

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    static final List<Context> requests = Collections.synchronizedList(new ArrayList<>());

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        requests.add(context);
        new Handler(Looper.getMainLooper()).postDelayed(() ->
                loadCallback.onAdFailedToLoad(new LoadAdError("No ad: there is no ad service here")), AdView.LOAD_MILLIS);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);

    /** No-op callbacks for the app to override; here only onAdFailedToLoad is ever called. */
    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
