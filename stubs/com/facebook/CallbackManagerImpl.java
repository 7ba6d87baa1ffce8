/* Stand-in for the Facebook SDK's CallbackManagerImpl (stubs/): the real SDK is a sign-in service that can't be had here. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The CallbackManager made by CallbackManager.Factory.create(). It keeps one result handler per
 * request code; registering again for the same code replaces the earlier handler. LoginManager
 * and ShareDialog register their handlers here.
 */
public final class CallbackManagerImpl implements CallbackManager {

    /** Turns an activity result into calls on a FacebookCallback. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public synchronized void registerCallback(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler;
        synchronized (this) {
            handler = handlers.get(requestCode);
        }
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
