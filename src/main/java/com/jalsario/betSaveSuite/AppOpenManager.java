package com.jalsario.betSaveSuite;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/** Loads and shows app open ads. */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

  private static final String LOG_TAG = "AppOpenManager";
  private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
  /**
   * These flags are static, so they are shared by every instance.
   */
  private static boolean isLoginActivity = false;
  private AppOpenAd appOpenAd = null;
  private long loadTime = 0;
  private final MyApplication myApplication;
  private static boolean isShowingAd = false;
  private Activity currentActivity;

  public AppOpenManager(MyApplication myApplication) {
    this.myApplication = myApplication;
    // Activity callbacks keep currentActivity pointing at the last started or resumed screen. The
    // process observer drives onStart on each return to the foreground.
    this.myApplication.registerActivityLifecycleCallbacks(this);

    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  /** Shows the ad. */
  public void showAdIfAvailable() {
    // Only show ad if there is not already an app open ad currently showing
    // and an ad is available.

    if(currentActivity instanceof LoginActivity || currentActivity instanceof SignUpActivity)
      isLoginActivity = true;
    else
      isLoginActivity = false;

    // The login and sign-up screens never show the ad.
    if (!isLoginActivity && !isShowingAd && isAdAvailable()) {
      Log.d(LOG_TAG, "Will show ad.");

      FullScreenContentCallback fullScreenContentCallback =
          new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              // Set the reference to null so isAdAvailable() returns false.
              AppOpenManager.this.appOpenAd = null;
              // The flag is set true only once the ad is shown, so a failed show leaves it false.
              isShowingAd = false;

              fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {}

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }
          };

      appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      appOpenAd.show(currentActivity);
    } else {
      Log.d(LOG_TAG, "Can not show ad.");
      // fetchAd returns early when a fresh ad is cached, so this only loads when none is held.
      fetchAd();
    }
  }

  /** Request an ad. */
  public void fetchAd() {
    // Have unused ad, no need to fetch another.
    if (isAdAvailable()) {
      return;
    }

    AppOpenAd.AppOpenAdLoadCallback loadCallback =
        new AppOpenAd.AppOpenAdLoadCallback() {
          @Override
          public void onAdLoaded(AppOpenAd ad) {
            // Called when an app open ad has loaded.
            AppOpenManager.this.appOpenAd = ad;
            // Stamps the load time for the four-hour expiry check.
            AppOpenManager.this.loadTime = (new Date()).getTime();
          }

          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {}
        };
    AdRequest request = getAdRequest();
    // The load runs asynchronously. On failure appOpenAd stays null, so the next foreground start
    // tries again.
    AppOpenAd.load(
        myApplication, AD_UNIT_ID, request,
        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
  }

  /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    showAdIfAvailable();
    Log.d(LOG_TAG, "onStart");
  }

  /** Creates and returns ad request. */
  private AdRequest getAdRequest() {
    return new AdRequest.Builder().build();
  }

  /** Checks whether the ad was loaded less than four hours ago. */
  private boolean wasLoadTimeLessThanNHoursAgo() {
    long dateDifference = (new Date()).getTime() - this.loadTime;
    long numMilliSecondsPerHour = 3600000;
    // 3,600,000 ms × 4 = 14,400,000 ms. After that, a cached ad counts as unavailable.
    return (dateDifference < (numMilliSecondsPerHour * 4));
  }

  /** Check if ad exists and can be shown. */
  public boolean isAdAvailable() {
    return appOpenAd != null && wasLoadTimeLessThanNHoursAgo();
  }

  /** ActivityLifecycleCallback methods. */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityDestroyed(Activity activity) {
    // This is cleared when any activity is destroyed, not only the current one. The next start or
    // resume sets it again.
    currentActivity = null;
  }

}
