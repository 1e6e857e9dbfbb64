/*
 * Launches the camera and drives the back camera's zoom in two ways: a two-finger pinch sent to
 * the window's root at the preview's centre, and volume key presses. After each gesture the
 * parameters of the opened host camera give the zoom index. The on-screen indicator must then show
 * that index's ratio with one decimal and an "x". Pinching out raises the index, pinching back in
 * lowers it, and the volume keys move it one step at a time, never below 0.
 */
package com.amazon.camera.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera.Parameters;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.CameraActivity;
import com.amazon.camera.CameraHolder;
import com.amazon.camera.R;
import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomTest {
    /**
     * Set by launch(), which each test calls first; the helper methods read their views from it.
     */
    private CameraActivity mActivity;

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void pinchOutZoomsInAndShowsTheLevel() {
        launch();
        pinch(40, 240);
        int zoom = parameters().getZoom();
        // Any zoom above 0 passes, since the exact level depends on the pinch distance.
        assertTrue(zoom > 0);
        assertShowsLevel(zoom);

        // Swapping the spans makes the pinch close, which lowers the zoom below the level just
        // reached.
        pinch(240, 40);
        assertTrue(parameters().getZoom() < zoom);
    }

    @Test
    public void volumeKeysStepTheZoomWithinItsRange() {
        launch();
        // Volume down at the widest view stays there.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        // The zoom is already at index 0, so volume down has no lower step to go to.
        assertEquals(0, parameters().getZoom());
        key(KeyEvent.KEYCODE_VOLUME_UP);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        // Each volume up raises the index by one, from 0 to 1 to 2.
        assertEquals(2, parameters().getZoom());
        assertShowsLevel(2);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, parameters().getZoom());
    }

    private void assertShowsLevel(int zoom) {
        View indicator = mActivity.findViewById(R.id.zoom_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Zoom ratios are given in hundredths, so a ratio of 150 becomes 1.50 and is shown as
        // "1.5x".
        int ratio = parameters().getZoomRatios().get(zoom);
        assertEquals(String.format("%.1fx", ratio / 100f),
                ((TextView) mActivity.findViewById(R.id.zoom_value_text_view)).getText().toString());
    }

    private void launch() {
        mActivity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
    }

    private static Parameters parameters() {
        // Reads the parameters from the host camera that was opened with the back camera's id.
        return HostCamera.opened(CameraHolder.instance().getBackCameraId()).getParameters();
    }

    private void key(int code) {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Lets the key handling run before the zoom is read.
        Start.settle(100);
    }

    /** Two fingers on the preview's centre, moving from one distance apart to another. */
    private void pinch(float fromSpan, float toSpan) {
        View preview = mActivity.findViewById(R.id.camera_rendering_surface);
        View root = mActivity.getWindow().getDecorView();
        int[] at = new int[2];
        preview.getLocationInWindow(at);
        // The preview's centre in window coordinates is its window location plus half its width
        // and height.
        float cx = at[0] + preview.getWidth() / 2f;
        float cy = at[1] + preview.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The first finger lands alone, half the starting span to the left of centre.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                cx - fromSpan / 2, cy, 0));
        // Puts pointer index 1 into the action's index bits, so the pointer-down and pointer-up
        // events refer to the second finger.
        int pointer2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | pointer2, cx, cy,
                fromSpan));
        // Ten moves change the span in equal steps. From 40 to 240 it goes 60, 80 and so on, and
        // the tenth step reaches exactly 240.
        for (int step = 1; step <= 10; step++) {
            // Lets queued work run between moves.
            Start.settle(20);
            root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, cx, cy,
                    fromSpan + (toSpan - fromSpan) * step / 10));
        }
        root.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP | pointer2, cx, cy,
                toSpan));
        // The first finger lifts last, from its final position half the end span to the left of
        // centre.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, cx - toSpan / 2, cy, 0));
        Start.settle(100);
    }

    private static MotionEvent fingers(long down, int action, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits half the span left of centre and finger 1 half the span right, so they
            // are exactly the span apart. With a span of 40 and cx at 100, they sit at 80 and 120.
            coords[i].x = cx + (i == 0 ? -span : span) / 2;
            coords[i].y = cy;
        }
        // Both pointers share the gesture's down time and take the current uptime as the event
        // time. There is no meta or button state, the precision is 1, and the source is the
        // touchscreen.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords,
                0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
