package com.google.android.gms.auth.api.identity;

/**
 * Stand-in for One Tap's credential. There is no sign-in service here, so no credential is ever
 * made (SignInClient.getSignInCredentialFromIntent throws); the getters the app calls are declared only.
 */
public abstract class SignInCredential {

    public abstract String getId();

    public abstract String getGoogleIdToken();

    public abstract String getPassword();
}
