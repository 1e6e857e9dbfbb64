/*
 * Checks that the camera activity switches between its photo and video fragments, both by the mode
 * toggle and by a video-camera intent. Each check reads the fragment in the top container and the
 * activity's active mode; Start.finish runs after each test.
 */
package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoModeSwitchTest {

    @After
    public void leave() {
        Start.finish();
    }

    private static Object topFragment(CameraActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.top_container);
    }

    /** Taps the mode toggle and lets the fragment of the other mode start its preview. */
    private static void toggleTo(CameraActivity activity, Class<?> fragment) {
        activity.findViewById(R.id.mode_toggle).performClick();
        // Waits for both the new fragment and a running back-camera preview, so the next toggle or
        // assertion does not meet a switch still in progress.
        VideoRecordTest.settleUntil(() -> fragment.isInstance(topFragment(activity))
                && HostCamera.isPreviewing(CameraHolder.instance().getBackCameraId()));
    }

    @Test
    public void modeToggleSwitchesToVideoAndBack() {
        CameraActivity activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());

        toggleTo(activity, VideoCamera.class);
        assertEquals(Mode.VIDEO, activity.getActiveMode());
        // The snapshot button exists only in the video layout, so its presence or absence tells
        // which layout is inflated.
        assertNotNull(activity.findViewById(R.id.vidsnap_button));

        toggleTo(activity, Camera.class);
        assertEquals(Mode.CAMERA, activity.getActiveMode());
        assertNull(activity.findViewById(R.id.vidsnap_button));
    }

    @Test
    public void videoCameraIntentOpensVideoMode() {
        // The explicit class name makes the intent reach this activity, which must pick video mode
        // from the action alone.
        Intent intent = new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA)
                .setClassName("com.amazon.camera", AmazonCameraActivity.class.getName());
        CameraActivity activity = Start.launch(AmazonCameraActivity.class, intent);

        assertEquals(Mode.VIDEO, activity.getActiveMode());
        assertTrue(topFragment(activity) instanceof VideoCamera);
    }
}
