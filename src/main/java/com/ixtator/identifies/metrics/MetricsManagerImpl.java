package com.ixtator.identifies.metrics;

import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.MetricsException;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.NullMetricEvent;
import com.amazon.client.metrics.Priority;
import com.dp.framework.session.Session;
import com.ixtator.identifies.ServiceRegistry;
import com.ixtator.identifies.ServiceRegistryKeys;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a MetricsFactory. It tracks managed events so that stop() and flushMetrics() can record
 * them, and it drives a periodic resource-utilization reporter.
 */
public class MetricsManagerImpl implements MetricsManager {

    private static final String TAG = MetricsManagerImpl.class.getSimpleName();

    private static final MetricEventType DEFAULT_TYPE = MetricEventType.AVERAGING;

    /**
     * 1 * 60 * 1000 = 60000 ms: the resource reporter's period of one minute.
     */
    public static final long PERIOD_IN_MILLIS = 1 * 60 * 1000;

    private final MetricsFactory mFactory;

    private final String mProgramName;

    private final MetricEvent mResourceUtilMetricEvent;

    /**
     * The list of metric events managed by this metrics manager. All metric events managed by
     * this mgr must be recorded to this list and will be flushed upon calling stop.
     */
    private final Set<MetricEvent> mManagedMetricEvents;

    /** Utility to write current resource utilization stats */
    private final ResourceUtilMetricsReporter mResourceUtilsMetricsReporter;

    /** Session holding the metrics session entity; looked up lazily. */
    private Session<MetricsSession> mSession = null;

    private boolean mSpecialModeEnabled = false;
    private String mSpecialMetricsSuffix = "";

    private boolean mHighPriorityEnabled = false;

    /**
     * Use MetricsManagerImplFactory to create instances.
     */
    private MetricsManagerImpl(final MetricsFactory factory, final String programName) {
        mFactory = factory;
        mProgramName = programName;

        // Synchronized because events may be added from any thread. Iteration must still hold the
        // set's monitor, as flushMetrics does.
        mManagedMetricEvents = Collections.synchronizedSet(new HashSet<MetricEvent>());

        // Order matters here. The set must exist before createManagedMetricEvent adds to it, and
        // the reporter writes into this managed event, so flushes include its data.
        mResourceUtilMetricEvent = createManagedMetricEvent(MetricNames.ResourceUtilMetrics.METRIC_NAME);
        mResourceUtilsMetricsReporter =
                new ResourceUtilMetricsReporter(this, mResourceUtilMetricEvent, PERIOD_IN_MILLIS);

        // The session lookup is deferred to the first getMetricsSession() call.
        mSession = null;
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(final String source, MetricEventType metricEventType) {
        return createConcurrentMetricEvent(mProgramName, source, metricEventType);
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(final String source) {
        return createConcurrentMetricEvent(mProgramName, source);
    }

    /**
     * Creates a concurrent metric event with a program name different from
     * the main program name for this metrics manager, which is given on instantiation there.
     * @param program to override the main program name used to create this metric event
     * @param source for this metric event
     * @return a new metric event with the given program name and source
     */
    @Override
    public MetricEvent createConcurrentMetricEvent(final String program, final String source) {
        return createConcurrentMetricEvent(program, source, DEFAULT_TYPE);
    }

    /**
     * All concurrent-event creation funnels through this overload into the factory.
     */
    MetricEvent createConcurrentMetricEvent(final String program, final String source,
                                            MetricEventType metricEventType) {
        return mFactory.createConcurrentMetricEvent(program, source, metricEventType);
    }

    @Override
    public MetricEvent createManagedMetricEvent(String source) {
        // Managed events are never removed from the set, so every call grows it for the manager's
        // lifetime.
        MetricEvent metricEvent = createConcurrentMetricEvent(mProgramName, source);
        mManagedMetricEvents.add(metricEvent);
        return metricEvent;
    }

    @Override
    @Deprecated
    public MetricEvent createMetricEvent(final String source) {
        return createMetricEvent(mProgramName, source);
    }

    /**
     * Creates a metric event with a program name as given outside the
     * context of the main metric program name for this metrics manager.
     * It is not recommended to use this method, since these
     * metric events won't be managed, i.e. stored, flushed, etc by this object.
     * Proper use of this method should only involve creating metric events with data points that
     * you want to record right away to the MetricsManager via the record method.
     * @param program to override the main program name used to create this metric event
     * @param source for this metric event
     * @return a new metric event with the given program name and source
     */
    MetricEvent createMetricEvent(final String program, final String source) {
        return mFactory.createMetricEvent(program, source, DEFAULT_TYPE);
    }

    @Override
    public MetricEvent getSessionMetricEvent() {
        // While the session is not ready, each call returns a new NullMetricEvent.
        return getMetricsSession() != null ? getMetricsSession().getMetricEvent() : new NullMetricEvent(mProgramName, MetricNames.SessionMetrics.METRIC_NAME);
    }

    @Override
    public Map<String, String> getMetricsSessionMetadata() {
        // The fallback map is new on every call and never stored, so writes to it are lost.
        return getMetricsSession() != null ? getMetricsSession().getMetadata() : new HashMap<String, String>();
    }

    @Override
    public MetricEvent getResourceUtilMetricEvent() {
        return mResourceUtilMetricEvent;
    }

    private MetricsSession getMetricsSession() {
        // The METRIC_SESSION service must be registered by the first call. Once found, the lookup
        // is cached.
        if (mSession == null) {
            mSession = ServiceRegistry.getService(ServiceRegistryKeys.METRIC_SESSION);
        }
        // Returns null until the session reports it is ready; callers fall back to their defaults.
        return mSession.isReadyForUse() ? mSession.getSessionEntity() : null;
    }

    @Override
    public void stop() {
        // The reporter is stopped first; then every managed event that has data is recorded.
        mResourceUtilsMetricsReporter.stop();
        flushMetrics();
    }

    @Override
    public void start() {
        mResourceUtilsMetricsReporter.start();
    }

    @Override
    public void flushMetrics() {
        // Holding the set's monitor is required while iterating a synchronizedSet. record() also
        // locks this manager, so the lock order is the set first, then the manager.
        synchronized (mManagedMetricEvents) {
            for (MetricEvent me : mManagedMetricEvents) {
                // Empty events are skipped. record() clears each event, so a second flush with no
                // new data records nothing.
                if (me.hasDataPoints()) {
                    record(me);
                }
            }
        }
    }

    @Override
    public synchronized void record(MetricEvent metricEvent) {
        record(metricEvent, Priority.NORMAL);
    }

    @Override
    public synchronized void record(MetricEvent metricEvent, Priority priority) {
        // In special mode the data points are copied into a new event under program + suffix, and
        // only that copy is written. If the copy fails, the error is logged and the copy is still
        // recorded. The original is cleared in both branches.
        if (mSpecialModeEnabled) {
            MetricEvent specialEvent = mFactory.createMetricEvent(metricEvent.getProgram() + mSpecialMetricsSuffix,
                    metricEvent.getSource(), metricEvent.getMetricEventType());

            try {
                specialEvent.addDataPoints(metricEvent.getAsDataPoints());
            } catch (MetricsException e) {
                Log.e(TAG, e.getMessage());
            }
            doRecordMetric(specialEvent, priority);
        } else {
            doRecordMetric(metricEvent, priority);
        }

        // Clear the metric event once it has been recorded.
        metricEvent.clear();
    }

    private void doRecordMetric(MetricEvent metricEvent, Priority priority) {
        // High-priority mode overrides whatever priority the caller asked for.
        if (mHighPriorityEnabled) {
            mFactory.record(metricEvent, Priority.HIGH);
        } else {
            mFactory.record(metricEvent, priority);
        }
    }

    @Override
    public void turnOnSpecialMode(String suffix) {
        // For example, "test" becomes "_test" and "_test" stays as is, so program "Camera" becomes
        // "Camera_test". A null suffix throws.
        mSpecialMetricsSuffix = suffix.startsWith("_") ? suffix : "_" + suffix;
        mSpecialModeEnabled = true;
        Log.v(TAG, "Switched ON special metrics mode with suffix: " + mSpecialMetricsSuffix);
    }

    @Override
    public void turnOffSpecialMode() {
        mSpecialModeEnabled = false;
        mSpecialMetricsSuffix = "";
        Log.v(TAG, "Switched OFF special metrics mode.");
    }

    @Override
    public void turnOnHighPriority() {
        mHighPriorityEnabled = true;
    }

    public static final class MetricsManagerImplFactory implements MetricsManagerFactory {
        /**
         * An eagerly created singleton; construction happens only through create().
         */
        private static final MetricsManagerImplFactory INSTANCE = new MetricsManagerImplFactory();

        private MetricsManagerImplFactory() { }

        public static MetricsManagerImplFactory getInstance() {
            return INSTANCE;
        }

        @Override
        public MetricsManagerImpl create(final MetricsFactory factory, final String programName) {
            return new MetricsManagerImpl(factory, programName);
        }
    }
}
