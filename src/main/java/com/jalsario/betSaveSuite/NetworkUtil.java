package com.jalsario.betSaveSuite;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * One-off connectivity look-up, used below API 24 where no network callback is registered.
 */
public class NetworkUtil {

    /**
     * @return "DISCONNECTED" with no connected network, otherwise "WIFI", "MOBILE" or, for any
     * other type, "CONNECTED"
     */
    static String getConnectivityStatusString(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return "DISCONNECTED";
        }
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return "CONNECTED";
        }
    }
}
