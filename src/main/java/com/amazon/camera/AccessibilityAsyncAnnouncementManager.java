package com.amazon.camera;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages listeners that enable or disable asynchronous accessibility announcements.
 * Announcements can be disabled temporarily and reenabled after a delay.
 *
 */
public class AccessibilityAsyncAnnouncementManager {
    /**
     * Interface for reporting if/when announcements can be reenabled after a temporary disable.
     * Return true if they should be reenabled.
     */
    public interface ShouldReenableTest {
        boolean shouldReenableAfterDelay();
    }

    //listeners waiting to know when to enable asynchronous accessibility announcements
    private final List<OnAccessibilityPreferenceChangedListener> mListeners = new CopyOnWriteArrayList<OnAccessibilityPreferenceChangedListener>();
    //handler to post the delayed reenable of asynchronous announcements
    private Handler mHandler = new Handler();
    //Runnable to reenable asynchronous announcements.
    private Runnable mEnableRunnable = null;

    /**
     * Adds a listener waiting for the listener to call later when they should enable announcements.
     * @param listener The listener to add
     */
    public void addFragmentListener(final OnAccessibilityPreferenceChangedListener listener) {
        // Skipping duplicates keeps each listener to one callback per broadcast.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Remove a listener from the listener list and cancel any pending reenable once no listeners remain.
     * @param listener The listener to remove.
     */
    public void removeFragmentListener(final OnAccessibilityPreferenceChangedListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }

        // The pending reenable is kept while other listeners remain, so they are reenabled
        // after the requested delay.
        if (mListeners.isEmpty()) {
            mHandler.removeCallbacks(mEnableRunnable);
        }
    }

    /**
     * Enable asynchronous announcements from everyone in the listener list.
     */
    public void enableAsyncAnnouncements() {
        // The copy-on-write list iterates over a snapshot, so listeners added or removed during a
        // callback don't disturb this loop.
        for (final OnAccessibilityPreferenceChangedListener listener : mListeners) {
            listener.enableAsyncAccessibilityAnnoucements();
        }
    }

    /**
     * Disable asynchronous announcements from everyone in the listener list.
     */
    public void disableAsyncAnnouncements() {
        for (final OnAccessibilityPreferenceChangedListener listener : mListeners) {
            listener.disableAsyncAccessibilityAnnoucements();
        }
    }

    /**
     * Clears all the current listeners.
     */
    public void clearListeners() {
        mListeners.clear();
    }

    /**
     * Disables asynchronous announcements now and reenables them after the given delay,
     * replacing any pending reenable.
     * @param disableTimeMs The delay in milliseconds before reenabling
     * @param shouldReenableTest Optional check run before reenabling; null always reenables
     */
    public void disableAsyncAnnouncementsTemporarily(final int disableTimeMs, final ShouldReenableTest shouldReenableTest) {
        disableAsyncAnnouncements();

        // Cancel the earlier reenable first, so only the latest delay is pending and an older
        // timer cannot reenable announcements early.
        mHandler.removeCallbacks(mEnableRunnable);
        mEnableRunnable = new EnableRunnable(shouldReenableTest);

        // The runnable runs on the thread of the looper this handler was created on.
        mHandler.postDelayed(mEnableRunnable, disableTimeMs);
    }

    /**
     * Runnable to run at a later time to reenable asynchronous announcements when the time elapses.
     */
    private class EnableRunnable implements Runnable {
        final ShouldReenableTest mShouldReenableTest;

        private EnableRunnable(final ShouldReenableTest shouldReenableTest) {
            mShouldReenableTest = shouldReenableTest;
        }

        @Override
        public void run() {
            // The test runs when the delay ends, not when disabling starts. A null test always
            // reenables.
            if (mShouldReenableTest == null || mShouldReenableTest.shouldReenableAfterDelay()) {
                enableAsyncAnnouncements();
            }
        }
    }
}
