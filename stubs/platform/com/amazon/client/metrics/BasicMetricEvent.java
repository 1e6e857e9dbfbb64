/*
 * Stand-in for the device metrics client library (com.amazon.client.metrics), which no registry
 * serves: the event that the factory creates. Safe to use from several threads.
 */
package com.amazon.client.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BasicMetricEvent implements MetricEvent {
    private static final String TAG = "MetricEvent";
    private static final String COUNTER_KEY_PREFIX = "counter:";
    private static final String TIMER_KEY_PREFIX = "timer:";

    private final String mProgram;
    private final String mSource;
    private final MetricEventType mType;
    /** Data points by key (type prefix + name), in the order they were first added. */
    private final Map<String, DataPoint> mDataPoints = new LinkedHashMap<String, DataPoint>();
    /** Start times (elapsed realtime, ms) of the running timers. */
    private final Map<String, Long> mRunningTimers = new HashMap<String, Long>();

    public BasicMetricEvent(final String program, final String source, final MetricEventType type) {
        mProgram = program;
        mSource = source;
        mType = type;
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
        return mType;
    }

    @Override
    public synchronized void incrementCounter(final String name, final double value) {
        final DataPoint old = mDataPoints.get(COUNTER_KEY_PREFIX + name);
        add(new DataPoint(name, DataPoint.Type.COUNTER, value, old == null ? 1 : 0));
    }

    @Override
    public synchronized void addCounter(final String name, final double value) {
        add(new DataPoint(name, DataPoint.Type.COUNTER, value, 1));
    }

    @Override
    public synchronized void addTimer(final String name, final double value) {
        add(new DataPoint(name, DataPoint.Type.TIMER, value, 1));
    }

    @Override
    public synchronized void startTimer(final String name) {
        mRunningTimers.put(name, SystemClock.elapsedRealtime());
    }

    @Override
    public synchronized void stopTimer(final String name) {
        final Long start = mRunningTimers.remove(name);
        if (start == null) {
            Log.w(TAG, "stopTimer without startTimer: " + name);
            return;
        }
        addTimer(name, SystemClock.elapsedRealtime() - start);
    }

    @Override
    public synchronized boolean hasDataPoints() {
        return !mDataPoints.isEmpty();
    }

    @Override
    public synchronized List<DataPoint> getAsDataPoints() {
        return new ArrayList<DataPoint>(mDataPoints.values());
    }

    @Override
    public synchronized void addDataPoints(final List<DataPoint> dataPoints) throws MetricsException {
        if (dataPoints == null) {
            throw new MetricsException("no data points");
        }
        for (final DataPoint dataPoint : dataPoints) {
            if (dataPoint == null || dataPoint.getName() == null || dataPoint.getType() == null) {
                throw new MetricsException("invalid data point: " + dataPoint);
            }
            add(dataPoint);
        }
    }

    @Override
    public synchronized void clear() {
        mDataPoints.clear();
    }

    @Override
    public synchronized void saveToMap(final Map<String, String> map) {
        for (final Map.Entry<String, DataPoint> entry : mDataPoints.entrySet()) {
            final DataPoint dataPoint = entry.getValue();
            map.put(entry.getKey(), dataPoint.getSum() + "," + dataPoint.getSamples());
        }
    }

    @Override
    public synchronized void restoreFromMap(final Map<String, String> map) {
        final List<DataPoint> restored = new ArrayList<DataPoint>();
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            final String key = entry.getKey();
            final DataPoint.Type type;
            final String name;
            if (key.startsWith(COUNTER_KEY_PREFIX)) {
                type = DataPoint.Type.COUNTER;
                name = key.substring(COUNTER_KEY_PREFIX.length());
            } else if (key.startsWith(TIMER_KEY_PREFIX)) {
                type = DataPoint.Type.TIMER;
                name = key.substring(TIMER_KEY_PREFIX.length());
            } else {
                continue;
            }
            final String value = entry.getValue();
            final int comma = value == null ? -1 : value.indexOf(',');
            if (comma < 0) {
                throw new IllegalArgumentException("unreadable data point " + key + "=" + value);
            }
            // NumberFormatException is an IllegalArgumentException.
            restored.add(new DataPoint(name, type, Double.parseDouble(value.substring(0, comma)),
                    Integer.parseInt(value.substring(comma + 1))));
        }
        mDataPoints.clear();
        for (final DataPoint dataPoint : restored) {
            add(dataPoint);
        }
    }

    /** Adds the sum and samples of the data point to the one with the same name and type. */
    private void add(final DataPoint dataPoint) {
        final String key = (dataPoint.getType() == DataPoint.Type.COUNTER
                ? COUNTER_KEY_PREFIX : TIMER_KEY_PREFIX) + dataPoint.getName();
        final DataPoint old = mDataPoints.get(key);
        mDataPoints.put(key, old == null ? dataPoint : new DataPoint(dataPoint.getName(),
                dataPoint.getType(), old.getSum() + dataPoint.getSum(),
                old.getSamples() + dataPoint.getSamples()));
    }

    @Override
    public synchronized String toString() {
        final StringBuilder text = new StringBuilder(mProgram + "/" + mSource + " " + mType + " {");
        String separator = "";
        for (final DataPoint dataPoint : mDataPoints.values()) {
            text.append(separator).append(dataPoint.getName()).append('=')
                    .append(dataPoint.getValue(mType));
            separator = ", ";
        }
        return text.append('}').toString();
    }
}
