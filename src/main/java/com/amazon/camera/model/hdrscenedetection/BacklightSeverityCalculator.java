package com.amazon.camera.model.hdrscenedetection;

/**
 * This defines the base for a class which evaluates the most recent camera
 * metadata computing the severity. If the severity warrants it, it will notify
 * the {@link #mListener} if it exists.
 * <p/>
 * The severity of backlight scene is distinguished as one of two states. LOW:
 * not so much backlight HIGH: there is a lot of backlight
 * <p/>
 * The notification occurs when the concrete implementation determines that the
 * current metadata event is indicating that the
 * {@link #mLastReportedSeverity} has changed.
 *
 */
public abstract class BacklightSeverityCalculator {

    /**
     * The severity ratings used to describe the backlight severity of the
     * camera situation.
     */
    public enum SeverityRating {
        /**
         * A high level of backlight is detected, a snapshot could significantly
         * be improved by taking it in HDR mode.
         */
        HIGH,
        /**
         * Little to no backlight is detected, there is not a significant gain
         * to take a snapshot in HDR mode.
         */
        LOW,
        /** Default, initial state. */
        UNKNOWN
    }

    /**
     * The listener to notify when the backlight severity rating changes.
     */
    private SeverityChangedListener mListener;

    /** The last severity rating reported by this instance. */
    protected SeverityRating mLastReportedSeverity = SeverityRating.UNKNOWN;

    /**
     * Sets the listener which will be notified when severity rating changes.
     * 
     * @param listener
     *            The listener to notify when the backlight severity rating
     *            changes.
     */
    public synchronized void setSeverityChangedListener(final SeverityChangedListener listener) {
        // Only one listener is kept. A later call replaces the earlier one, and null stops
        // notifications.
        this.mListener = listener;
    }

    /**
     * Evaluates the provided backlight severity score.
     * 
     * @param backlightSeverity
     *            The backlight severity score computed by the camera processor.
     */
    public void evaluateNewSeverityData(final int backlightSeverity) {
        final SeverityRating oldRating,
        newRating;
        final SeverityChangedListener listener;
        // Reading the old rating, computing the new one and storing it happen under one lock. Each
        // evaluation therefore starts from the rating the previous one left, and
        // calculateSeverityRating can read mLastReportedSeverity without locking of its own.
        synchronized (this) {
            oldRating = this.mLastReportedSeverity;
            newRating = calculateSeverityRating(backlightSeverity);
            this.mLastReportedSeverity = newRating;
            listener = this.mListener;
        }

        // The listener is called after the lock is released, so it can take its own locks or call
        // back into this calculator. An unchanged rating produces no callback.
        if (!newRating.equals(oldRating) && listener != null) {
            listener.onSeverityRatingChanged(newRating);
        }
    }

    /**
     * Calculates the severity rating based on the provided backlight severity
     * score.
     *
     * @param backlightSeverity
     *            The backlight severity score computed by the camera processor.
     *
     * @return the new rating.
     */
    protected abstract SeverityRating calculateSeverityRating(int backlightSeverity);

    /**
     * Resets the current state and forgets the previous updates. Note that
     * the listener is not reset.
     */
    public synchronized void reset() {
        // After a reset, the next evaluation reports a change whenever it yields HIGH or LOW,
        // since neither equals UNKNOWN. Subclasses that keep history call this and also clear
        // their own state.
        this.mLastReportedSeverity = SeverityRating.UNKNOWN;
    }

    /**
     * A listener which is notified of changes in the backlight severity rating.
     */
    public interface SeverityChangedListener {

        /**
         * A function called when camera exposure metadata has been received, it
         * provides the severity rating based on an evaluation of the provided
         * exposure data.
         * <p>
         * <b>Note:</b> This function should designed to return as quickly as
         * possible to help improve the camera experience.
         * </p>
         * <p>
         * <b>Note:</b>This function will only provide updates when the state of
         * the rating changes.
         * </p>
         * 
         * @param newRating
         *            The new rating of the backlight severity event.
         */
        void onSeverityRatingChanged(SeverityRating newRating);
    }

    /**
     * Interface which defines a factory to create a severity calculator.
     */
    public interface BacklightSeverityCalculatorFactory {

        /**
         * Creates and returns a severity calculator.
         * 
         * @return A {@link BacklightSeverityCalculator}
         */
        BacklightSeverityCalculator createCalculator();
    }
}
