/*
 * Stand-in for the device metrics client library (com.amazon.client.metrics), which no registry
 * serves: one named counter or timer of an event, as the sum of its samples and their number.
 */
package com.amazon.client.metrics;

public final class DataPoint {
    public enum Type {
        COUNTER,
        TIMER
    }

    private final String mName;
    private final Type mType;
    private final double mSum;
    private final int mSamples;

    public DataPoint(final String name, final Type type, final double sum, final int samples) {
        mName = name;
        mType = type;
        mSum = sum;
        mSamples = samples;
    }

    public String getName() {
        return mName;
    }

    public Type getType() {
        return mType;
    }

    public double getSum() {
        return mSum;
    }

    public int getSamples() {
        return mSamples;
    }

    /** The value reported for an event of the given type. */
    public double getValue(final MetricEventType eventType) {
        return eventType == MetricEventType.AVERAGING && mSamples > 0 ? mSum / mSamples : mSum;
    }

    @Override
    public String toString() {
        return mType + " " + mName + "=" + mSum + "/" + mSamples;
    }
}
