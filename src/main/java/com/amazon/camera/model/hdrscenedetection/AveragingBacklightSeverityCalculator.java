package com.amazon.camera.model.hdrscenedetection;

import android.content.Context;

import com.amazon.camera.R;

import java.util.LinkedList;

/**
 * This implementation of {@link BacklightSeverityCalculator}
 * averages the severity over the past {@link #NUM_FRAMES_FOR_CONVERGENCE} calls
 * and determines if the severity is high if the average is greater than or
 * equal to the {@link #mSeverityThreshold}.
 *
 */
public class AveragingBacklightSeverityCalculator extends BacklightSeverityCalculator {
    /**
     * The number of frames over which to average the severity.
     */
    protected final static int NUM_FRAMES_FOR_CONVERGENCE = 10;

    /**
     * The severity threshold. If the moving average is at or above the
     * threshold, mLastReportedSeverity rating is HIGH.
     */
    private final int mSeverityThreshold;

    /**
     * The queue holding the accumulated severities.
     */
    private final LinkedList<Integer> mFrameBacklightSeverityQueue
            = new LinkedList<Integer>();

    /**
     * The sum of the severity scores in the queue;
     */
    private int mFrameBacklightSeveritySum = 0;

    /**
     * Constructor.
     *
     * @param severityThreshold
     *            the severity threshold. If the moving average is at or above
     *            this threshold mLastReportedSeverity rating is HIGH.
     */
    public AveragingBacklightSeverityCalculator(final int severityThreshold) {
        this.mSeverityThreshold = severityThreshold;
        // Field initializers have already created the queue before this body runs, so reset can
        // fill it here.
        reset();
    }

    @Override
    public synchronized void reset() {
        super.reset();
        this.mFrameBacklightSeverityQueue.clear();
        // Pre-filling with zeros keeps the queue at exactly NUM_FRAMES_FOR_CONVERGENCE entries.
        // Every call then replaces one value, and the average ramps up from zero after a reset.
        for (int i = 0; i < NUM_FRAMES_FOR_CONVERGENCE; i++) {
            this.mFrameBacklightSeverityQueue.add(0);
        }
        this.mFrameBacklightSeveritySum = 0;
    }

    @Override
    public synchronized SeverityRating calculateSeverityRating(
            final int backlightSeverity) {
        SeverityRating currentSeverity;

        if (this.mFrameBacklightSeverityQueue.isEmpty()) {
            // This won't happen with current implementation
            currentSeverity = SeverityRating.LOW;
        } else {
            // Remove the oldest call and its related backlightSeverity with a
            // newer one
            this.mFrameBacklightSeveritySum += backlightSeverity
                    - this.mFrameBacklightSeverityQueue.poll();

            // One entry is polled and one is added, so the queue length never changes and the
            // running sum matches its contents.
            this.mFrameBacklightSeverityQueue.add(backlightSeverity);

            // Note that this average is not based on the size of
            // mFrameBacklightSeverityQueue but rather NUM_FRAMES_FOR_CONVERGENCE.
            boolean isHighSeverity = this.mFrameBacklightSeveritySum
                    / NUM_FRAMES_FOR_CONVERGENCE >= this.mSeverityThreshold;
            // Integer division truncates. With threshold 5 and a steady score of 8 after a reset,
            // the sums run 8, 16 and so on up to 56. 56 / 10 = 5 is the first HIGH, on the seventh
            // frame.
            currentSeverity = isHighSeverity ? SeverityRating.HIGH : SeverityRating.LOW;
        }

        return currentSeverity;
    }

    /**
     * Creates a new instance of {@link AveragingBacklightSeverityCalculator}.
     */
    public static class AveragingCalculatorFactory implements
            BacklightSeverityCalculatorFactory {
        /** The context to use. */
        private final Context mContext;

        /**
         * Constructor.
         * 
         * @param context The context to use.
         */
        public AveragingCalculatorFactory(final Context context) {
            this.mContext = context;
        }

        @Override
        public BacklightSeverityCalculator createCalculator() {
            // The threshold is read from resources on each call. Every call returns a new
            // calculator with its own queue and listener slot.
            final int triggerThreshold = this.mContext.getResources().getInteger(
                    R.integer.hdr_scene_detection_threshold);
            return new AveragingBacklightSeverityCalculator(triggerThreshold);
        }
    }
}
