/*
 * Stand-in for the Unity engine's player, which is not rebuilt here. Its view is a plain
 * solid-colour placeholder, its settings are an empty Bundle (so the callers' defaults apply),
 * and the engine calls are accepted.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class UnityPlayer {
    private final Bundle mSettings = new Bundle();
    private final View mView;

    public UnityPlayer(Activity activity) {
        mView = new View(activity);
        mView.setBackgroundColor(0xFF1B2A49);
        mView.setFocusable(true);
    }

    public Bundle getSettings() {
        return mSettings;
    }

    public void init(int glesMode, boolean trueColor8888) {
    }

    public View getView() {
        return mView;
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return true;
    }
}
