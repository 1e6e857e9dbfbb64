package com.amazon.camera.metrics;

import com.amazon.client.metrics.MetricEvent;

/**
 * Helper for logging AutoFocus metrics.
 * @see Metrics
 */
public class FocusMetricsRecorder {

    private final MetricEvent mAggregateMetricEvent;

    /**
     * @param aggregateMetricEvent Aggregated metric event to record metrics to.
     */
    public FocusMetricsRecorder(MetricEvent aggregateMetricEvent) {
        mAggregateMetricEvent = aggregateMetricEvent;
    }

    /**
     * Increments the appropriate counter when autofocus is triggered, bucketed by environment brightness, which
     * indicates how dark the environment is.
     *
     * @param exposure exposure of camera at this time
     */
    public void incrementFocusTriggeredCounterForExposureLevel(float exposure) {
        Metrics.LightingCondition lightingCondition = Metrics.getExposureLevelSuffix(exposure);
        // The name is the prefix plus the LightingCondition value's string form, giving one
        // counter per brightness bucket.
        String metricName = "AutoFocusTriggeredExposureTime" + lightingCondition;
        // Each call adds one to the shared aggregate event. Nothing is published here.
        mAggregateMetricEvent.incrementCounter(metricName, 1.0);
    }

    /**
     * Increment count for each autofocus request when torch is on
     */
    public void incrementFocusTriggeredWithTorch() {
        mAggregateMetricEvent.incrementCounter("AutoFocusTriggeredWithTorch", 1.0);
    }
}
