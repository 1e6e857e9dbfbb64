package com.ixtator.identifies.metrics;

import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;

import com.amazon.client.metrics.MetricEvent;
import com.ixtator.identifies.metrics.MetricNames.ResourceUtilMetrics;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Samples the process's resource use (CPU, memory, threads) into a metric event once per period
 * while started, and records each sample through the metrics manager. The sample taken on stop is
 * left in the event for the manager's next flush.
 */
public class ResourceUtilMetricsReporter {

    private final MetricsManager mMetricsManager;
    private final MetricEvent mMetricEvent;
    private final long mPeriodMillis;

    private Timer mTimer;
    private long mLastCpuTimeMillis;
    private long mLastRealtimeMillis;

    /**
     * @param metricsManager records the samples
     * @param metricEvent the event the samples are written to
     * @param periodMillis time between two samples
     */
    public ResourceUtilMetricsReporter(final MetricsManager metricsManager,
            final MetricEvent metricEvent, final long periodMillis) {
        mMetricsManager = metricsManager;
        mMetricEvent = metricEvent;
        mPeriodMillis = periodMillis;
    }

    /**
     * Starts sampling; the first sample comes one period from now. Does nothing when started.
     */
    public synchronized void start() {
        if (mTimer != null) {
            return;
        }
        mLastCpuTimeMillis = Process.getElapsedCpuTime();
        mLastRealtimeMillis = SystemClock.elapsedRealtime();
        mTimer = new Timer("ResourceUtilMetricsReporter", true);
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (ResourceUtilMetricsReporter.this) {
                    if (mTimer != null) {
                        sample();
                        mMetricsManager.record(mMetricEvent);
                    }
                }
            }
        }, mPeriodMillis, mPeriodMillis);
    }

    /**
     * Stops sampling and writes a last sample to the event. Does nothing when stopped.
     */
    public synchronized void stop() {
        if (mTimer == null) {
            return;
        }
        mTimer.cancel();
        mTimer = null;
        sample();
    }

    private void sample() {
        final long cpuTime = Process.getElapsedCpuTime();
        final long realtime = SystemClock.elapsedRealtime();
        final long wallTime = realtime - mLastRealtimeMillis;
        if (wallTime > 0) {
            // Share of one core used by the process since the last sample, in percent.
            mMetricEvent.incrementCounter(ResourceUtilMetrics.CPU_USAGE,
                    100.0 * (cpuTime - mLastCpuTimeMillis) / wallTime);
        }
        mLastCpuTimeMillis = cpuTime;
        mLastRealtimeMillis = realtime;

        final Runtime runtime = Runtime.getRuntime();
        final long javaHeapUsed = runtime.totalMemory() - runtime.freeMemory();
        mMetricEvent.incrementCounter(ResourceUtilMetrics.MEMORY_ALLOCATED,
                javaHeapUsed + Debug.getNativeHeapAllocatedSize());
        mMetricEvent.incrementCounter(ResourceUtilMetrics.MEMORY_USAGE_PERC,
                100.0 * javaHeapUsed / runtime.maxMemory());
        mMetricEvent.incrementCounter(ResourceUtilMetrics.THREAD_COUNT,
                Thread.getAllStackTraces().size());
    }
}
