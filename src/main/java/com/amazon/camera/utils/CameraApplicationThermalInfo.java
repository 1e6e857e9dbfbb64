package com.amazon.camera.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.ixtator.identifies.metrics.MetricsManager;

/**
 * Gathers thermal information (skin temperature and mitigation status) for the Camera app. The information
 * is recorded as session metrics via MetricsManager.
 */
public class CameraApplicationThermalInfo {

    private static final String TAG = CameraApplicationThermalInfo.class.getSimpleName();

    /**
     * Intent name for temperature data.
     */
    private static final String THERMAL_TEMP_INTENT = "amazon.thermal.temp";

    /**
     * Intent name for status mitigation update.
     */
    private static final String THERMAL_INFO_INTENT = "amazon.thermal.info";

    /**
     * Skin Temperature extra.
     */
    private static final String SKIN_TEMP_EXTRA = "skinTemperature";

    /**
     * Current mitigation extra.
     */
    private static final String CURRENT_MITIGATION_EXTRA = "currentMitigation";

    /**
     * Pending mitigation extra.
     */
    private static final String PENDING_MITIGATION_EXTRA = "pendingMitigation";

    /**
     * Camera mitigation extra.
     */
    private static final String CAMERA_MITIGATION_EXTRA = "cameraMitigation";

    private final Context mContext;

    private final MetricsManager mMetricsManager;

    private final BroadcastReceiver mReceiver;

    private final TemperatureRecorder mTemperatureRecorder;

    private final MitigationRecorder mCurrentMitigationRecorder;

    private final MitigationRecorder mPendingMitigationRecorder;

    private final MitigationRecorder mCameraMitigationRecorder;

    /**
     * Stays true until the first mitigation intent is handled, even if temperature intents arrive
     * before it. Counters recorded while it is true get the "InitialThermalMitigation_" prefix;
     * later ones get "UpdatedThermalMitigation_".
     */
    private boolean mFirstIntent = true;

    /**
     * Creates a new Object for gathering and recording thermal information for the Camera app.
     *
     * @param context application context, cannot be {@code null}
     * @param metricsManager the wrapper MetricsManager for recording the information
     * @param minSessionTime minimum session time in milliseconds, passed to the temperature recorder
     *
     * @throws IllegalArgumentException if context is {@code null}
     */
    public CameraApplicationThermalInfo(
            Context context,
            MetricsManager metricsManager,
            long minSessionTime) {
        // Only context is checked here; metricsManager is used later without a check.
        ArgumentValidationUtils.validateNullArg(context, "context", CameraApplicationThermalInfo.class);

        mContext = context;
        mMetricsManager = metricsManager;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CameraApplicationThermalInfo.this.handleReceivedIntent(intent);
            }
        };
        mTemperatureRecorder = new TemperatureRecorder(minSessionTime);
        // The prefixes keep the three mitigation kinds apart in metric names. Each recorder tracks
        // its own last value.
        mCurrentMitigationRecorder = new MitigationRecorder("Current_");
        mPendingMitigationRecorder = new MitigationRecorder("Pending_");
        mCameraMitigationRecorder = new MitigationRecorder("Camera_");
    }

    /**
     * Listens to intents for thermal information data, and records them to the metrics
     * tracked by the wrapper.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(THERMAL_INFO_INTENT);
        intentFilter.addAction(THERMAL_TEMP_INTENT);

        // For sticky broadcasts, registerReceiver returns the latest matching intent. Handling it
        // right away records the state at registration as the initial value.
        Intent intent = mContext.registerReceiver(mReceiver, intentFilter);
        Log.d(TAG, "Registered for thermal intents");

        if (intent != null) {
            handleReceivedIntent(intent);
        } else {
            // With no sticky intent there is no initial state, so every later mitigation value
            // counts as an update.
            mFirstIntent = false;
        }
    }

    /**
     * Unregisters the receiver for thermal information data, and records the
     * temperature statistics to the metrics tracked by the wrapper.
     */
    public void unregisterReceiver() {
        mContext.unregisterReceiver(mReceiver);
        Log.d(TAG, "Unregistered thermal intent receiver");
        // Temperature statistics are written after unregistering, so no later intent can change
        // them.
        mTemperatureRecorder.recordTemperature(mMetricsManager.getSessionMetricEvent());
    }

    /**
     * Handles the received intent regarding thermal information.
     *
     * @param intent the received intent
     */
    private void handleReceivedIntent(Intent intent) {
        // Any intent carrying the skin temperature extra is treated as a temperature reading.
        // Every other matched intent is read as a mitigation update.
        if (intent.hasExtra(SKIN_TEMP_EXTRA)) {
            handleTempIntent(intent);
        } else {
            handleInfoIntent(intent);
        }
    }

    /**
     * Handles the received intent regarding skin temperature.
     *
     * @param intent the received intent
     */
    private void handleTempIntent(Intent intent) {
        // -1 marks a missing extra. Negative readings are dropped rather than recorded.
        int temperature = intent.getIntExtra(SKIN_TEMP_EXTRA, -1);
        if (temperature >= 0) {
            mTemperatureRecorder.updateTemperature(SystemClock.uptimeMillis(), temperature);
        }
    }

    /**
     * Handles the received intent regarding mitigation update.
     *
     * @param intent the received intent
     */
    private void handleInfoIntent(Intent intent) {
        final Bundle intentBundle = intent.getExtras() != null ? intent.getExtras() : Bundle.EMPTY;
        mCurrentMitigationRecorder.onNewValue(intentBundle.get(CURRENT_MITIGATION_EXTRA));
        mPendingMitigationRecorder.onNewValue(intentBundle.get(PENDING_MITIGATION_EXTRA));
        mCameraMitigationRecorder.onNewValue(intentBundle.get(CAMERA_MITIGATION_EXTRA));
        // Cleared only after all three recorders run, so every value in the same intent is tagged
        // as initial.
        mFirstIntent = false;
    }

    /**
     * Records the metric of a counter.
     *
     * @param metricName the name of the counter
     */
    private void addCounter(String metricName) {
        mMetricsManager.getSessionMetricEvent().addCounter(metricName, 1.0);
    }

    /**
     * Generates the metric name related to thermal mitigation information.
     *
     * @param mitigationType the name identifying the type of mitigation information
     * @param mitigationName the mitigation information
     * @param isInitialValue whether the mitigation information is the initial value
     *
     * @return the metric name
     */
    private String getMitigationMetricName(String mitigationType, String mitigationName, boolean isInitialValue) {
        return String.format("%s%s%s",
                             isInitialValue ? "InitialThermalMitigation_" : "UpdatedThermalMitigation_",
                             mitigationType,
                             mitigationName);
    }

    /**
     * Records the metric when receiving mitigation intent data.
     * The metric name contains the type of mitigation data and
     * the mitigation intent data itself.
     */
    private class MitigationRecorder {

        private final String mName;

        private String mLastValue;

        public MitigationRecorder(String name) {
            mName = name;
            mLastValue = null;
        }

        /**
         * Records a counter with a new metric name when the mitigation intent data
         * differs from the last value received.
         *
         * @param currentMitigationData the current mitigation intent data
         */
        public void onNewValue(Object currentMitigationData) {
            // Values are compared by toString(), so a value with unchanged text adds no counter. A
            // null value leaves mLastValue untouched. Example: "2", then "2", then "3" add
            // counters for "2" and "3" only.
            if (currentMitigationData != null && !currentMitigationData.toString().equals(mLastValue)) {
                mLastValue = currentMitigationData.toString();
                // Example: prefix "Current_" with value "2" in the first intent gives
                // "InitialThermalMitigation_Current_2".
                addCounter(getMitigationMetricName(mName, mLastValue, mFirstIntent));
            }
        }
    }
}
