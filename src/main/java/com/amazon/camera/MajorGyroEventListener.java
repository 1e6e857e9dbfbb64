/*
 * Watches gyroscope readings and calls a callback whenever the X or Y tilt magnitude is strictly
 * greater than a positive limit. After the superclass handles each reading, the inherited
 * mLatestGyroTilt is checked, and the callback fires on every such reading, not just once. With a
 * limit of 0.5, an X of -0.7 fires the callback and an X of 0.5 does not. startListening registers
 * only once until stopListening clears the flag.
 */
package com.amazon.camera;

import android.hardware.SensorManager;
import android.util.Log;

import com.amazon.sensor.GyroEventListener;

import java.security.InvalidParameterException;

/**
 * Notifies a callback when the gyroscope reports a tilt on the X or Y axis beyond the motion reset limit.
 */
public class MajorGyroEventListener extends GyroEventListener {
    /** Simple callback interface for the listener */
    public interface MajorGyroEventCallback {

        /**
         * on major gyroscopic event detected.
         */
        void onMajorGyroEvent();
    }

    private static final String TAG = MajorGyroEventListener.class.getSimpleName();

    private MajorGyroEventCallback mCallback;
    private final double mMotionResetLimit;
    private boolean mIsStarted = false;

    public MajorGyroEventListener(SensorManager sensorManager, double motionResetLimit) {
        super(sensorManager);
        if (motionResetLimit <= 0) {
            throw new InvalidParameterException("Motion reset value must be greater than zero: "
                    + motionResetLimit);
        }
        mMotionResetLimit = motionResetLimit;
    }

    public void setMajorGyroEventCallback(MajorGyroEventCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onGyroChanged(long timestamp, float[] gyroValues) {
        super.onGyroChanged(timestamp, gyroValues);
        // A null callback turns the check off, but the superclass still receives each reading.
        if (mCallback != null && isMajorGyroEvent()) {
            mCallback.onMajorGyroEvent();
        }
    }

    private boolean isMajorGyroEvent() {
        return Math.abs(mLatestGyroTilt.getAxisX()) > mMotionResetLimit
                || Math.abs(mLatestGyroTilt.getAxisY()) > mMotionResetLimit;
    }

    @Override
    public void startListening() {
        Log.d(TAG, "startListening");
        if (!mIsStarted) {
            Log.v(TAG, "starting listening");
            mIsStarted = true;
            super.startListening();
        }
    }

    @Override
    public void stopListening() {
        Log.d(TAG, "stopListening");
        // Always forwards to the superclass, even when the listener was not started.
        super.stopListening();
        mIsStarted = false;
    }
}
