package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.host.HostMotion;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Panorama: the shutter starts a sweep, the user turns the device, the stitched strip is saved. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaCaptureTest {
    private String mInput;
    private CameraActivity mActivity;

    @Before
    public void launchPanorama() {
        mInput = System.getProperty("camera.input");
        System.setProperty("camera.input", "src/test/resources/pictures");
        mActivity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent()
                .putExtra(CameraActivity.REQUESTED_MODE, Mode.PANORAMA.toString()));
        // The user holds the device in landscape, as the screen is laid out.
        HostMotion.hold(270);
        run(300);
    }

    @After
    public void leave() {
        Start.finish();
        if (mInput == null) {
            System.clearProperty("camera.input");
        } else {
            System.setProperty("camera.input", mInput);
        }
    }

    @Test
    public void sweepSavesStitchedPanorama() throws Exception {
        assertEquals(Mode.PANORAMA, mActivity.getActiveMode());
        View shutter = mActivity.findViewById(R.id.shutter_button);
        shutter.performClick();
        turn(60, 0, 1500);
        // The progress shows the strip stitched so far.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.pano_capture_progress_ui)
                .getVisibility());
        assertNotNull(((ImageView) mActivity.findViewById(R.id.pano_progress_thumbnail))
                .getDrawable());
        shutter.performClick();
        File saved = awaitPanoramas(1);

        // Wider than a preview frame (1280x720): the first picture, then the next one turned to.
        Bitmap pano = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(720, pano.getHeight());
        assertTrue(pano.getWidth() > 2 * 1280);
        assertTrue(isBlue(pano.getPixel(40, 500)));
        assertTrue(isGreen(pano.getPixel(1280 + 40, 500)));

        ExifInterface exif = new ExifInterface(saved.getPath());
        assertEquals(ExifInterface.ORIENTATION_NORMAL,
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
        assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        try (Cursor row = mActivity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns.WIDTH,
                        MediaStore.Images.ImageColumns.DESCRIPTION},
                MediaStore.Images.ImageColumns.DATA + "=?", new String[] {saved.getPath()},
                null)) {
            assertTrue(row.moveToFirst());
            assertEquals(pano.getWidth(), row.getInt(0));
            assertEquals("PANORAMA", row.getString(1));
        }
        await(() -> ((ImageView) mActivity.findViewById(R.id.thumbnail)).getDrawable() != null);
        assertEquals(mActivity.getString(R.string.accessibility_panorama_start),
                shutter.getContentDescription());
    }

    @Test
    public void fullPanEndsTheSweep() throws Exception {
        View shutter = mActivity.findViewById(R.id.shutter_button);
        shutter.performClick();
        // Six frame widths (60 degrees each) at two a second, with no second tap: the sweep ends
        // when the strip fills the progress bar, before the turn does.
        turn(120, 0, 3000);
        Bitmap pano = BitmapFactory.decodeFile(awaitPanoramas(1).getPath());
        assertTrue(pano.getWidth() < 1280 * (1 + 6));
        assertEquals(mActivity.getString(R.string.accessibility_panorama_start),
                shutter.getContentDescription());
    }

    @Test
    public void trackingErrorsPromptAndShakingEndsTheSweep() throws Exception {
        View shutter = mActivity.findViewById(R.id.shutter_button);
        shutter.performClick();
        turn(60, 0, 500);
        TextView error = mActivity.findViewById(R.id.pano_error_text_view);
        assertEquals(View.GONE, error.getVisibility());

        // Too fast to follow: the prompt shows and the sweep goes on until the user stops it.
        turn(900, 0, 100);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(mActivity.getString(R.string.pano_too_fast_prompt), error.getText());
        assertEquals(mActivity.getString(R.string.accessibility_panorama_stop),
                shutter.getContentDescription());
        shutter.performClick();
        awaitPanoramas(1);

        // The next sweep drifts up too far: that ends it, and what was stitched is saved.
        shutter.performClick();
        turn(60, 0, 300);
        turn(60, 40, 1000);
        awaitPanoramas(2);
        assertEquals(mActivity.getString(R.string.accessibility_panorama_start),
                shutter.getContentDescription());
    }

    /** Turns the device at these rates (degrees a second) for a while, then holds it still. */
    private static void turn(float yaw, float pitch, long ms) {
        HostMotion.turn(yaw, pitch);
        run(ms);
        HostMotion.turn(0, 0);
    }

    /** Lets the clock run, with the main looper and the camera's and other loopers keeping up. */
    private static void run(long ms) {
        for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the saves (on the app's background threads): the newest panorama file. */
    private File awaitPanoramas(int count) throws InterruptedException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        for (int i = 0; i < 200; i++) {
            run(50);
            File[] files = dir.listFiles((d, name) -> name.endsWith("_pan.jpg"));
            if (files != null && files.length == count
                    && mActivity.findViewById(R.id.shutter_button).isEnabled()) {
                Arrays.sort(files);
                return files[count - 1];
            }
            Thread.sleep(20);
        }
        throw new AssertionError("panoramas not saved");
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            run(50);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean isBlue(int color) {
        return Color.blue(color) > Color.red(color) + 40 && Color.blue(color) > Color.green(color);
    }

    private static boolean isGreen(int color) {
        return Color.green(color) > Color.red(color) + 40 && Color.green(color) > Color.blue(color);
    }
}
