package com.amazon.camera.metrics;

import com.amazon.camera.SystemClock;
import com.amazon.camera.utils.Clock;
import com.amazon.client.metrics.MetricEvent;

import java.util.concurrent.TimeUnit;

/**
 * Responsible for recording whether the thumbnail was pressed a very short time after a picture was taken.
 */
public class ImmediateThumbnailPressRecorder {
    /**
     * The maximum amount of time that has to have passed after a picture is taken before we don't consider
     * a thumbnail press to be immediate.
     */
    static final long IMMEDIATE_PRESS_WINDOW = TimeUnit.SECONDS.toMillis(5);
    /**
     * The window is 5000 ms.
     */
    static final String IMMEDIATE_THUMBNAIL_PRESS_METRIC = "ImmediateThumbnailPress";

    private final MetricEvent mMetricEvent;

    private final Clock mClock;

    private boolean mPictureTaken = false;
    private long mPictureTakenTime;

    /**
     * Constructor.
     *
     * @param event
     *            used for recording the user interaction.
     */
    public ImmediateThumbnailPressRecorder(final MetricEvent event) {
        this(event, new SystemClock());
    }

    /**
     * Constructor with a supplied clock.
     *
     * @param event
     *            used for recording the user interaction.
     * @param clock
     *            used for getting the current system time.
     */
    ImmediateThumbnailPressRecorder(final MetricEvent event, final Clock clock) {
        mMetricEvent = event;
        mClock = clock;
    }

    /**
     * Records when a picture was taken.
     */
    public synchronized void onPictureTaken() {
        // A new picture restarts the window, even if the previous one was never followed by a
        // click.
        mPictureTakenTime = mClock.getTime();
        mPictureTaken = true;
    }

    /**
     * Records when the thumbnail is clicked.
     */
    public synchronized void onThumbnailClicked() {
        if (mPictureTaken) {
            final long thumbnailClickedTime = mClock.getTime();

            // The comparison is strict: for a picture at 10000 ms, a click at 14999 counts and a
            // click at 15000 does not.
            if (thumbnailClickedTime - mPictureTakenTime < IMMEDIATE_PRESS_WINDOW) {
                mMetricEvent.incrementCounter(IMMEDIATE_THUMBNAIL_PRESS_METRIC, 1);
            }

            // Only the first click after each picture is checked; later clicks do nothing until
            // the next picture.
            mPictureTaken = false;
        }
    }
}
