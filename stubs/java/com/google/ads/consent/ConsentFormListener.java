package com.google.ads.consent;

/**
 * Stand-in for the Google consent SDK's form listener: no-op callbacks for the app to override.
 * Here the form only ever reports onConsentFormError.
 */
public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
