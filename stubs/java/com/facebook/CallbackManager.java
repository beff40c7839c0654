package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook login SDK's callback manager. No Facebook screen is ever started here,
 * so no activity result is for it: onActivityResult handles nothing and answers false.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
