package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's banner view. There is no ad service here: the view stays
 * empty, and each loadAd posts onAdFailedToLoad to the listener on the main looper (never fills),
 * after LOAD_MILLIS like a request's round trip, since the app asks again on each failure.
 */
public class AdView extends View {

    /** How long a load takes to fail here (the ad loaders beside this one use it too). */
    public static final long LOAD_MILLIS = 1000;

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad ever fills it, so like an empty banner it takes no height unless the layout fixes one.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError("No ad: there is no ad service here"));
            }
        }, LOAD_MILLIS);
    }

    /** Nothing plays in an empty banner, so there is nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }

    /** A destroyed banner reports nothing more to its listener. */
    public void destroy() {
        adListener = null;
    }
}
