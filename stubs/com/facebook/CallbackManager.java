/* Stand-in for the Facebook SDK's CallbackManager (stubs/): the real SDK is a sign-in service that can't be had here. */
package com.facebook;

import android.content.Intent;

/**
 * Receives activity results and hands them to the login or share callback registered for the
 * result's request code. The activity that started the Facebook screen must forward its
 * onActivityResult here.
 */
public interface CallbackManager {

    /** Returns true when a callback was registered for requestCode and handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
