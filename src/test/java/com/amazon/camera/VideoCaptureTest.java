/*
 * Launches the capture activity with a video-capture intent, as another app would, and checks how
 * the caller's extras shape the recording: quality, duration limit and output URI. Recording,
 * waiting and file listing go through helpers in VideoRecordTest. recordUntilLimit records past
 * the limit and then expects the review screen with its done, retake, play and cancel buttons. The
 * tests then check the file, the media row, or the result handed back when a review button is
 * clicked.
 */
package com.amazon.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {

    @After
    public void leave() {
        Start.finish();
    }

    private static CameraActivity launchCapture(Intent extras) {
        // Extras are copied from the intent the test supplies, and the class name makes the intent
        // explicit for the capture activity.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtras(extras)
                .setClassName("com.amazon.camera", AmazonCameraCaptureActivity.class.getName());
        CameraActivity activity = Start.launch(AmazonCameraCaptureActivity.class, intent);
        // Returns only after VideoRecordTest.waitUntilReady, which each test relies on before it
        // records.
        VideoRecordTest.waitUntilReady(activity);
        return activity;
    }

    /** Records until the recording stops by itself and the review shows. */
    private static void recordUntilLimit(CameraActivity activity, Supplier<File> output,
            long limitMs) {
        VideoRecordTest.startRecording(activity, output);
        // Recording runs one second past the limit, so the stop has to come from the limit itself.
        VideoRecordTest.record(limitMs + 1000);
        View review = activity.findViewById(R.id.review_image_container);
        VideoRecordTest.waitFor(() -> review.getVisibility() == View.VISIBLE);
        // All four review buttons must be visible once recording has stopped.
        for (int id : new int[] {R.id.btn_done, R.id.btn_retake, R.id.btn_play, R.id.btn_cancel}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void lowQualityVideoGoesToCallersOutputAndDoneReturnsIt() throws Exception {
        // The caller's output file in external storage; its file URI is both the output extra and
        // the expected result.
        File output = new File(Environment.getExternalStorageDirectory(), "reply.mp4");
        Uri outputUri = Uri.fromFile(output);
        // Quality 0 is the low-quality setting of EXTRA_VIDEO_QUALITY.
        CameraActivity activity = launchCapture(new Intent()
                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                .putExtra(MediaStore.EXTRA_OUTPUT, outputUri));

        // Low quality records at most 30 seconds.
        recordUntilLimit(activity, () -> output, 30000);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(output.getPath());
        // The duration must be within 50 ms of 30000, at a size of 176x144.
        assertEquals(30000, Long.parseLong(retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION)), 50);
        assertEquals("176", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        assertEquals("144", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        retriever.release();

        // Play must start a view intent for the output URI with type video/mp4.
        activity.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(outputUri, play.getData());
        assertEquals("video/mp4", play.getType());

        // Done must finish with RESULT_OK and the output URI as the result data.
        activity.findViewById(R.id.btn_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(outputUri, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void anOutputUriInTheCamerasOwnDataIsNotWritten() throws Exception {
        // A 3-byte file in the app's own files directory, given as the output.
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.dat");
        Files.write(own.toPath(), new byte[] {1, 2, 3});
        // A 1 s limit; the shutter click then records for 2 s, past that limit.
        CameraActivity activity = launchCapture(new Intent()
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, 1)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(own)));

        activity.findViewById(R.id.shutter_button).performClick();
        VideoRecordTest.record(2000);
        // Still 3 bytes, so the recording was not written into that file.
        assertEquals(3, own.length());
    }

    @Test
    public void durationLimitStopsRecordingRetakeDeletesItAndCancelReturnsNothing() {
        // EXTRA_DURATION_LIMIT is in seconds, so 5 becomes a 5000 ms limit.
        CameraActivity activity = launchCapture(new Intent()
                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5));

        // There is no output extra here, so VideoRecordTest.recordingFile supplies the file to
        // check.
        recordUntilLimit(activity, VideoRecordTest::recordingFile, 5000);
        try (Cursor row = activity.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.DURATION}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The media row must record about 5000 ms, within 50.
            assertEquals(5000, row.getLong(0), 50);
        }

        // Retake must remove the saved file and its row and hide the review.
        activity.findViewById(R.id.btn_retake).performClick();
        VideoRecordTest.waitUntilReady(activity);
        assertArrayEquals(new String[0], VideoRecordTest.savedFiles());
        try (Cursor rows = activity.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.review_image_container).getVisibility());

        // Cancel must finish with RESULT_CANCELED.
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
