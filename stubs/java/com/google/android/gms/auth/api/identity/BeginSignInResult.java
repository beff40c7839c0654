package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

/**
 * Stand-in for One Tap's begin-sign-in result. SignInClient.beginSignIn always fails here (no saved
 * credentials, no sign-in service), so no result is ever made; its getter is declared only.
 */
public abstract class BeginSignInResult {

    public abstract PendingIntent getPendingIntent();
}
