/*
 * Stand-in for the device metrics client library (com.amazon.client.metrics), which no registry
 * serves: an event that keeps nothing, for when no real event is at hand.
 */
package com.amazon.client.metrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NullMetricEvent implements MetricEvent {
    private final String mProgram;
    private final String mSource;

    public NullMetricEvent(final String program, final String source) {
        mProgram = program;
        mSource = source;
    }

    @Override
    public String getProgram() {
        return mProgram;
    }

    @Override
    public String getSource() {
        return mSource;
    }

    @Override
    public MetricEventType getMetricEventType() {
        return MetricEventType.AVERAGING;
    }

    @Override
    public void incrementCounter(final String name, final double value) {
    }

    @Override
    public void addCounter(final String name, final double value) {
    }

    @Override
    public void addTimer(final String name, final double value) {
    }

    @Override
    public void startTimer(final String name) {
    }

    @Override
    public void stopTimer(final String name) {
    }

    @Override
    public boolean hasDataPoints() {
        return false;
    }

    @Override
    public List<DataPoint> getAsDataPoints() {
        return new ArrayList<DataPoint>();
    }

    @Override
    public void addDataPoints(final List<DataPoint> dataPoints) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void saveToMap(final Map<String, String> map) {
    }

    @Override
    public void restoreFromMap(final Map<String, String> map) {
    }

    @Override
    public String toString() {
        return mProgram + "/" + mSource + " (null event)";
    }
}
