package com.amazon.camera.model.hdrscenedetection;

import android.content.Context;

import com.amazon.camera.common.R;

import java.util.LinkedList;

/**
 * Recommends HDR when the truncated mean severity of the last 10 frames reaches the threshold. The
 * queue starts empty, so every call returns false until resetHdrModel has filled it.
 */
public class AveragingHdrSceneDetectionModel implements HdrSceneDetectionModel {
    /**
     * Size of window that we will look at
     */
    protected static final int NUM_FRAMES_FOR_HDR_CONVERGENCE = 10;

    /* Queue to hold the severity of past frames */
    private final LinkedList<Integer> mFrameBacklightSeverityQueue =
            new LinkedList<Integer>();

    /* Lock used to protect synchronize access to the queue */
    private final Object mBacklightSeverityQueueLock = new Object();

    /**
     * Running total of the values in the queue, so that the average needs no loop over the window.
     */
    private int mFrameBacklightSeveritySum = 0;

    /**
     * The minimum average backlight severity on a scale 0-100 at or above which HDR mode will
     * be recommended.
     */
    private final int mHdrRecommendationThreshold;

    AveragingHdrSceneDetectionModel(int hdrRecommendationThreshold) {
        mHdrRecommendationThreshold = hdrRecommendationThreshold;
    }

    public AveragingHdrSceneDetectionModel(Context context) {
        this(context.getResources().getInteger(R.integer.hdr_scene_detection_threshold));
    }

    /*
     * (@inheritDoc)
     */
    @Override
    public void resetHdrModel() {
        synchronized (mBacklightSeverityQueueLock) {
            mFrameBacklightSeverityQueue.clear();
            // Fill the queue.
            for (int i = 0; i < NUM_FRAMES_FOR_HDR_CONVERGENCE; i++) {
                mFrameBacklightSeverityQueue.add(0);
            }

            mFrameBacklightSeveritySum = 0;
        }
    }

    /*
     * (@inheritDoc)
     *
     * Uses a moving average over the last NUM_FRAMES_FOR_HDR_CONVERGENCE frames,
     * O(1) each iteration. We don't need all the backlight severities since the beginning of time.
     */
    @Override
    public boolean isRecommendationConfident(int backlightSeverity) {
        boolean isRecommendationConfident;
        synchronized(mBacklightSeverityQueueLock) {
            if (mFrameBacklightSeverityQueue.isEmpty()) {
                return false;
            }

            // The oldest frame is dropped and the newest added, so the sum always covers exactly
            // 10 frames.
            mFrameBacklightSeveritySum += backlightSeverity - mFrameBacklightSeverityQueue.poll();
            mFrameBacklightSeverityQueue.add(backlightSeverity);
            backlightSeverity = mFrameBacklightSeveritySum;
        }

        // Integer division truncates: a sum of 599 gives 59, which does not reach a threshold of
        // 60.
        isRecommendationConfident = backlightSeverity / NUM_FRAMES_FOR_HDR_CONVERGENCE
                >= mHdrRecommendationThreshold;
        return isRecommendationConfident;
    }
}
