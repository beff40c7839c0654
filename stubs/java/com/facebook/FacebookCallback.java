package com.facebook;

/**
 * Stand-in for the Facebook login SDK's result callback. Login here always ends in onCancel.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
