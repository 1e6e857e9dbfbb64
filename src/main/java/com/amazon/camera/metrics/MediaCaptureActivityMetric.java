package com.amazon.camera.metrics;

import com.amazon.camera.utils.ArgumentValidationUtils;
import com.ixtator.identifies.metrics.MetricsManager;

/**
 * Media Capture Activity metric.
 */
public class MediaCaptureActivityMetric {
    protected static final String NO_CAPTURE_SESSION = "NoCaptureSession";
    protected static final String NO_CAPTURE_SESSION_GALLERY_LAUNCH = "NoCaptureSessionGalleryLaunch";

    private final MetricsManager mMetricsManager;
    private boolean mMediaCaptureAttempted;
    private boolean mThumbnailExit;

    public MediaCaptureActivityMetric(final MetricsManager metricsManager) {
        ArgumentValidationUtils.validateNullArg(metricsManager, "metricsManager", MediaCaptureActivityMetric.class);

        mMetricsManager = metricsManager;
    }

    /**
     * Flag that a media capture was attempted.
     */
    public void flagMediaCaptureAttempt() {
        mMediaCaptureAttempted = true;
    }

    /**
     * Flag that the gallery activity was launched through the thumbnail.
     */
    public void flagThumbnailExit() {
        mThumbnailExit = true;
    }

    /**
     * Collect the information for the metric.
     */
    public void record() {
        // Counters move only when no capture was attempted since the last record(). The
        // gallery-launch counter is a subset of the no-capture counter, never counted alone.
        if (!mMediaCaptureAttempted) {
            mMetricsManager.getSessionMetricEvent().incrementCounter(NO_CAPTURE_SESSION, 1.0);
            if (mThumbnailExit) {
                mMetricsManager.getSessionMetricEvent().incrementCounter(NO_CAPTURE_SESSION_GALLERY_LAUNCH, 1.0);
            }
        }

        // Both flags are cleared after every record(), so each call covers one session. A second
        // record() with no new flags counts another no-capture session.
        reset();
    }

    /**
     * Reset the metric to initial state.
     */
    private void reset() {
        mMediaCaptureAttempted = false;
        mThumbnailExit = false;
    }
}
