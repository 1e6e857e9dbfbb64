package com.amazon.camera.utils;

import android.app.Fragment;

/**
 * A Runnable to post to the UI thread when running fragment code.
 */
public class FragmentUiThreadRunnable implements Runnable {

    /**
     * The code to actually run on the UI thread.
     */
    private final Runnable mRunnable;

    /**
     * The fragment running the code.
     */
    private final Fragment mRunningFragment;

    /**
     * isAdded() is checked when run() executes, not when the runnable is posted, so a fragment
     * removed in between skips mRunnable.
     */
    public FragmentUiThreadRunnable(Runnable r, Fragment runningFragment) {
        mRunnable = r;
        mRunningFragment = runningFragment;
    }

    @Override
    public void run() {
        // Only run the code while the fragment is added to an Activity; otherwise it is skipped.
        if (mRunningFragment.isAdded()) {
            mRunnable.run();
        }
    }
}
