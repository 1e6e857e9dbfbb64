package com.amazon.camera.metrics;

import android.os.SystemClock;

/**
 * A metric tracker class for tracking all the metric timers necessary for capture UI metrics
 * and for recording them.
 */
public class CaptureMetricTracker {
    /**
     * All times are SystemClock.uptimeMillis values. -1 means unset, and every check tests for >
     * 0.
     */
    private final Metrics mMetrics;
    private long mCurrentCaptureStart = -1;
    private long mPreviousCaptureStart = -1;
    private long mCurrentTakePictureStart = -1;
    private long mPreviousTakePictureStart = -1;

    /**
     * Constructor
     *
     * @param metrics the metrics used to record the picture callback time
     */
    public CaptureMetricTracker(Metrics metrics) {
        mMetrics = metrics;
    }

    /**
     * Synchronously reset the time records for metrics timers.
     */
    public synchronized void resetMetricTimes() {
        mCurrentCaptureStart = -1;
        mPreviousCaptureStart = -1;
        mCurrentTakePictureStart = -1;
        mPreviousTakePictureStart = -1;
    }

    /**
     * Get the start time for the current (latest) pressed shutter
     * @return the start time for the current capture
     */
    public synchronized long getCurrentCaptureStart() {
        return mCurrentCaptureStart;
    }

    /**
     * Get the start time for the previous pressed shutter
     * @return the start time for the previous capture
     */
    public synchronized long getPreviousCaptureStart() {
        return mPreviousCaptureStart;
    }

    /**
     * Get the start time for the current (latest) take picture call
     * @return the start time for the current take picture call
     */
    public synchronized long getCurrentTakePictureStart() {
        return mCurrentTakePictureStart;
    }

    /**
     * Get the start time for the previous take picture call
     * @return the start time for the previous take picture call
     */
    public synchronized long getPreviousTakePictureStart() {
        return mPreviousTakePictureStart;
    }

    /**
     * Synchronously update shutter pressed start time.
     *
     * @param oldStartTime the start time of the shutter just ahead of the most recent shutter
     * @param newStartTime the start time of the most recent shutter
     */
    public synchronized void updateCaptureStartTimes(long oldStartTime, long newStartTime) {
        mCurrentCaptureStart = newStartTime;
        mPreviousCaptureStart = oldStartTime;
    }

    /**
     * Records the metric that measures the time between onPictureTaken
     * and PictureCallBack.
     */
    public synchronized void updatePictureCallbackMetric() {
        // The older take-picture start is used first; neither value is cleared here.
        if (getPreviousTakePictureStart() > 0) {
            mMetrics.recordPictureCallback(getPreviousTakePictureStart());
        } else if (getCurrentTakePictureStart() > 0 ) {
            mMetrics.recordPictureCallback(getCurrentTakePictureStart());
        }
    }

    /**
     * Calculate the time between shutter press and thumbnail created for metric publishing.
     * The used capture start time is reset afterwards.
     *
     * @return the calculated shutter to thumbnail time or default of 0
     */
    public synchronized long calculateShutterToThumbTime() {
        long shutterToThumbTime = 0;
        // The previous shutter start is used first, and only the start that was used is cleared.
        // Two calls in a row can therefore report previous and then current. The result is 0 when
        // neither is set.
        if (mPreviousCaptureStart > 0) {
            shutterToThumbTime = SystemClock.uptimeMillis() - mPreviousCaptureStart;
            mPreviousCaptureStart = -1;
        } else if (mCurrentCaptureStart > 0) {
            shutterToThumbTime = SystemClock.uptimeMillis() - mCurrentCaptureStart;
            mCurrentCaptureStart = -1;
        }
        return shutterToThumbTime;

    }

    /**
     * Uses the same order as calculateShutterToThumbTime and consumes the time it returns; the
     * result is 0 when neither is set.
     */
    public synchronized long retrieveCorrectTakePictureStartTime() {
        long takePictureStartTime = 0;
        if (mPreviousTakePictureStart > 0) {
            takePictureStartTime = mPreviousTakePictureStart;
            mPreviousTakePictureStart = -1;
        } else if (mCurrentTakePictureStart > 0) {
            takePictureStartTime = mCurrentTakePictureStart;
            mCurrentTakePictureStart = -1;
        }
        return takePictureStartTime;
    }

    public synchronized void setTakePictureMetricTimer() {
        if (mCurrentTakePictureStart > 0) {
            // Any previous start that was never consumed is overwritten.
            mPreviousTakePictureStart = mCurrentTakePictureStart;
        }
        mCurrentTakePictureStart = SystemClock.uptimeMillis();
    }
}
