/*
 * Stand-in for the device metrics client library (com.amazon.client.metrics), which no registry
 * serves: an event that collects named counters and timers (in milliseconds) until it is recorded
 * through a MetricsFactory.
 */
package com.amazon.client.metrics;

import java.util.List;
import java.util.Map;

public interface MetricEvent {
    String getProgram();

    String getSource();

    MetricEventType getMetricEventType();

    /** Adds value to the counter; the counter stays one sample. */
    void incrementCounter(String name, double value);

    /** Adds one sample of value to the counter. */
    void addCounter(String name, double value);

    /** Adds one sample of value (milliseconds) to the timer. */
    void addTimer(String name, double value);

    /** Starts measuring the timer; stopTimer adds the time elapsed since as one sample. */
    void startTimer(String name);

    void stopTimer(String name);

    boolean hasDataPoints();

    List<DataPoint> getAsDataPoints();

    /** Merges the given data points into this event's. */
    void addDataPoints(List<DataPoint> dataPoints) throws MetricsException;

    /** Drops the data points; timers started and not stopped keep running. */
    void clear();

    /** Writes the data points into the map, one key per data point. */
    void saveToMap(Map<String, String> map);

    /**
     * Replaces the data points with those that saveToMap wrote into the map; other keys are
     * ignored. Throws IllegalArgumentException for a data point it cannot read.
     */
    void restoreFromMap(Map<String, String> map);
}
