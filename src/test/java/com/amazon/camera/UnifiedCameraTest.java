/*
 * Launches the camera in unified mode, requested by name in the launch intent. It checks that one
 * screen takes a photo, records a video of at least 3 s, and then takes another photo. Progress is
 * read from the row counts of the image and video media tables and from the video row's duration.
 * Unlike the runUntil in PhotoCaptureTest, this one fails the test if its condition is not met
 * within 10 s of simulated time.
 */
package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UnifiedCameraTest {

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void oneScreenTakesAPhotoAndRecordsAVideo() throws Exception {
        CameraActivity activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent()
                .putExtra(CameraActivity.REQUESTED_MODE, Mode.UNIFIEDCAMERA.name()));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.top_container)
                instanceof UnifiedCamera);
        // Unified mode hides the mode toggle and shows a separate video shutter.
        assertFalse(activity.findViewById(R.id.mode_toggle).isShown());
        View videoShutter = activity.findViewById(R.id.video_shutter_button);
        assertTrue(videoShutter.isShown());

        tap(activity.findViewById(R.id.shutter_button));
        // The photo alone adds one image row and no video row.
        runUntil(() -> rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) == 1);
        assertEquals(0, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));

        tap(videoShutter);
        // A little over the 3 s asserted below: the recorder starts a frame after the tap.
        Start.settle(3200);
        assertTrue(activity.findViewById(R.id.video_recording_timer).isShown());
        tap(videoShutter);
        // videoDuration() stays 0 until a video row exists, so this waits for a row with a
        // duration; another second of settling follows.
        runUntil(() -> videoDuration() > 0);
        Start.settle(1000);

        try (Cursor c = activity.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            File video = new File(c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            assertTrue(video.getName(), video.isFile() && video.getName().endsWith(".mp4"));
            // The video is saved as an .mp4 file in a folder named Camera.
            assertEquals("Camera", video.getParentFile().getName());
            assertTrue(videoDuration() >= 3000);
        }
        assertFalse(activity.findViewById(R.id.video_recording_timer).isShown());
        // Back to the photo preview, ready for the next photo.
        assertTrue(HostCamera.isPreviewing(CameraHolder.instance().getBackCameraId()));
        tap(activity.findViewById(R.id.shutter_button));
        // A second photo brings the image row count to two.
        runUntil(() -> rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) == 2);
    }

    private static long videoDuration() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Duration of the first video row, or 0 when the table is empty.
            return c.moveToFirst() ? c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) : 0;
        }
    }

    private static int rows(Uri table) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                table, null, null, null, null)) {
            // Row count of the given media table, used to count photos and videos separately.
            return c.getCount();
        }
    }

    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Fails with the message "timed out" when the condition does not hold within 10 s.
        assertTrue("timed out", Start.settleUntil(done, 10000));
    }
}
