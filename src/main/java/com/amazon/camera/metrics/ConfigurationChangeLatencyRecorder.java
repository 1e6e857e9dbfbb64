/*
 * Times how long a configuration change takes and adds that duration as a timer to the averaging
 * metric event of the given metrics object. The timer's name is built from the layout orientation
 * before and after the change. Calls must come as onConfigurationChangeStart, then
 * onConfigurationChangeStop. The remembered orientation is read from the orientation model at
 * construction and updated only when a stop completes.
 */
package com.amazon.camera.metrics;

import com.amazon.camera.SystemClock;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.utils.Clock;

/**
 * A class to record metrics about configuration changes in Camera.
 * <p>
 * Currently, only supports detecting orientation change, but can be modified to support other kinds of changes if necessary.
 */
public class ConfigurationChangeLatencyRecorder {
    private static final String ORIENTATION_CHANGE_TIME_PREFIX = "OrientationChangeTime_";
    private static final String LANDSCAPE = "Landscape";
    private static final String PORTRAIT = "Portrait";
    private final Metrics mMetrics;
    private final OrientationModel mOrientationModel;
    private final Clock mClock;
    /**
     * True from a start until the next stop; stop throws IllegalStateException while it is false.
     */
    private boolean mConfigurationChangeStarted;
    private long mOnConfigStartTime;
    /**
     * Orientation before the change being timed, which supplies the first half of the metric name.
     */
    private boolean mIsLastKnownLayoutOrientationLandscape;

    public ConfigurationChangeLatencyRecorder(Metrics metrics, OrientationModel orientationModel) {
        this(metrics, orientationModel, new SystemClock());
    }

    ConfigurationChangeLatencyRecorder(Metrics metrics, OrientationModel orientationModel, Clock clock) {
        mMetrics = metrics;
        mOrientationModel = orientationModel;
        mClock = clock;
        mConfigurationChangeStarted = false;
        mIsLastKnownLayoutOrientationLandscape = mOrientationModel.isLandscapeLayout();
    }

    public void onConfigurationChangeStart() {
        mConfigurationChangeStarted = true;
        // Calling start again before a stop replaces this time, so only the latest start is
        // measured.
        mOnConfigStartTime = mClock.uptimeMillis();
    }

    public void onConfigurationChangeStop() {
        if (!mConfigurationChangeStarted) {
            throw new IllegalStateException("Can't call onConfigurationChangeStop if it hasn't been started");
        }
        // Cleared before recording, so a second stop without a new start throws.
        mConfigurationChangeStarted = false;
        boolean isLandscape = mOrientationModel.isLandscapeLayout();
        String metricsString = getOrientationMetricsString(isLandscape);

        Long configChangeDuration = mClock.getElapsedTimeFromTargetTimeToCurrent(mOnConfigStartTime);
        mMetrics.getAveragingMetricEvent().addTimer(metricsString, configChangeDuration);

        //after recording time, update the last known layout orientation
        mIsLastKnownLayoutOrientationLandscape = isLandscape;
    }

    private String getOrientationMetricsString(boolean isLandscape) {
        // For example, landscape before and portrait now gives
        // OrientationChangeTime_LandscapeToPortrait, while an unchanged layout gives
        // PortraitToPortrait or LandscapeToLandscape.
        return String.format("%s%sTo%s",
                ORIENTATION_CHANGE_TIME_PREFIX,
                getOrientationString(mIsLastKnownLayoutOrientationLandscape),
                getOrientationString(isLandscape));
    }

    private String getOrientationString(boolean isLandscape) {
        return isLandscape ? LANDSCAPE : PORTRAIT;
    }
}
