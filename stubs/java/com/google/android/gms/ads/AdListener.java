package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's banner listener: no-op callbacks for the app to
 * override. Here AdView only ever calls onAdFailedToLoad.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
