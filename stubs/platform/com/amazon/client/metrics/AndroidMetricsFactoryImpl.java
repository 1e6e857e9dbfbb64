/*
 * Stand-in for the device metrics client library (com.amazon.client.metrics), which no registry
 * serves. The device library sends recorded events to a metrics service; this one keeps a copy of
 * each recorded event (getRecordedEvents) and writes it to the log (tag "Metrics").
 */
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static final String TAG = "Metrics";

    private static AndroidMetricsFactoryImpl sInstance;

    private final List<MetricEvent> mRecordedEvents = new ArrayList<MetricEvent>();

    private AndroidMetricsFactoryImpl() {
    }

    /** The one factory of the process. */
    public static synchronized AndroidMetricsFactoryImpl getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl();
        }
        return sInstance;
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(final String program, final String source,
            final MetricEventType type) {
        return new BasicMetricEvent(program, source, type);
    }

    @Override
    public MetricEvent createMetricEvent(final String program, final String source,
            final MetricEventType type) {
        return new BasicMetricEvent(program, source, type);
    }

    @Override
    public ClickStreamMetricsEvent createClickStreamMetricEvent(final String program,
            final String source) {
        return new ClickStreamMetricsEvent(program, source);
    }

    @Override
    public void record(final MetricEvent event) {
        record(event, Priority.NORMAL);
    }

    @Override
    public void record(final MetricEvent event, final Priority priority) {
        // A copy, since callers keep filling and clearing the event they recorded.
        final MetricEvent copy = new BasicMetricEvent(event.getProgram(), event.getSource(),
                event.getMetricEventType());
        try {
            copy.addDataPoints(event.getAsDataPoints());
        } catch (MetricsException e) {
            Log.e(TAG, "cannot record " + event, e);
            return;
        }
        keep(copy, priority);
    }

    @Override
    public void record(final ClickStreamMetricsEvent event) {
        keep(event, Priority.NORMAL);
    }

    /** The events recorded so far, oldest first. */
    public synchronized List<MetricEvent> getRecordedEvents() {
        return new ArrayList<MetricEvent>(mRecordedEvents);
    }

    private synchronized void keep(final MetricEvent event, final Priority priority) {
        mRecordedEvents.add(event);
        Log.i(TAG, "record " + priority + " " + event);
    }
}
