/*
 * Holds app-wide static boolean flags, package-visible and false until set.
 */
package com.jalsario.betSaveSuite;

public class Variables {

    static boolean isNetworkConnected, hasFreeTipNotification,
            hasLiveTipNotification, hasVipTipNotification, offerShown, comingFromOffer, justBoughtVip;

}
