/*
 * Sums render frame times per mode, keyed by whatever mode switchMode last set, and record adds
 * each mode's mean and standard deviation as timers on the session metric event, then zeroes the
 * sums. Every public method is synchronized on the instance, so these calls can come from
 * different threads.
 */
package com.amazon.camera.metrics;

import com.amazon.client.metrics.MetricEvent;
import com.ixtator.identifies.metrics.MetricsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * This class encapsulates the metric related to rendering frames as camera previews to screen, accumulated
 * per camera mode.
 */
public class CameraFluidityMetric {
    private static final String TAG = CameraFluidityMetric.class.getSimpleName();

    private final MetricsManager mMetricsManager;

    private final Map<String, Accumulator> mAccumulatorMap = new HashMap<String, Accumulator>();
    private String mCurrentMode = null;

    public CameraFluidityMetric(final MetricsManager metricsManager) {
        mMetricsManager = metricsManager;
    }

    public synchronized void switchMode(String mode) {
        mCurrentMode = mode;
    }

    public synchronized void add(double value) {
        // Before any switchMode call the key is null, which HashMap accepts, so those samples are
        // reported under names ending in "null".
        Accumulator acc = mAccumulatorMap.get(mCurrentMode);
        if (acc == null) {
            acc = new Accumulator();
            mAccumulatorMap.put(mCurrentMode, acc);
        }

        acc.add(value);
    }

    protected synchronized void clear() {
        for (Accumulator acc : mAccumulatorMap.values()) {
            acc.clear();
        }
    }

    public synchronized void record() {
        final MetricEvent sessionMetricEvent = mMetricsManager.getSessionMetricEvent();

        for (Map.Entry<String, Accumulator> elem : mAccumulatorMap.entrySet()) {
            // clear zeroes accumulators but keeps their map entries, so a mode with no samples
            // since the last record has a NaN mean and is skipped.
            if (Double.isNaN(elem.getValue().mean())) {
                continue;
            }

            sessionMetricEvent.addTimer("average_render_frame_time_" + elem.getKey(), elem.getValue().mean());
            sessionMetricEvent.addTimer("stdev_render_frame_time_" + elem.getKey(), elem.getValue().stdev());
        }

        clear();
    }

    private static class Accumulator {
        private double mSum = 0;
        private double mSquaredSum = 0;
        private double mCount = 0;

        public void clear() {
            mSum = 0;
            mSquaredSum = 0;
            mCount = 0;
        }

        public void add(double value) {
            mSum += value;
            mSquaredSum += value * value;
            mCount++;
        }

        public double mean() {
            return (mCount != 0) ? (mSum / mCount) : Double.NaN;
        }

        public double stdev() {
            // Uses mean of squares minus square of mean; for samples 2 and 4 that is 20/2 - 36/4 =
            // 1, so stdev is 1.
            return (mCount != 0) ? Math.sqrt((mSquaredSum / mCount) - ((mSum * mSum) / (mCount * mCount))) : Double.NaN;
        }
    }
}
