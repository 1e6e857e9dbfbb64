package com.amazon.camera.metrics;

import com.amazon.client.metrics.MetricEvent;

/**
 * A helper class responsible for recording metrics when opening Camera
 */
public class CameraOpenMetricRecorder {

    /**
     * Every event increments a named counter on this event by one; this class never records the
     * event itself.
     */
    private final MetricEvent mMetricAggregator;

    /**
     * Constructor
     *
     * @param aggregator
     *            The metricsEvent to which event counts will be added
     */
    public CameraOpenMetricRecorder(final MetricEvent aggregator) {
        mMetricAggregator = aggregator;
    }

    /**
     * Event to track when camera isn't successfully opened
     */
    public void onCameraOpenFailed() {
        mMetricAggregator.incrementCounter("CameraOpenErrorCount", 1);
    }

    /**
     * Event to track when reboot needed message is shown to the user on camera open failure
     */
    public void onRebootNeededMessageShown() {
        mMetricAggregator.incrementCounter("RebootNeededMessageCount", 1);
    }

    /**
     * Event to track when try again message is shown to the user on camera open failure
     */
    public void onTryAgainMessageShown() {
        mMetricAggregator.incrementCounter("TryAgainMessageCount", 1);
    }
}
