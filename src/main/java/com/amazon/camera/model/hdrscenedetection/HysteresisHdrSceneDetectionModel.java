package com.amazon.camera.model.hdrscenedetection;

import android.content.Context;

import com.amazon.camera.common.R;

/**
 * Starts not confident and returns to that state on reset, so HDR is recommended only once
 * severity reaches threshold plus range.
 */
public class HysteresisHdrSceneDetectionModel implements HdrSceneDetectionModel {
    /**
     * The backlight severity on a scale 0-100 around which the HDR recommendation
     * switches.
     */
    private final int mHdrRecommendationThreshold;

    /**
     * Hysteresis intended to prevent oscillation as backlight severity hovers
     * around {@link #mHdrRecommendationThreshold}
     */
    private final int mHysteresisRange;

    /**
     * Thread-safety lock for the confidence variable
     */
    private final Object mConfidenceLock = new Object();

    /**
     * Whether the current backlight severity is confident enough to recommend HDR
     */
    private boolean mIsCurrentlyConfident = false;

    /**
     * With a range of 0 both bounds equal the threshold, and a severity exactly at it flips the
     * state on every call.
     */
    HysteresisHdrSceneDetectionModel(int hdrRecommendationThreshold, int hysteresisRange) {
        mHdrRecommendationThreshold = hdrRecommendationThreshold;
        mHysteresisRange = hysteresisRange;
    }

    public HysteresisHdrSceneDetectionModel(Context context) {
        this(context.getResources().getInteger(R.integer.hdr_scene_detection_threshold),
                context.getResources().getInteger(R.integer.hdr_scene_detection_hysteresis));
    }

    /*
     * (@inheritDoc)
     */
    @Override
    public void resetHdrModel() {
        synchronized (mConfidenceLock) {
            mIsCurrentlyConfident = false;
        }
    }

    /*
     * (@inheritDoc)
     *
     * Determines confidence using hysteresis. This means:
     * A) If we are currently not confident and backlight severity reaches
     *    (mHdrRecommendationThreshold + mHysteresisRange), we become confident.
     * B) If we are currently confident and backlight severity drops to
     *    (mHdrRecommendationThreshold - mHysteresisRange), we become not confident.
     * C) Otherwise, we don't change our confidence.
     */
    @Override
    public boolean isRecommendationConfident(int backlightSeverity) {
        // With threshold 50 and range 10, confidence turns on at 60 or more and off at 40 or less.
        // The input 55, 65, 45, 35 yields false, true, true, false.
        synchronized (mConfidenceLock) {
            // If we aren't currently confident and severity reaches upper bound...
            if (!mIsCurrentlyConfident && backlightSeverity >= mHdrRecommendationThreshold
                    + mHysteresisRange) {
                mIsCurrentlyConfident = true;
            }
            // If we are currently confident and severity drops to lower bound...
            else if (mIsCurrentlyConfident && backlightSeverity <= mHdrRecommendationThreshold
                            - mHysteresisRange) {
                mIsCurrentlyConfident = false;
            }
            return mIsCurrentlyConfident;
        }
    }
}
