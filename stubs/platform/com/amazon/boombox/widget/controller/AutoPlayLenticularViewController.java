/*
 * Stand-in for the device lenticular widget library (com.amazon.boombox.widget.controller), which
 * no registry serves: steps the view's frames by time, one frame every 100 ms on the main thread,
 * forward to the last frame and back to the first, over and over.
 */
package com.amazon.boombox.widget.controller;

import android.os.Handler;
import android.os.Looper;

public class AutoPlayLenticularViewController extends LenticularViewController {
    private static final long FRAME_INTERVAL_MS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mDirection = 1;
    private boolean mRunning;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            final int count = mView == null ? 0 : mView.getFrameCount();
            if (count > 1) {
                int next = mView.getCurrentFrame() + mDirection;
                if (next < 0 || next >= count) {
                    mDirection = -mDirection;
                    next = mView.getCurrentFrame() + mDirection;
                }
                mView.setFrame(next);
            }
            mHandler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    @Override
    public void start() {
        if (!mRunning) {
            mRunning = true;
            mHandler.postDelayed(mStep, FRAME_INTERVAL_MS);
        }
    }

    @Override
    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mStep);
    }
}
