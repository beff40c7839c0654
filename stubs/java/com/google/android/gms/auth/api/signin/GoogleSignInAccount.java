package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stand-in for Google Sign-In's signed-in account. There is no Google account here, so no account
 * is ever made (getLastSignedInAccount answers null); the getters the app calls are declared only.
 */
public abstract class GoogleSignInAccount {

    public abstract String getIdToken();

    public abstract Uri getPhotoUrl();
}
