package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.host.Host;
import com.amazon.camera.host.Start;
import com.amazon.camera.lenticular.LenticularLoader;
import com.amazon.camera.lenticular.LenticularPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LenticularTest {
    static final String PICTURES = "src/test/resources/pictures";

    private ActivityController<AmazonCameraActivity> mController;
    private CameraActivity mActivity;

    @Before
    public void setUp() {
        mController = launch(Start.launcherIntent().putExtra(CameraActivity.REQUESTED_MODE,
                Mode.LENTICULAR.name()));
        mActivity = mController.get();
    }

    @After
    public void tearDown() {
        close(mController);
    }

    @Test
    public void holdingTheShutterFillsTheFramesAndSaveWritesThemToALenFile() throws Exception {
        assertTrue(fragment(mActivity) instanceof Lenticular);
        View shutter = mActivity.findViewById(R.id.shutter_button);

        // Held down, the shutter takes frames until all 11 are there; then the preview opens.
        touch(shutter, MotionEvent.ACTION_DOWN);
        runUntil(() -> fragment(mActivity) instanceof LenticularPreview);
        touch(shutter, MotionEvent.ACTION_UP);
        Start.settle();

        mActivity.findViewById(R.id.save_btn).performClick();
        Start.settle();
        Uri saved = runUntilSaved(mActivity);
        assertTrue(fragment(mActivity) instanceof Lenticular);

        assertTrue(path(mActivity, saved).matches(".*/DCIM/Camera/[^/]+\\.len\\.jpg"));
        assertEquals(saved, shadowOf(mActivity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.hardware.action.NEW_PICTURE".equals(i.getAction()))
                .findFirst().get().getData());
        assertFramesComeFromTheInput(LenticularLoader.unpack(mActivity.getContentResolver(), saved), 11);
    }

    @Test
    public void thePreviewButtonNeedsTwoFrames() {
        View next = mActivity.findViewById(R.id.lent_preview_btn);
        tapShutter(mActivity, 1);
        assertFalse(next.isShown());

        tapShutter(mActivity, 2);
        assertTrue(next.isShown() && next.isEnabled());
        next.performClick();
        Start.settle();
        assertTrue(fragment(mActivity) instanceof LenticularPreview);
    }

    @Test
    public void backToCaptureAfterASaveDeletesThatSave() {
        openPreview(mActivity, 2);
        // Leaving the preview (here: the activity is paused) saves the lenticular.
        mController.pause();
        Uri saved = runUntilSaved(mActivity);
        File file = new File(path(mActivity, saved));
        assertTrue(file.exists());
        mController.resume();
        Start.settle();

        mActivity.findViewById(R.id.btn_lenticular_return_to_capture).performClick();
        Start.settle();
        assertTrue(fragment(mActivity) instanceof Lenticular);
        assertFalse(file.exists());
        assertEquals(0, count(mActivity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    // ----- helpers, shared with the other lenticular tests -----

    /** Starts the app from the intent, with the camera looking at the test pictures. */
    public static ActivityController<AmazonCameraActivity> launch(Intent intent) {
        System.setProperty("camera.input", PICTURES);
        // A test before this one may have left its activity, and so the camera, open.
        CameraHolder.instance().release();
        Host.install();
        ActivityController<AmazonCameraActivity> controller =
                Robolectric.buildActivity(AmazonCameraActivity.class, intent).setup();
        Start.awaitReady(controller.get());
        return controller;
    }

    /** Ends the activity, so that the next test finds the camera free. */
    public static void close(ActivityController<AmazonCameraActivity> controller) {
        controller.pause().stop().destroy();
        System.clearProperty("camera.input");
    }

    public static Object fragment(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.top_container);
    }

    /** Lets time pass (and the app's threads keep up) until done, for up to 20 s of it. */
    public static void runUntil(BooleanSupplier done) {
        assertTrue("timed out", Start.settleUntil(done, 20000));
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f,
                view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the shutter and waits for the frame to show in the frame strip as frame number n. */
    static void tapShutter(Activity activity, int n) {
        View shutter = activity.findViewById(R.id.shutter_button);
        touch(shutter, MotionEvent.ACTION_DOWN);
        touch(shutter, MotionEvent.ACTION_UP);
        runUntil(() -> ((Lenticular) fragment(activity)).mPics[n - 1] != null
                && ((Lenticular) fragment(activity)).isIdle());
    }

    /** Takes this many frames with taps and opens the preview with its button. */
    public static LenticularPreview openPreview(Activity activity, int frames) {
        for (int n = 1; n <= frames; n++) {
            tapShutter(activity, n);
        }
        activity.findViewById(R.id.lent_preview_btn).performClick();
        Start.settle();
        return (LenticularPreview) fragment(activity);
    }

    static int count(Activity activity, Uri uri) {
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Waits for the lenticular's MediaStore row (a single one) and returns its uri. */
    static Uri runUntilSaved(Activity activity) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        runUntil(() -> count(activity, images) == 1);
        try (Cursor c = activity.getContentResolver().query(images, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("LENTICULAR", c.getString(c.getColumnIndexOrThrow(
                    MediaStore.Images.ImageColumns.DESCRIPTION)));
            return Uri.withAppendedPath(images, c.getString(c.getColumnIndexOrThrow(
                    MediaStore.Images.ImageColumns._ID)));
        }
    }

    static String path(Activity activity, Uri uri) {
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
        }
    }

    /** The camera sees the input pictures in turn, so frame i shows picture i % 3. */
    static void assertFramesComeFromTheInput(List<Bitmap> frames, int count) {
        assertEquals(count, frames.size());
        for (int i = 0; i < count; i++) {
            assertEquals("frame " + i, i % 3, nearestInput(frames.get(i)));
        }
    }

    /** The input picture whose middle is nearest in colour to the middle of this frame. */
    public static int nearestInput(Bitmap frame) {
        File[] files = new File(PICTURES).listFiles();
        java.util.Arrays.sort(files);
        int[] colour = middleColour(frame);
        int nearest = -1;
        int best = Integer.MAX_VALUE;
        for (int p = 0; p < files.length; p++) {
            int d = distance(colour, middleColour(BitmapFactory.decodeFile(files[p].getPath())));
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    /** Mean colour of the middle square (a quarter of the shorter side) of a picture. */
    private static int[] middleColour(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4;
        int[] sum = new int[3];
        for (int y = (bitmap.getHeight() - side) / 2, n = 0; n < side; y++, n++) {
            for (int x = (bitmap.getWidth() - side) / 2, m = 0; m < side; x++, m++) {
                int c = bitmap.getPixel(x, y);
                sum[0] += (c >> 16) & 0xff;
                sum[1] += (c >> 8) & 0xff;
                sum[2] += c & 0xff;
            }
        }
        for (int k = 0; k < 3; k++) {
            sum[k] /= side * side;
        }
        return sum;
    }

    private static int distance(int[] a, int[] b) {
        return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) + Math.abs(a[2] - b[2]);
    }
}
