package com.facebook;

/**
 * Stand-in for the Facebook login SDK's access token. There is no Facebook account here, so no
 * token is ever made and there is no current one; getToken is declared only.
 */
public abstract class AccessToken {

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public abstract String getToken();
}
