/*
 * Stand-in for the device lenticular widget library (com.amazon.boombox.widget.controller), which
 * no registry serves: steps the view's frames by the device's tilt, read from the accelerometer.
 * In portrait the left-right tilt is tracked, in landscape the tilt about the other axis; a tilt
 * from -15 to +15 degrees (-30 to +30 at low sensitivity) spans the frames from first to last.
 */
package com.amazon.boombox.widget.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class MotionTrackingLenticularViewController extends LenticularViewController
        implements SensorEventListener {
    private static final float NORMAL_HALF_RANGE_DEGREES = 15f;
    private static final float LOW_SENSITIVITY_HALF_RANGE_DEGREES = 30f;
    /** Weight of a new reading in the smoothed tilt. */
    private static final float SMOOTHING = 0.3f;

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private boolean mLowSensitivity;
    private boolean mHasTilt;
    private float mTilt;

    public MotionTrackingLenticularViewController(final Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager == null
                ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setIsLowSensitivity(final boolean lowSensitivity) {
        mLowSensitivity = lowSensitivity;
    }

    @Override
    public void start() {
        mHasTilt = false;
        if (mAccelerometer != null) {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        if (mView == null || mView.getFrameCount() < 2) {
            return;
        }
        final boolean landscape =
                mView.getTrackingOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        final float side = landscape ? event.values[1] : event.values[0];
        final float tilt = (float) Math.toDegrees(Math.atan2(side, event.values[2]));
        mTilt = mHasTilt ? mTilt + SMOOTHING * (tilt - mTilt) : tilt;
        mHasTilt = true;

        final float halfRange = mLowSensitivity
                ? LOW_SENSITIVITY_HALF_RANGE_DEGREES : NORMAL_HALF_RANGE_DEGREES;
        final float fraction = Math.max(0f, Math.min(1f, (mTilt + halfRange) / (2 * halfRange)));
        mView.setFrame(Math.round(fraction * (mView.getFrameCount() - 1)));
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
}
