package com.google.ads.consent;

/**
 * Stand-in for the Google consent SDK's status listener. ConsentInformation here always answers
 * onConsentInfoUpdated(UNKNOWN).
 */
public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
