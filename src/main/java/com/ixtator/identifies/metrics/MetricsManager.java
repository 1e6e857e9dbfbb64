package com.ixtator.identifies.metrics;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.Priority;

import java.util.Map;

/**
 * Top level context for managing all the metrics operations.
 */
public interface MetricsManager {
    /**
     * In MetricsManagerImpl these events are not added to the managed set. stop() never flushes
     * them, so callers must pass them to record themselves.
     */
    public MetricEvent createConcurrentMetricEvent(String source, MetricEventType type);
    public MetricEvent createConcurrentMetricEvent(String source);
    public MetricEvent createConcurrentMetricEvent(String program, String source);

    /**
     * Creates a metric event managed by this metrics manager. The metric held in this MetricManager will be
     * cleared and recorded automatically upon a call to stop.
     * @param source for the metric event
     * @return a new metrics event managed by this metrics manager and created with the given source.
     */
    public MetricEvent createManagedMetricEvent(String source);

    /**
     * Events from this method are not managed. Record their data right away through record().
     */
    @Deprecated
    public MetricEvent createMetricEvent(String source);

    /** @return the single metric event that is used to collect current session-related metrics. */
    public MetricEvent getSessionMetricEvent();

    /** @return the current session metadata. */
    public Map<String, String> getMetricsSessionMetadata();

    /** @return the metric event used to collect resource utilization metrics. */
    public MetricEvent getResourceUtilMetricEvent();

    /**
     * In MetricsManagerImpl the one-argument form records at Priority.NORMAL. Every record clears
     * the given event afterwards.
     */
    void record(MetricEvent metricEvent);
    void record(MetricEvent metricEvent, Priority priority);

    /** Starts the metric collection */
    public void start();

    /** Stops the metric collection and flushes all metrics */
    public void stop();

    /**
     * Manually flushes all uncommitted metric events managed by this metrics manager.
     * These metrics are guaranteed to be written to the given MetricsFactory at the end of this method call.
     */
    public void flushMetrics();

    /**
     * While special mode is on, recorded events go out under the program name plus the suffix. A
     * leading underscore is added to the suffix if it is missing.
     */
    public void turnOnSpecialMode(String suffix);
    public void turnOffSpecialMode();

    /**
     * There is no matching turn-off. Once this is on, MetricsManagerImpl records every event at
     * HIGH priority for the rest of its lifetime.
     */
    public void turnOnHighPriority();

    /** Factory for creating MetricsManagers */
    public interface MetricsManagerFactory {
        /** Creates a MetricsManager with the given program context */
        public abstract MetricsManager create(MetricsFactory factory, String programName);
    }
}
