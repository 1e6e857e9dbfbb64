package com.amazon.camera.model.hdrscenedetection;

import android.content.Context;

import com.amazon.camera.R;

/**
 * A {@link BacklightSeverityCalculator} which applies a hysteresis range
 * around the severity threshold before changing the reported rating.
 *
 */
public class HysteresisBacklightSeverityCalculator extends BacklightSeverityCalculator {

    /**
     * The severity threshold for triggering the hysteresis update. If the
     * severity score is high and the last update was LOW, it must be at least
     * this score plus the {@link #mHysteresisRange} before another update.
     */
    private final int mSeverityThreshold;

    /**
     * The hysteresis range for the severity score. If the severity score is low
     * and the last update was HIGH, it must be at most the threshold minus the
     * {@link #mHysteresisRange} before another update.
     */
    private final int mHysteresisRange;

    /**
     * Constructor.
     *
     * @param severityThreshold
     *            the severity threshold for triggering an update. If the
     *            severity score is high and the last update was LOW, it must be
     *            at least this score plus the {@link #mHysteresisRange}
     *            before another update.
     * @param hysteresisRange
     *            the hysteresis range. If the severity score is low and the last
     *            update was HIGH, it must be at most the threshold minus this
     *            value before another update.
     */
    public HysteresisBacklightSeverityCalculator(final int severityThreshold,
            final int hysteresisRange) {
        this.mSeverityThreshold = severityThreshold;
        this.mHysteresisRange = hysteresisRange;
    }

    /**
     * This method reads mLastReportedSeverity without locking and relies on being called from
     * evaluateNewSeverityData under the calculator's lock. Example with threshold 50 and range 5:
     * a first reading of 50 gives HIGH. From LOW, it takes 55 or more to become HIGH. From HIGH,
     * it takes 45 or less to become LOW. Scores 46 to 54 keep the last rating.
     */
    @Override
    protected SeverityRating calculateSeverityRating(final int backlightSeverity) {
        // If there is no previous reading, check if we have a HIGH level and
        // set it to that.
        if (SeverityRating.UNKNOWN.equals(this.mLastReportedSeverity)) {
            // With no prior rating, the plain threshold decides and the hysteresis band does not
            // apply.
            return backlightSeverity >= this.mSeverityThreshold ? SeverityRating.HIGH
                    : SeverityRating.LOW;
        } else if (SeverityRating.LOW.equals(this.mLastReportedSeverity)
                && (backlightSeverity >= (this.mSeverityThreshold + this.mHysteresisRange))) {
            return SeverityRating.HIGH;
        } else if (backlightSeverity <= (this.mSeverityThreshold - this.mHysteresisRange)) {
            // This branch is reached from either LOW or HIGH. From LOW, it only confirms LOW.
            return SeverityRating.LOW;
        } else {
            return this.mLastReportedSeverity;
        }
    }

    /**
     * Creates a new instance of {@link HysteresisBacklightSeverityCalculator}.
     */
    public static class HysterisisCalculatorFactory implements
    BacklightSeverityCalculatorFactory {

        /** The context for accessing resources. */
        private final Context mContext;

        /**
         * Constructor.
         *
         * @param context The context for accessing resources.
         */
        public HysterisisCalculatorFactory(final Context context) {
            this.mContext = context;
        }

        @Override
        public BacklightSeverityCalculator createCalculator() {
            // Both values are read from resources on each call, and each call returns a separate
            // calculator.
            final int triggerThreshold = this.mContext.getResources().getInteger(
                    R.integer.hdr_scene_detection_threshold);
            final int hysterisRange = this.mContext.getResources().getInteger(
                    R.integer.hdr_scene_detection_hysteresis);
            return new HysteresisBacklightSeverityCalculator(triggerThreshold, hysterisRange);
        }
    }
}
