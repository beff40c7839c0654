package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google consent SDK's consent information. There is no consent service here, so
 * the status is never learnt: every update request posts onConsentInfoUpdated(UNKNOWN) to the main
 * looper.
 */
public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN));
    }
}
