package com.facebook;

/**
 * Stand-in for the Facebook login SDK's error. Login here ends in a cancel, so it is never thrown.
 */
public class FacebookException extends RuntimeException {
}
