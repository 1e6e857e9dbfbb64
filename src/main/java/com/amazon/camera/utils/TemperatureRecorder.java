package com.amazon.camera.utils;

import android.util.Log;

import com.amazon.client.metrics.MetricEvent;

/**
 * Records temperature metircs based on Temperature updates received.
 *
 * {@link #updateTemperature} is to be called once for each temperature event.
 * {@link #recordTemperature} is to be called to dump the temperature data into a metric
 * for a particular session. Once called, the recorder will reset it's data, so caller need not
 * reset it.
 *
 */
public class TemperatureRecorder {
    private static final String TAG = TemperatureRecorder.class.getSimpleName();

    // The rate of Temperature change in Celsius / Minute.
    private double mTempChangeCelsiusPerMinute;

    // Last temperature value recorded.
    private long mLastTempTime;
    /**
     * mFirstTempTime and mLastTempTime use -1 to mean no reading yet.
     */
    private int mLastTemperature;
    private long mFirstTempTime;
    private int mFirstTemperature;

    private final long mMinimumSessionTime;

    /**
     * Construct a temperature recorder.
     *
     * @param minSessionTime Temperatures are only recorded for a session if the
     *  difference between first and last temperature update is greater than this.
     */
    public TemperatureRecorder(final long minSessionTime) {
        // Sets the sentinels so the first update becomes the session start.
        mMinimumSessionTime = minSessionTime;
        reset();
    }

    /**
     * Called whenever a new Temperature event is received.
     *
     * @param timestampMillis Time when temperature event was generated.
     * @param temperature The temperature value that was updated.
     */
    public void updateTemperature(final long timestampMillis, final int temperature) {
        // First temperature reading in this session.
        if (mFirstTempTime < 0) {
            // A negative timestamp would look like "no reading" and restart the session.
            mFirstTempTime = timestampMillis;
            mFirstTemperature = temperature;
        } else {
            mLastTempTime = timestampMillis;
            mLastTemperature = temperature;
            // The temperature is divided by 1000 to give Celsius. Example: 40000 at 0 ms and 41000
            // at 120000 ms give 2.0 min and 1.0 °C, so a rate of 0.5.
            final double deltaMinutes = (mLastTempTime - mFirstTempTime) / (1000.0 * 60.0);
            final double deltaCelsius = (mLastTemperature - mFirstTemperature) / 1000.0;
            // A reading with the same timestamp as the first keeps the previous rate and avoids
            // division by zero.
            if (deltaMinutes != 0.0) {
                mTempChangeCelsiusPerMinute = deltaCelsius / deltaMinutes;
            }
        }
    }

    /**
     * Called to record temperature metrics for the duration since the first temperature event
     * received by this recorder since the last time metrics were recorded.
     */
    public void recordTemperature(final MetricEvent metricEvent) {
        // Add the temperature metrics only if threshold is crossed.
        if (mLastTempTime - mFirstTempTime > mMinimumSessionTime) {
            metricEvent.addTimer("TemperatureChangeInCelsiusPerMinute", mTempChangeCelsiusPerMinute);
            // Start and end temperatures are recorded in raw units, not divided by 1000.
            metricEvent.addTimer("TemperatureOnResume", mFirstTemperature);
            metricEvent.addTimer("TemperatureOnPause", mLastTemperature);
            Log.d(TAG, "Recorded temperature metrics");
        }

        // Resets whether or not anything was recorded, so each session starts fresh.
        reset();
    }

    private void reset() {
        mFirstTempTime = -1;
        mLastTempTime = -1;
        mFirstTemperature = 0;
        mLastTemperature = 0;
    }
}
