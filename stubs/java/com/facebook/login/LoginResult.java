package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook login SDK's login result. Login here always ends in a cancel, so no
 * result is ever made; getAccessToken is declared only.
 */
public abstract class LoginResult {

    public abstract AccessToken getAccessToken();
}
