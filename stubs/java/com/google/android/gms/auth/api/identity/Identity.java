package com.google.android.gms.auth.api.identity;

import android.app.Activity;

/**
 * Stand-in for One Tap's entry point: hands out a SignInClient, which never signs anyone in here.
 */
public final class Identity {

    private Identity() {
    }

    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient();
    }
}
