package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's load error. Every ad load here ends with one, since
 * there is no ad service to fill a request.
 */
public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
