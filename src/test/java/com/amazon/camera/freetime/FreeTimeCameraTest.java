/*
 * Tests the kids' camera activity started under a child profile, in photo, video and unified
 * modes. Each test launches it through launchKidsCamera, drives the shutter with raw touch events,
 * and waits with runUntil or Start.settle until results appear. Saved files are found through
 * MediaStore rows and must lie in the profile's directory under the app's external files, never in
 * DCIM/Camera. Videos must end exactly at the length set by the free_time_max_video_length_ms
 * resource.
 */
package com.amazon.camera.freetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.android.os.MultipleProfileHelper;
import com.amazon.camera.CameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FreeTimeCameraTest {

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void pressOnKidsShutterSavesOnePhotoIntoFreeTimeStorage() throws Exception {
        CameraActivity activity = launchKidsCamera(null);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.top_container)
                instanceof FreetimeCamera);
        View shutter = activity.findViewById(R.id.shutter_button);
        assertTrue(shutter instanceof FreetimeShutterButton);

        long down = SystemClock.uptimeMillis();
        // Only the press is dispatched: the photo must be taken on ACTION_DOWN, before any
        // release.
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        runUntil(() -> saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size() == 1);
        // The release that ends the tap takes no second photo.
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // A further second of settling gives a second capture time to show up, so the count of one
        // below means something.
        Start.settle(1000);

        List<File> photos = saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, photos.size());
        assertEquals(freeTimeDirectory(), photos.get(0).getParentFile());
        assertTrue(photos.get(0).isFile());
        // The public camera folder must not even be created.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera").exists());
    }

    @Test
    public void kidsVideoStopsAtFreeTimeLengthAndIsSavedIntoFreeTimeStorage() throws Exception {
        CameraActivity activity = launchKidsCamera(null);
        activity.findViewById(R.id.mode_toggle).performClick();
        // Waits until the video fragment is resumed, not merely attached, before tapping its
        // shutter.
        runUntil(() -> activity.getFragmentManager().findFragmentById(R.id.top_container)
                instanceof FreeTimeVideoCamera
                && activity.getFragmentManager().findFragmentById(R.id.top_container).isResumed());

        tap(activity.findViewById(R.id.shutter_button));
        Start.settle(1000);
        assertTrue(activity.findViewById(R.id.video_recording_timer).isShown());
        // The limit is read from resources, so the test follows whatever length the app is built
        // with.
        int limitMs = activity.getResources().getInteger(R.integer.free_time_max_video_length_ms);
        Start.settle(limitMs);
        // videoDuration stays 0 while no video row exists, so this waits for the save that follows
        // the limit.
        runUntil(() -> videoDuration() > 0);

        assertVideo(limitMs);
    }

    @Test
    public void kidsUnifiedCameraTakesPhotoOnPressAndStopsVideoAtFreeTimeLength() throws Exception {
        CameraActivity activity = launchKidsCamera(Mode.UNIFIEDCAMERA);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.top_container)
                instanceof FreeTimeUnifiedCamera);
        View shutter = activity.findViewById(R.id.shutter_button);

        long down = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        runUntil(() -> saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size() == 1);
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(freeTimeDirectory(),
                saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).get(0).getParentFile());

        tap(activity.findViewById(R.id.video_shutter_button));
        Start.settle(1000);
        assertTrue(activity.findViewById(R.id.video_recording_timer).isShown());
        // The photo shutter is hidden while a video records and must show again once recording
        // stops.
        assertFalse(shutter.isShown());
        int limitMs = activity.getResources().getInteger(R.integer.free_time_max_video_length_ms);
        Start.settle(limitMs);
        runUntil(() -> videoDuration() > 0);

        assertVideo(limitMs);
        assertTrue(shutter.isShown());
        // There is still one photo: the video shutter took none.
        assertEquals(1, saved(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
    }

    /** Turns FreeTime on for a child profile, as the device's settings hold it. */
    static void activateFreeTime() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // This helper turns the mode on by setting both values together: a SAFEMODE state and a
        // CHILD user role.
        Settings.Secure.putString(resolver, "SAFEMODE_STATE", "SAFEMODE");
        Settings.System.putString(resolver, "USER_ROLE", "CHILD");
    }

    /** Starts the kids' camera as FreeTime does, in the given mode (null: its default). */
    static CameraActivity launchKidsCamera(Mode mode) {
        activateFreeTime();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClassName("com.amazon.camera", FreetimeCameraActivity.class.getName());
        // With null, no extra is added and the activity picks its own mode; otherwise the mode's
        // enum name is passed.
        if (mode != null) {
            intent.putExtra(CameraActivity.REQUESTED_MODE, mode.name());
        }
        return Start.launch(FreetimeCameraActivity.class, intent);
    }

    /** The directory of this profile's FreeTime pictures and videos. */
    static File freeTimeDirectory() {
        // For example, a profile id of 0 gives <external files dir>/secured/FreeTime/0.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "secured/FreeTime/" + MultipleProfileHelper.myProfileId());
    }

    /** The one saved video lies in the FreeTime directory and lasts limitMs. */
    static void assertVideo(int limitMs) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            File video = new File(c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            assertEquals(freeTimeDirectory(), video.getParentFile());
            assertTrue(video.isFile());
            // The duration must equal limitMs exactly, with no tolerance.
            assertEquals(limitMs, c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
        }
    }

    /** The duration of the one saved video, once it is recorded; 0 until then. */
    static long videoDuration() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // An empty table gives 0; with several rows, only the first is read.
            return c.moveToFirst() ? c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) : 0;
        }
    }

    /** The files of the rows of a MediaStore table. */
    static List<File> saved(Uri table) {
        List<File> files = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                table, null, null, null, null)) {
            // An empty table yields an empty list.
            while (c.moveToNext()) {
                files.add(new File(c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))));
            }
        }
        return files;
    }

    static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        // The down and up events share one down time and land 50 ms apart at (5, 5) in the view's
        // own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Lets the app's loopers and threads run until the condition holds (at most ~10 s). */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // settleUntil is given 10000 ms and reports whether the condition held; a false result
        // fails with "timed out".
        assertTrue("timed out", Start.settleUntil(done, 10000));
    }
}
