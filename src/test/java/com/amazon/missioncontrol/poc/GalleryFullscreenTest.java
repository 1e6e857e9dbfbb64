/*
 * Checks the fullscreen button of the detail preview. For the photo it starts the REVIEW action
 * and for the video ACTION_VIEW, each with the item's uri, its MIME type and a CAMERA_ORIGIN extra
 * set to true. assertFullscreen opens the item from the strip, presses the button, reads the
 * recorded intent, and goes back so the next item can be opened.
 */
package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The fullscreen button hands a photo to the review activity, a video to a viewer. */
@RunWith(RobolectricTestRunner.class)
public class GalleryFullscreenTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void photoOpensInReviewAndVideoInAViewer() {
        AmazonCameraActivity activity = Roll.launch();
        Uri photo = Roll.shoot(activity);
        // The video is recorded after the photo, so it is newest: strip position 0, with the photo
        // at 1.
        Uri video = Roll.record(activity, 1000);
        Roll.openGallery(activity);

        assertFullscreen(activity, 1, "com.android.camera.action.REVIEW", photo, "image/jpeg");
        assertFullscreen(activity, 0, Intent.ACTION_VIEW, video, "video/mp4");
    }

    private static void assertFullscreen(AmazonCameraActivity activity, int item, String action,
            Uri uri, String type) {
        Roll.strip(activity).getChildAt(item).performClick();
        Start.settle();
        activity.findViewById(R.id.fullscreen_btn).performClick();

        Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(action, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals(type, view.getType());
        // With false as the default, the assertion fails when the extra is missing.
        assertTrue(view.getBooleanExtra("com.amazon.camera.extra.CAMERA_ORIGIN", false));
        // Back closes the preview, so the next call taps the strip again.
        activity.onBackPressed();
        Start.settle();
    }
}
