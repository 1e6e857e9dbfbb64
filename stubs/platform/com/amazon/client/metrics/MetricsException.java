/*
 * Stand-in for the device metrics client library (com.amazon.client.metrics), which no registry
 * serves: thrown when data points cannot be added to an event.
 */
package com.amazon.client.metrics;

public class MetricsException extends Exception {
    public MetricsException(final String message) {
        super(message);
    }
}
