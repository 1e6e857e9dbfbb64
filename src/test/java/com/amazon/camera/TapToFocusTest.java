/*
 * Simulates touches on the camera preview and checks the focus and metering the app sets on the
 * open back camera, and the feedback it draws. touch() turns a fraction of the preview's size into
 * window coordinates. tapWindow() sends a down to the window's decor view, lets simulated time
 * pass for the hold, sends the up, and settles another 500 ms. A short hold sets a touch-focus
 * area that later reverts; a 1500 ms hold locks focus and exposure with the flash off until the
 * next tap; a touch beside the preview must change nothing. Every test calls launch() first, which
 * sets mActivity and mPreview.
 */
package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera.Area;
import android.hardware.Camera.Parameters;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;
import com.amazon.camera.ui.FlashIndicatorControlView;
import com.amazon.camera.ui.FocusIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapToFocusTest {
    /**
     * Colour expected at the horizontal centre of the drawn ring, one pixel below its top edge,
     * after a successful focus.
     */
    private static final int FOCUS_SUCCESS_COLOR = 0xFF2EA043;

    private CameraActivity mActivity;
    private View mPreview;

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void tapFocusesAndMetersAtTheTapAndShowsTheResult() {
        launch();
        // 40% across and 60% down the preview: the centre of the area, in driver coordinates.
        touch(0.4f, 0.6f, 50);
        Parameters p = parameters();
        assertEquals(Parameters.FOCUS_MODE_AUTO, p.getFocusMode());
        // Areas use the -1000..1000 driver range: 0.4 maps to 0.4*2000-1000 = -200 across and 0.6
        // maps to 200 down, each within 2 units.
        assertCentredAt(p.getFocusAreas(), -200, 200);
        assertCentredAt(p.getMeteringAreas(), -200, 200);
        View ring = mActivity.findViewById(R.id.autofocus_image);
        // The focus ring shows right after the touch.
        assertTrue(ring.isShown());

        // After 500 ms more, the ring is in place and shows the result.
        Start.settle(500);
        int[] at = new int[2];
        ring.getLocationInWindow(at);
        int[] preview = new int[2];
        mPreview.getLocationInWindow(preview);
        // The ring's centre, taken as its window position plus half its size, must be within 1 px
        // of the tapped point.
        assertEquals(preview[0] + 0.4f * mPreview.getWidth(), at[0] + ring.getWidth() / 2f, 1f);
        assertEquals(preview[1] + 0.6f * mPreview.getHeight(), at[1] + ring.getHeight() / 2f, 1f);
        // Draws the ring into a bitmap to read the colour it actually paints.
        Bitmap drawn = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(drawn));
        assertEquals(FOCUS_SUCCESS_COLOR, drawn.getPixel(ring.getWidth() / 2, 1));

        // The touch focus ends after its delay: back to the continuous mode, ring gone.
        Start.settle(FocusManager.RESET_TOUCH_FOCUS_DELAY + 500);
        assertEquals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters().getFocusMode());
        assertFalse(ring.isShown());
    }

    @Test
    public void longPressLocksFocusAndExposureWithFlashOffUntilTheNextTap() {
        launch();
        FlashIndicatorControlView flash =
                (FlashIndicatorControlView) mActivity.findViewById(R.id.flash_control);
        // Flash auto is the starting state, and the same value must come back after the unlock.
        String flashMode = Parameters.FLASH_MODE_AUTO;
        assertEquals(flashMode, parameters().getFlashMode());
        assertEquals(flashMode, flash.getCurrentFlashState());

        // A 1500 ms hold makes this a long press, unlike the 50 ms taps.
        touch(0.5f, 0.5f, 1500);
        Parameters p = parameters();
        // A long press sets the exposure lock, auto focus and flash off on the camera, and the
        // flash control shows off as well.
        assertTrue(p.getAutoExposureLock());
        assertEquals(Parameters.FOCUS_MODE_AUTO, p.getFocusMode());
        assertEquals(Parameters.FLASH_MODE_OFF, p.getFlashMode());
        assertEquals(Parameters.FLASH_MODE_OFF, flash.getCurrentFlashState());
        View adorner = mActivity.findViewById(R.id.ae_af_locked_adorner);
        assertEquals(View.VISIBLE, adorner.getVisibility());

        // The lock outlasts the touch-focus delay; a tap releases it and brings the flash back.
        Start.settle(FocusManager.RESET_TOUCH_FOCUS_DELAY + 500);
        assertTrue(parameters().getAutoExposureLock());
        touch(0.5f, 0.5f, 50);
        p = parameters();
        assertFalse(p.getAutoExposureLock());
        assertEquals(flashMode, p.getFlashMode());
        assertEquals(flashMode, flash.getCurrentFlashState());
        assertEquals(View.GONE, adorner.getVisibility());
    }

    @Test
    public void tapBesideThePreviewChangesNothing() {
        launch();
        // flatten() serialises every parameter, so the whole set is compared at once.
        String before = parameters().flatten();
        FocusIndicator ring = (FocusIndicator) mActivity.findViewById(
                R.id.focus_indicator_rotate_layout);
        // The focus region is captured to show that the ring did not move either.
        Rect region = ring.getFocusRegion();
        int[] preview = new int[2];
        mPreview.getLocationInWindow(preview);
        // The preview must start to the right of the window's left edge, or there would be no room
        // to tap beside it.
        assertTrue(preview[0] > 0);
        // The tap lands halfway between the window's left edge and the preview, at the preview's
        // vertical centre.
        tapWindow(preview[0] / 2f, preview[1] + mPreview.getHeight() / 2f, 50);
        assertEquals(before, parameters().flatten());
        assertEquals(region, ring.getFocusRegion());
    }

    private void launch() {
        mActivity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
        // The preview view whose window position and size touch() uses.
        mPreview = mActivity.findViewById(R.id.camera_rendering_surface);
    }

    private static Parameters parameters() {
        // Reads the parameters back from the host camera opened under the back camera's id.
        return HostCamera.opened(CameraHolder.instance().getBackCameraId()).getParameters();
    }

    private static void assertCentredAt(List<Area> areas, int x, int y) {
        // Expects exactly one area, centred at (x, y) within 2 units each way.
        assertEquals(1, areas.size());
        Rect rect = areas.get(0).rect;
        assertEquals(x, rect.centerX(), 2);
        assertEquals(y, rect.centerY(), 2);
    }

    /** A finger on the preview at this fraction of its size, held for the given time. */
    private void touch(float fx, float fy, long holdMs) {
        int[] at = new int[2];
        mPreview.getLocationInWindow(at);
        // Example: with the preview at window x 100 and 1000 px wide, fx 0.4 gives window x 500.
        tapWindow(at[0] + fx * mPreview.getWidth(), at[1] + fy * mPreview.getHeight(), holdMs);
    }

    private void tapWindow(float x, float y, long holdMs) {
        // Sent to the decor view, so the event is routed through the whole view hierarchy and can
        // land outside the preview.
        View root = mActivity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The hold is simulated time passing between down and up; the up's time is read
        // afterwards, so the event's duration matches the hold.
        Start.settle(holdMs);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0));
        // The 500 ms after the up let the app apply its parameters before the caller reads them.
        Start.settle(500);
    }
}
