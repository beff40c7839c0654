package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request. There is no ad service here: a request
 * carries nothing, and every load made with it fails (see AdView and the full-screen ad classes).
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /** The extras (e.g. "npa" for non-personalised ads) would go to the ad network; there is none. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
