/*
 * Stand-in for the device metrics client library (com.amazon.client.metrics), which no registry
 * serves: the priority an event is recorded with.
 */
package com.amazon.client.metrics;

public enum Priority {
    NORMAL,
    HIGH
}
