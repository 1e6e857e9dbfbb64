/*
 * Stand-in for the device screen-mode library (com.amazon.android.view), which no registry serves:
 * sets the system-UI visibility flags of a view for a screen mode. Mode 0 shows the system bars;
 * any other mode lays the view out full screen with the status and navigation bars hidden until
 * the user swipes them in.
 */
package com.amazon.android.view;

import android.view.View;

public class AmazonScreenModes {
    private static final int FULL_SCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private AmazonScreenModes() {
    }

    public static void setAmazonSystemUi(final View view, final int mode) {
        view.setSystemUiVisibility(mode == 0 ? View.SYSTEM_UI_FLAG_VISIBLE : FULL_SCREEN_FLAGS);
    }
}
