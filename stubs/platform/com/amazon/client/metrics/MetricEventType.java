/*
 * Stand-in for the device metrics client library (com.amazon.client.metrics), which no registry
 * serves: how the data points of a recorded event are reported.
 */
package com.amazon.client.metrics;

public enum MetricEventType {
    /** Each data point is reported as the mean of its samples. */
    AVERAGING,
    /** Each data point is reported as the sum of its samples. */
    AGGREGATING
}
