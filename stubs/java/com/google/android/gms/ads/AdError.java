package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's error: holds the message of a failed ad load or show.
 */
public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
