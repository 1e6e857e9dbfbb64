/*
 * Tests video recording end to end under Robolectric and provides helpers that the other video
 * tests reuse. launchVideo toggles a launcher-started activity into video mode and waits until it
 * is idle and previewing. startRecording taps the shutter and waits for the temporary file to
 * grow, and record advances the clock while recording. Results are read back from the DCIM/Camera
 * folder, the application's recorded broadcasts and the single MediaStore video row.
 */
package com.amazon.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.dialog.AmazonLowStorageDialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.amazon.camera.host.Host;
import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;
import com.amazon.camera.model.CameraStateManager.CameraState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {

    @After
    public void leave() {
        Start.finish();
    }

    /** Runs the main looper, without letting time pass, until the work of other threads is done. */
    static void waitFor(BooleanSupplier done) {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms give background threads
        // about 10 s of real time while the looper clock stays put; the final assertion fails the
        // test if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets recorded time pass. */
    static void record(long ms) {
        // idleFor advances the main looper's clock by ms and runs the tasks that fall due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static File cameraFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera");
    }

    static String[] savedFiles() {
        String[] names = cameraFolder().list();
        // list() returns null when the folder does not exist yet, which reads here as no saved
        // files.
        return names == null ? new String[0] : names;
    }

    static boolean broadcast(String action) {
        Application app = RuntimeEnvironment.getApplication();
        // Scans every intent the application has broadcast so far, so an earlier matching
        // broadcast in the same test also counts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    static VideoCamera videoCamera(CameraActivity activity) {
        return (VideoCamera) activity.getFragmentManager().findFragmentById(R.id.top_container);
    }

    /** Lets time pass, up to 20 s of it, until the app and its camera are done. */
    static void settleUntil(BooleanSupplier done) {
        assertTrue(Start.settleUntil(done, 20000));
    }

    /** Lets the video screen start until its preview runs and the shutter can be used. */
    static void waitUntilReady(CameraActivity activity) {
        // The instanceof check comes first, so the cast in videoCamera cannot fail while the
        // fragment is still being replaced.
        settleUntil(() -> activity.getFragmentManager().findFragmentById(R.id.top_container)
                instanceof VideoCamera && videoCamera(activity).isCameraInState(CameraState.IDLE)
                && HostCamera.isPreviewing(CameraHolder.instance().getBackCameraId()));
    }

    static CameraActivity launchVideo() {
        CameraActivity activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
        activity.findViewById(R.id.mode_toggle).performClick();
        waitUntilReady(activity);
        return activity;
    }

    /**
     * Taps the shutter and waits, without letting time pass, until the recorder has written the
     * first frame into the file it records into.
     */
    static void startRecording(CameraActivity activity, Supplier<File> output) {
        activity.findViewById(R.id.shutter_button).performClick();
        // The supplier is called twice; a null result short-circuits, and a file longer than 32
        // bytes is taken to mean the first frame has been written.
        waitFor(() -> output.get() != null && output.get().length() > 32);
    }

    /** The temporary file of a recording into the camera folder. */
    static File recordingFile() {
        String[] names = savedFiles();
        // Yields a file only when the folder holds exactly one entry ending in .mp4.tmp; an empty
        // folder, a finished .mp4 or several files all give null.
        return names.length == 1 && names[0].endsWith(".mp4.tmp")
                ? new File(cameraFolder(), names[0]) : null;
    }

    static Cursor videoRow(CameraActivity activity) {
        // The tests read these columns by index: 0 path, 1 size, 2 duration, 3 width, 4 height, 5
        // resolution.
        Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.RESOLUTION},
                null, null, null);
        // Exactly one row must exist; the cursor is left on that row and the caller closes it.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    @Test
    public void shutterRecordsUntilTappedAgain() {
        CameraActivity activity = launchVideo();
        startRecording(activity, VideoRecordTest::recordingFile);
        record(3200);
        TextView timer = activity.findViewById(R.id.recording_time);
        // 3200 ms of recording shows as 00:03, in whole seconds only.
        assertEquals("00:03", timer.getText().toString());

        activity.findViewById(R.id.shutter_button).performClick();
        waitFor(() -> broadcast("android.hardware.action.NEW_VIDEO"));

        String name = savedFiles()[0];
        // Once the video is saved, the .tmp suffix is gone and the name is VID_ followed by eight
        // digits, an underscore and six digits.
        assertTrue(name, name.matches("VID_\\d{8}_\\d{6}\\.mp4"));
        File video = new File(cameraFolder(), name);
        try (Cursor row = videoRow(activity)) {
            assertEquals(video.getPath(), row.getString(0));
            assertEquals(video.length(), row.getLong(1));
            // The duration must match the recorded time within 50 ms.
            assertEquals(3200, row.getLong(2), 50);
            // Recorded at the rear camera's 1080p, upright: the phone is held in portrait.
            assertEquals(1080, row.getInt(3));
            assertEquals(1920, row.getInt(4));
            assertEquals("1080x1920", row.getString(5));
        }
    }

    @Test
    public void recordingStopsAtMaximumDuration() {
        CameraActivity activity = launchVideo();
        startRecording(activity, VideoRecordTest::recordingFile);
        // This runs one second past ten minutes, 601000 ms of clock time, while the saved video
        // must last 600000 ms, so the recording must have stopped on its own.
        record(10 * 60 * 1000 + 1000);
        waitFor(() -> broadcast("android.hardware.action.NEW_VIDEO"));

        try (Cursor row = videoRow(activity)) {
            assertEquals(10 * 60 * 1000, row.getLong(2), 50);
        }
        assertFalse(videoCamera(activity).isInRecordingState());
    }

    @Test
    public void lowStorageShowsMessageAndRecordsNothing() {
        CameraActivity activity = launchVideo();
        // 10L << 20 is 10 MiB of free space; it is set after launch, so the shutter tap is the
        // first action to meet it.
        Host.setFreeSpace(10L << 20);

        activity.findViewById(R.id.shutter_button).performClick();
        record(2000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AmazonLowStorageDialog && dialog.isShowing());
        // Not even a temporary file is left in the folder.
        assertArrayEquals(new String[0], savedFiles());
        assertFalse(videoCamera(activity).isInRecordingState());
    }
}
