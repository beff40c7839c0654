package com.google.ads.consent;

/**
 * Stand-in for the Google consent SDK's status. Here the status is always UNKNOWN (see
 * ConsentInformation); the app stores toString(), which is the constant's name.
 */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
