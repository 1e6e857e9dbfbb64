/*
 * Turns the platform sensor callback into one abstract onGyroChanged call that carries each
 * event's timestamp and values array, and ignores accuracy changes.
 */
package com.amazon.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Listener class which allows caller to simply implement the onGyroChanged method
 *
 */
public abstract class CameraGyroEventListener implements SensorEventListener
{
    @Override
    public void onSensorChanged( SensorEvent event )
    {
        onGyroChanged(event.timestamp, event.values);
    }

    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy )
    {
    }

    public abstract void onGyroChanged( long timestamp, float[] values );
}
