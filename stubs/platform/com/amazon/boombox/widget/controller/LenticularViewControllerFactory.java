/*
 * Stand-in for the device lenticular widget library (com.amazon.boombox.widget.controller), which
 * no registry serves: the default controller follows the device's motion when it has an
 * accelerometer, and plays the frames by time otherwise.
 */
package com.amazon.boombox.widget.controller;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class LenticularViewControllerFactory {
    private LenticularViewControllerFactory() {
    }

    public static LenticularViewController getDefaultController(final Activity activity) {
        final SensorManager sensorManager =
                (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            return new MotionTrackingLenticularViewController(activity);
        }
        return new AutoPlayLenticularViewController();
    }
}
