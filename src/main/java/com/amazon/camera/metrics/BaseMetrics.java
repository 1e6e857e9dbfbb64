package com.amazon.camera.metrics;

import android.content.Context;

import com.amazon.camera.utils.ArgumentValidationUtils;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.MetricsFactory;

/**
 * Base class that holds metrics helpers that are not feature specific.
 */
public abstract class BaseMetrics {

    /**
     * Generic App name common to all Android Camera verticals. Use When creating Average and
     * Aggregate Metric Events.
     */
    public static final String APP_NAME = "Camera";

    private final MetricsFactory mMetricsFactory;

    /**
     * Holds reference instance of the averaging metric event.
     */
    protected MetricEvent mAveragingEvent = null;

    /**
     * Holds reference instance of the aggregate metric event.
     */
    protected MetricEvent mAggregateEvent = null;

    /**
     * Creates an instance of {@link com.amazon.camera.metrics.BaseMetrics}.
     *
     * @param context A {@link android.content.Context} which is used to get the
     *                default {@link MetricsFactory}.
     */
    public BaseMetrics(final Context context) {
        super();
        ArgumentValidationUtils.validateNullArg(context, "context", getClass());
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
    }

    /**
     * Returns the aggregate {@link com.amazon.client.metrics.MetricEvent}.
     *
     * @return The aggregate {@link com.amazon.client.metrics.MetricEvent}.
     */
    public synchronized MetricEvent getAggregateMetricEvent() {
        // Created lazily under the instance lock, so concurrent callers share one aggregating
        // event. getSessionName is read only at this first creation.
        if (mAggregateEvent == null) {
            mAggregateEvent = mMetricsFactory.createConcurrentMetricEvent(APP_NAME,
                    getSessionName(), MetricEventType.AGGREGATING);
        }
        return mAggregateEvent;
    }

    /**
     * Publishing any metrics that have been collected.
     */
    public void publishMetrics() {
        // Only events that a getter or setter has populated are recorded. The references are kept
        // afterwards, so a second call records the same objects again.
        if (mAggregateEvent != null) {
            mMetricsFactory.record(mAggregateEvent);
        }
        if (mAveragingEvent != null) {
            mMetricsFactory.record(mAveragingEvent);
        }
    }

    /**
     * Gets the averaging metric event
     *
     * @return averaging metric event
     */
    public synchronized MetricEvent getAveragingMetricEvent() {
        // Same lock-guarded lazy creation as the aggregate event, but with type AVERAGING.
        if (mAveragingEvent == null) {
            mAveragingEvent = mMetricsFactory.createConcurrentMetricEvent(APP_NAME,
                    getSessionName(), MetricEventType.AVERAGING);
        }
        return mAveragingEvent;
    }

    /**
     * Replaces the cached event. If set to null, the next getAveragingMetricEvent call creates a
     * fresh one.
     */
    void setAveragingMetricEvent(MetricEvent evt) {
        mAveragingEvent = evt;
    }

    /**
     * Same contract as setAveragingMetricEvent, but for the aggregating event.
     */
    void setAggregateMetricEvent(MetricEvent evt) {
        mAggregateEvent = evt;
    }

    /**
     * Returns the session name under which the metric events of the subclass are recorded.
     *
     * @return The session name of the subclass.
     */
    protected abstract String getSessionName();
}
