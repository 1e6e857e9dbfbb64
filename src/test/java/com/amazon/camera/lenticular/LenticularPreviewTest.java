/*
 * Opens the camera in lenticular mode, takes three frames of three input pictures, and checks
 * which input the preview shows. One test feeds simulated accelerometer readings so that the lean
 * picks the frame. Two others turn on accessibility with touch exploration, either before or after
 * the preview opens, then step the main looper 100 ms at a time to watch the frames play on their
 * own. Each test launches in setUp and closes in tearDown through LenticularTest, and a shown
 * frame is traced back to its input by comparing bitmaps.
 */
package com.amazon.camera.lenticular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import com.amazon.boombox.widget.LenticularView;
import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.CameraActivity;
import com.amazon.camera.LenticularTest;
import com.amazon.camera.R;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LenticularPreviewTest {
    /**
     * Set in setUp and closed in tearDown, so each test works on a freshly launched activity.
     */
    private ActivityController<AmazonCameraActivity> mController;

    @Before
    public void setUp() {
        // REQUESTED_MODE carries the enum's name, which makes the launch open in lenticular mode.
        mController = LenticularTest.launch(Start.launcherIntent().putExtra(
                CameraActivity.REQUESTED_MODE, Mode.LENTICULAR.name()));
    }

    @After
    public void tearDown() {
        LenticularTest.close(mController);
    }

    @Test
    public void tiltingTheDeviceStepsThroughTheFrames() {
        SensorManager sensors = (SensorManager) mController.get().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the preview opens, so it is already registered when
        // the preview is shown.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        LenticularView view = openPreview();

        // A 45-degree lean one way shows the third input (index 2), the same lean the other way
        // shows the first, and upright shows the middle one.
        tilt(sensors, 45);
        assertEquals(2, shownInput(view));
        tilt(sensors, -45);
        assertEquals(0, shownInput(view));
        tilt(sensors, 0);
        assertEquals(1, shownInput(view));
    }

    @Test
    public void inAccessibilityModeTheFramesPlayByThemselves() {
        AccessibilityManager accessibility = (AccessibilityManager)
                mController.get().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Both flags are set before the preview opens, so the preview starts out playing by
        // itself.
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        LenticularView view = openPreview();

        List<Integer> shown = new ArrayList<>();
        // Each sample is read before the 100 ms step, so the first entry is the frame shown on
        // opening.
        for (int i = 0; i < 5; i++) {
            shown.add(shownInput(view));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The frames go forward and then back, 0, 1, 2, 1, 0, with one step per 100 ms.
        assertEquals(List.of(0, 1, 2, 1, 0), shown);
    }

    @Test
    public void touchToExploreTurnedOnInThePreviewPlaysTheFramesInsteadOfTheTilt() {
        SensorManager sensors = (SensorManager) mController.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        LenticularView view = openPreview();
        AccessibilityManager accessibility = (AccessibilityManager)
                mController.get().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Here accessibility is switched on only after the preview is already open with a working
        // accelerometer.
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);

        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            shown.add(shownInput(view));
            // A lean of 45 degrees at every step would hold frame 2 under tilt control. The
            // expected sequence still goes back and forth, so the tilt no longer drives the frames
            // once touch exploration is on.
            tilt(sensors, 45);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(List.of(0, 1, 2, 1, 0), shown);
    }

    /** Takes three frames (of the three input pictures) and opens the preview. */
    private LenticularView openPreview() {
        // The 3 is the number of frames taken. The assertion fails if the preview that opened is
        // not a LenticularPreview.
        assertTrue(LenticularTest.openPreview(mController.get(), 3) instanceof LenticularPreview);
        return (LenticularView) mController.get().findViewById(R.id.image_preview);
    }

    /** The device leans this many degrees sideways (both ways round, as held either way). */
    private static void tilt(SensorManager sensors, double degrees) {
        // The same reading is sent twenty times, so the listeners get a steady run of samples at
        // one angle rather than a single event.
        for (int i = 0; i < 20; i++) {
            reading(sensors, degrees);
        }
    }

    private static void reading(SensorManager sensors, double degrees) {
        // Gravity is split into a sideways part and a downward part. At 45 degrees both are about
        // 6.93; at 0 degrees the sideways part is 0 and the downward part about 9.81; at -45
        // degrees the sideways part is about -6.93.
        float side = (float) (SensorManager.GRAVITY_EARTH * Math.sin(Math.toRadians(degrees)));
        float down = (float) (SensorManager.GRAVITY_EARTH * Math.cos(Math.toRadians(degrees)));
        // The sideways part is placed on both x and y, so the lean shows on whichever axis runs
        // across the device.
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {side, side, down}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    /** The input picture that the frame on show was taken of. */
    private static int shownInput(LenticularView view) {
        // The drawable must be a BitmapDrawable. Its bitmap is matched to the closest of the three
        // input pictures.
        return LenticularTest.nearestInput(((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
