/*
 * Stand-in for the device metrics client library (com.amazon.client.metrics), which no registry
 * serves: creates metric events and records them.
 */
package com.amazon.client.metrics;

public interface MetricsFactory {
    /** An event that several threads may fill at once. */
    MetricEvent createConcurrentMetricEvent(String program, String source, MetricEventType type);

    MetricEvent createMetricEvent(String program, String source, MetricEventType type);

    ClickStreamMetricsEvent createClickStreamMetricEvent(String program, String source);

    /** Records the event's current data points at NORMAL priority; the event is left as is. */
    void record(MetricEvent event);

    /** Records the event's current data points; the event is left as is. */
    void record(MetricEvent event, Priority priority);

    void record(ClickStreamMetricsEvent event);
}
