/*
 * Drives the camera activity through a lenticular capture started by a lock-screen action under
 * Robolectric. It records while the host camera is pointed at three input pictures in turn, then
 * waits through processing until the preview shows. It then saves and checks both the result
 * handed back to the caller and the order of the frames in the saved file. mController holds
 * whatever the test launched, so tearDown can close it through the shared LenticularTest helpers.
 */
package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.amazon.camera.host.HostCamera;
import com.amazon.camera.lenticular.LenticularLoader;
import com.amazon.camera.lenticular.LenticularPreview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoLenticularTest {
    private ActivityController<AmazonCameraActivity> mController;

    @After
    public void tearDown() {
        LenticularTest.close(mController);
    }

    @Test
    public void fromTheLockScreenARecordingBecomesALenticularHandedBack() throws Exception {
        mController = LenticularTest.launch(new Intent("com.amazon.camera.action.LOCK_SCREEN_LENTICULAR")
                .setClassName("com.amazon.camera", AmazonCameraActivity.class.getName()));
        Activity activity = mController.get();
        assertTrue(LenticularTest.fragment(activity) instanceof VideoLenticular);
        // The lenticular flow is entered directly, so the photo/video mode toggle stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.mode_toggle_container).getVisibility());

        // Recording, the camera is swept over the three input pictures, a second on each.
        View shutter = activity.findViewById(R.id.shutter_button);
        shutter.performClick();
        for (int picture = 0; picture < 3; picture++) {
            HostCamera.lookAt(CameraHolder.instance().getBackCameraId(), picture);
            // The deadline is fixed before the wait, so each picture stays in view for a full
            // second of SystemClock uptime.
            long end = SystemClock.uptimeMillis() + 1000;
            LenticularTest.runUntil(() -> SystemClock.uptimeMillis() >= end);
        }
        shutter.performClick();
        // This is checked right after the second tap, before the preview fragment takes over.
        assertTrue(activity.findViewById(R.id.processing_view).isShown());
        LenticularTest.runUntil(() -> LenticularTest.fragment(activity) instanceof LenticularPreview);

        activity.findViewById(R.id.save_btn).performClick();
        LenticularTest.runUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri saved = shadowOf(activity).getResultIntent().getData();
        assertTrue(LenticularTest.path(activity, saved).endsWith(".len.jpg"));

        // The frames follow the sweep: first the first picture, then the second, then the third.
        List<Integer> seen = new ArrayList<>();
        for (Bitmap frame : LenticularLoader.unpack(activity.getContentResolver(), saved)) {
            int picture = LenticularTest.nearestInput(frame);
            // Consecutive frames of the same picture collapse to one entry: nearest inputs
            // 0,0,1,1,2 give [0, 1, 2], while a frame falling back to 0 after 1 would add a fourth
            // entry and fail the check.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != picture) {
                seen.add(picture);
            }
        }
        assertEquals(List.of(0, 1, 2), seen);
    }
}
