package com.jalsario.betSaveSuite;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * Keeps Variables.isNetworkConnected in step with the default network (API 24 and above).
 */
public class CheckNetwork {
    /**
     * The callback only writes a static flag, so one registration serves the whole process. Every
     * activity creates a CheckNetwork, and Android limits the number of callbacks per app.
     */
    private static boolean callbackRegistered = false;
    private final Context context;

    public CheckNetwork(Context context) {
        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        // The state at registration; the callback reports only later changes.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        Variables.isNetworkConnected = activeNetwork != null && activeNetwork.isConnected();

        if (!callbackRegistered) {
            connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    Variables.isNetworkConnected = true;
                }

                @Override
                public void onLost(@NonNull Network network) {
                    Variables.isNetworkConnected = false;
                }
            });
            callbackRegistered = true;
        }
    }
}
