/*
 * Stand-in for the device lenticular widget library (com.amazon.boombox.widget.controller), which
 * no registry serves: picks the frame that a LenticularView shows, from start until stop.
 */
package com.amazon.boombox.widget.controller;

import com.amazon.boombox.widget.LenticularView;

public abstract class LenticularViewController {
    protected LenticularView mView;

    public void setView(final LenticularView view) {
        mView = view;
    }

    public abstract void start();

    public abstract void stop();
}
