package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API response. No Graph request is ever sent here, so none
 * is made; the type is only needed by GraphRequest.GraphJSONObjectCallback.
 */
public class GraphResponse {

    private GraphResponse() {
    }
}
