// Host stand-in for the device's motion: its accelerometer and gyroscope (sensors added to
// Robolectric's sensor manager, whose listeners get the events) and where its cameras point.
//  - hold(orientation): the device held still, turned clockwise by that many degrees from its
//    natural position; the accelerometer reports the gravity of that pose (the orientation
//    listeners work it out from it as on a device).
//  - turn(yaw, pitch): the user turns the device (degrees a second; right and up are positive,
//    0, 0 stops). While it turns, the gyroscope reports the rates every 20 ms (about the device's
//    X axis for yaw and Y for pitch, as for a device held in landscape) and the cameras' views
//    move over the scene: one horizontal (vertical) view angle turns the view by one frame width
//    (height). HostCamera asks view() where the back camera points; the front one turns the other
//    way.
package com.amazon.camera.host;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadow.api.Shadow;

public final class HostMotion {
    private static final long GYRO_PERIOD_MS = 20;

    private static Sensor sAccelerometer;
    private static Sensor sGyroscope;
    private static Handler sHandler;
    /** View direction (degrees) at sSince, and the turning rates (degrees a second). */
    private static float sYaw;
    private static float sPitch;
    private static long sSince;
    private static float sYawRate;
    private static float sPitchRate;

    private HostMotion() {
    }

    /** Adds the sensors; the device rests, pointing at the scene's start (Host.install). */
    static synchronized void install() {
        ShadowSensorManager sensors = Shadow.extract(sensorManager());
        sAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sGyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(sAccelerometer);
        sensors.addSensor(sGyroscope);
        sHandler = new Handler(Looper.getMainLooper());
        sYaw = 0;
        sPitch = 0;
        sYawRate = 0;
        sPitchRate = 0;
        sSince = SystemClock.uptimeMillis();
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
    }

    /** The device held still at this orientation (0, 90, 180, 270: clockwise from natural). */
    public static void hold(int orientation) {
        double a = Math.toRadians(90 - orientation);
        float g = SensorManager.GRAVITY_EARTH;
        send(sAccelerometer, new float[] {(float) (-g * Math.cos(a)), (float) (g * Math.sin(a)),
                0f});
    }

    /** Starts (or with 0, 0 stops) turning the device right and up, in degrees a second. */
    public static void turn(float yawRate, float pitchRate) {
        synchronized (HostMotion.class) {
            float[] view = view();
            sYaw = view[0];
            sPitch = view[1];
            sSince = SystemClock.uptimeMillis();
            sYawRate = yawRate;
            sPitchRate = pitchRate;
            sHandler.removeCallbacksAndMessages(null);
        }
        if (yawRate != 0 || pitchRate != 0) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    float yaw;
                    float pitch;
                    synchronized (HostMotion.class) {
                        yaw = sYawRate;
                        pitch = sPitchRate;
                    }
                    send(sGyroscope, new float[] {(float) -Math.toRadians(yaw),
                            (float) -Math.toRadians(pitch), 0f});
                    sHandler.postDelayed(this, GYRO_PERIOD_MS);
                }
            });
        }
    }

    /** Where the device points now: degrees right and up of where it started. */
    static synchronized float[] view() {
        float seconds = (SystemClock.uptimeMillis() - sSince) / 1000f;
        return new float[] {sYaw + sYawRate * seconds, sPitch + sPitchRate * seconds};
    }

    private static void send(Sensor sensor, float[] values) {
        ShadowSensorManager sensors = Shadow.extract(sensorManager());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
    }
}
