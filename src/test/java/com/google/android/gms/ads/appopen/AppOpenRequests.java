package com.google.android.gms.ads.appopen;

import android.content.Context;

/** Test-side reader of the app open ad loads the ads stand-in records. */
public final class AppOpenRequests {

    private AppOpenRequests() {
    }

    /** How many loads were asked for with the given Context. */
    public static int madeWith(Context context) {
        synchronized (AppOpenAd.requests) {
            int n = 0;
            for (Context c : AppOpenAd.requests) {
                if (c == context) n++;
            }
            return n;
        }
    }
}
