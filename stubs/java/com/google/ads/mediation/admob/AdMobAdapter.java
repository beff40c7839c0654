package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter. The app only names it as the key of its
 * network extras bundle (AdMobAdapter.class); there is no ad network here, so it does nothing.
 */
public class AdMobAdapter {
}
