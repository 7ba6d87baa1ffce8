/*
 * Forwards each lifecycle callback and onActivityResult from the game's activity to the BaseGame
 * singleton, always after calling super, so the SDK sees the activity already in its new state.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvibex.international.sdk.base.BaseGame;

/**
 * A game's Activity: it forwards its lifecycle and activity results to the SDK.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseGame.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BaseGame.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BaseGame.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseGame.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseGame.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseGame.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // The forward happens after super.onDestroy, so the activity is already destroyed when the
        // SDK gets it.
        super.onDestroy();
        BaseGame.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this one reach the SDK with their codes and data
        // unchanged.
        BaseGame.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
