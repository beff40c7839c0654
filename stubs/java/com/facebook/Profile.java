package com.facebook;

import android.net.Uri;

/**
 * Stand-in for the Facebook login SDK's profile. No one is signed in to Facebook here, so there is
 * no current profile; the getter the app calls is declared only.
 */
public abstract class Profile {

    public static Profile getCurrentProfile() {
        return null;
    }

    public abstract Uri getProfilePictureUri(int width, int height);
}
