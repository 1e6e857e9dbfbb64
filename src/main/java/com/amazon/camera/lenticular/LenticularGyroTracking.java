package com.amazon.camera.lenticular;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * This class is responsible for the gyroscope-based mode in lenticular image taking. Once started,
 * a lenticular image will display based on the device position.
 * 
 * The image can move +/- 30 degrees.
 */
public class LenticularGyroTracking extends LenticularImageTracker implements SensorEventListener {

    /**
     * The total range in degrees over which the image can move
     */
    private final float TRACKING_DEGREES = 60;

    /**
     * Offset value applied against the last position of the image so that callbacks don't occur
     * unnecessarily
     */
    private final float HYSTERESIS = .1f;

    /**
     * The gyroscope sensor that we use.
     */
    private Sensor mGyroscope;

    /**
     * The sensor manager that we use.
     */
    private SensorManager mSensorManager;

    /**
     * The last gyro event timestamp measured.
     */
    private long mLastMeasuredTimestamp;

    /**
     * The delta to the vertical axis in the current orientation.
     */
    private float mAccumulatedYDelta = 0;

    /**
     * The delta to the horizontal axis in the current orientation.
     */
    private float mAccumulatedXDelta = 0;

    /**
     * A new instance of LenticularGyroTracking
     * 
     * @param imageView this is the view that is going to be used to display the images
     * @param images the list of images to display
     */
    public LenticularGyroTracking(final FadeImageView imageView, List<Bitmap> images) {
        super(imageView, images);
    }

    /**
     * Be sure to register and unregister.
     */
    @Override
    public void initialize(Activity activity) {
        mSensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    @Override
    public void register() {
        // The accumulated angles are reset so each registration starts centred, at t = 0.5.
        mAccumulatedXDelta = 0;
        mAccumulatedYDelta = 0;
        mLastMeasuredTimestamp = 0;
        mSensorManager.registerListener(this, mGyroscope, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void unregister() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void setIsPortrait(boolean isPortrait) {
        super.setIsPortrait(isPortrait);
        // The orientation picks which axis is used, so the angles are reset to recentre the image.
        mAccumulatedXDelta = 0;
        mAccumulatedYDelta = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Gets values of rate of rotation in rad/s
        if (mLastMeasuredTimestamp != 0) {
            // length of time between gyro events
            float dT = (event.timestamp - mLastMeasuredTimestamp) / 1000000000.0f;
            // The values are in rad/s and dT is in seconds, so the product is the radians turned.
            // For example, 0.5 rad/s over 0.2 s adds 0.1 rad.
            float yChange = event.values[1] * dT;
            float xChange = event.values[0] * dT;

            mAccumulatedXDelta += xChange;
            mAccumulatedYDelta += yChange;
            calculateT();
        }
        // The first event only stores its timestamp, because dT needs a previous one. register()
        // resets this, so the first event after re-registering also only stores its timestamp.
        mLastMeasuredTimestamp = event.timestamp;
    }

    /**
     * Calculates normalized position, t.
     */
    public void calculateT() {
        // Portrait uses the y rotation axis and landscape uses the x axis.
        if (mPortrait) {
            calculateT(mAccumulatedYDelta);
        } else {
            calculateT(mAccumulatedXDelta);
        }
    }

    private void calculateT(float radiansAngleFromCenter) {
        float degreesAngleFromCenter = radiansAngleFromCenter * (180f / (float)Math.PI);
        // This maps -30..+30 degrees to 0..1. So 0 degrees gives 0.5, +15 gives 0.75 and -30 gives
        // 0.
        float t = (TRACKING_DEGREES / 2 + degreesAngleFromCenter) / TRACKING_DEGREES;
        if ((t - prevIdx) > 0) {
            t -= HYSTERESIS;
        } else {
            t += HYSTERESIS;
        }
        // The clamp comes after the hysteresis shift, so setImage always gets 0..1, even past
        // +/-30 degrees.
        t = Math.min(1, Math.max(0, t));
        setImage(t);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not necessary
    }
}
