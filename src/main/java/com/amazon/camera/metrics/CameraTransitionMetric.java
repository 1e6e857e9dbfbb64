package com.amazon.camera.metrics;

import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.ixtator.identifies.ServiceRegistry;
import com.ixtator.identifies.metrics.MetricsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A class for easy collection of timer metrics for camera operations. Collection is split into two groups difference by
 * whether it is before the {@link #BOOT_TIME}. Metric events record both metric types. Stable Metric Events only record
 * metrics whose timers were started after {@link #BOOT_TIME}.
 */
public class CameraTransitionMetric {

    // Constant used for stabilized metric
    static final int BOOT_TIME = (int) TimeUnit.MINUTES.toMillis(5);

    /**
     * BOOT_TIME is 300000 ms of uptime since boot.
     */
    private static final String TAG = CameraTransitionMetric.class.getName();

    private final MetricsManager mMetricsManager;

    /**
     * Holds timers started before BOOT_TIME; these are left out of the stable event.
     */
    private final List<TransitionTimer> mUnstableTimerList;
    private final Map<TransitionEndState, TransitionTimer> mTransitionsByEndState = new ConcurrentHashMap<TransitionEndState, TransitionTimer>();

    private MetricEvent mMetricEvent;
    private MetricEvent mStableMetricEvent;

    /**
     * Types of camera state transition times, used to organize the metric.
     */
    public enum TransitionType {
        /**
         * The metric name for each type is used as the prefix of every timer name.
         */
        CAMERA_ID("camera_id_transition_time"),
        MODE("mode_transition_time");

        private String mMetricName;

        private TransitionType(final String metricName) {
            mMetricName = metricName;
        }

        public String getMetricNameForType() {
            return mMetricName;
        }
    }

    /**
     * We allow only one instance of this class so clients must use {@link ServiceRegistry} and not local singletons.
     *
     * @param metricsManager
     *            The metric manager to record metrics with.
     */
    public CameraTransitionMetric(final MetricsManager metricsManager) {
        // Only the first instance can be built this way. Any later construction throws once
        // ServiceRegistry holds one.
        if (ServiceRegistry.hasService(CameraTransitionMetric.class)) {
            throw new IllegalStateException("Use ServiceRegistry.getInstance() to access transition metric");
        }

        mMetricsManager = metricsManager;
        mMetricEvent = mMetricsManager.createConcurrentMetricEvent("CameraTransition");
        mStableMetricEvent = mMetricsManager.createConcurrentMetricEvent("StabilizedCameraTransition");
        mUnstableTimerList = new ArrayList<TransitionTimer>();
    }

    /**
     * Clears all started transition timers.
     */
    void clear() {
        mTransitionsByEndState.clear();
    }

    /**
     * Start a timer, keyed by the end transition state. Two unique transitions cannot have the same end transition
     * state.
     *
     * @param fromState
     *            The start transition state for metric naming.
     * @param toState
     *            The end transition state for keying metric collection, and metric naming.
     * @param type
     *            The type of transition, used for metric naming.
     */
    public void startTransitionTimer(final String fromState, final String toState, final TransitionType type) {
        final TransitionTimer transitionTimer = new TransitionTimer(fromState, toState, type);
        final TransitionEndState endState = new TransitionEndState(toState, type);
        // A new timer with the same end state and type replaces the earlier one in the map.
        mTransitionsByEndState.put(endState, transitionTimer);

        if (SystemClock.uptimeMillis() < BOOT_TIME) {
            mUnstableTimerList.add(transitionTimer);
        }
    }

    /**
     * Stop a timer, keyed by the end state from the start.
     *
     * @param toState
     *            The end state transition which will stop its respective timer.
     * @param type
     *            The type of transition
     */
    public void stopTransitionTimer(final String toState, final TransitionType type) {
        // -1 matches neither camera facing constant, so no per-camera timer is added.
        stopTransitionTimer(toState, type, -1);
    }

    /**
     * Stop a timer, keyed by the end state from the start. Also records with the initial camera id. The metric is
     * recorded for both stable and unstable metricEvents.
     *
     * @param toState
     *            The end state transition which will stop its respective timer.
     * @param type
     *            The type of transition
     * @param cameraId
     *            The initial camera id being transitioned from.
     */
    public void stopTransitionTimer(final String toState, final TransitionType type, final int cameraId) {
        final TransitionEndState endState = new TransitionEndState(toState, type);
        final TransitionTimer transitionTimer = mTransitionsByEndState.get(endState);

        if (transitionTimer != null) {
            Log.d(TAG, "adding timer: " + transitionTimer.getTimerName() + " with value "
                    + transitionTimer.getTimerValue());
            // Each getTimerValue call reads the clock again, so the values added to the different
            // events can differ slightly.
            mMetricEvent.addTimer(transitionTimer.getTimerName(), transitionTimer.getTimerValue());

            final boolean unstableTimer = mUnstableTimerList.contains(transitionTimer);
            if (!unstableTimer) {
                mStableMetricEvent.addTimer(transitionTimer.getTimerName(), transitionTimer.getTimerValue());
            }

            // Only the back (0) and front (1) facing ids get an extra timer whose name carries the
            // id.
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK || cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mMetricEvent.addTimer(transitionTimer.getTimerName(cameraId), transitionTimer.getTimerValue());

                if (!unstableTimer) {
                    mStableMetricEvent.addTimer(transitionTimer.getTimerName(cameraId), transitionTimer.getTimerValue());
                }
            }

            // After this, stopping the same end state again records nothing until a new start.
            mUnstableTimerList.remove(transitionTimer);
            mTransitionsByEndState.remove(endState);
        }
    }

    /**
     * Record the metrics to Metrics Manager.
     */
    public void record() {
        mMetricsManager.record(mMetricEvent);
        mMetricsManager.record(mStableMetricEvent);
    }

    /**
     * Reset metric event collectors with an optional debug trace name. For naming metric.
     *
     * @param debugTraceName
     *            The debug trace name.
     */
    public void overrideMetricEvent(final String debugTraceName) {
        // Both events are replaced. Values already added to the old events reach the metrics
        // manager only if record() ran before this call.
        mMetricEvent = mMetricsManager.createConcurrentMetricEvent("CameraTransition" + debugTraceName);
        mStableMetricEvent = mMetricsManager.createConcurrentMetricEvent("StabilizedCameraTransition"
                + debugTraceName);
    }

    /**
     * Simple datatype for storing end state and type.
     */
    private static class TransitionEndState {
        /**
         * This is a map key: equality on end state and type lets a new instance built in stop find
         * the timer stored by start.
         */
        private final String mEndState;
        private final TransitionType mType;

        public TransitionEndState(final String endState, final TransitionType type) {
            super();
            mEndState = endState;
            mType = type;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((mEndState == null) ? 0 : mEndState.hashCode());
            result = prime * result + ((mType == null) ? 0 : mType.hashCode());
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (getClass() != obj.getClass()) {
                return false;
            }

            final TransitionEndState other = (TransitionEndState) obj;
            if (mEndState == null) {
                if (other.mEndState != null) {
                    return false;
                }

            } else if (!mEndState.equals(other.mEndState)) {
                return false;
            }

            if (mType != other.mType) {
                return false;
            }

            return true;
        }
    }

    /**
     * Datatype for timer information
     */
    private static class TransitionTimer {
        private final String mFromState;
        private final String mToState;
        private final long mStartTime;
        private final TransitionType mType;

        public TransitionTimer(final String fromState, final String toState, final TransitionType type) {
            super();
            mFromState = fromState;
            mToState = toState;
            mType = type;
            // The start time comes from the monotonic elapsed clock, so a wall clock change during
            // a transition does not shift the elapsed value.
            mStartTime = SystemClock.elapsedRealtime();
        }

        public String getTimerName() {
            // For example, a MODE transition from "photo" to "video" is named
            // mode_transition_time_photo_video, and the id variant adds "_1".
            return mType.getMetricNameForType() + "_" + mFromState + "_" + mToState;
        }

        public String getTimerName(final int id) {
            return mType.getMetricNameForType() + "_" + mFromState + "_" + mToState + "_" + Integer.toString(id);
        }

        public double getTimerValue() {
            return SystemClock.elapsedRealtime() - mStartTime;
        }
    }

}
