package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK's reward. No rewarded ad ever loads here, so none is made.
 */
public interface RewardItem {

    int getAmount();

    String getType();
}
