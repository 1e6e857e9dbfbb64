package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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

    @Test
    public void exifDateKeepsItsDigitsInALocaleWithOtherDigits() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            View shutter = mActivity.findViewById(R.id.shutter_button);
            shutter.performClick();
            turn(60, 0, 1000);
            shutter.performClick();
            String date = new ExifInterface(awaitPanoramas(1).getPath())
                    .getAttribute(ExifInterface.TAG_DATETIME);
            assertTrue(date, date != null
                    && date.matches("\\d{4}:\\d{2}:\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Turns the device at these rates (degrees a second) for a while, then holds it still. */
    private static void turn(float yaw, float pitch, long ms) {
        HostMotion.turn(yaw, pitch);
        run(ms);
        HostMotion.turn(0, 0);
    }

    /** Lets the clock run, with the main looper and the app's other threads keeping up. */
    private static void run(long ms) {
        Start.settle(ms);
    }

    /**
     * Waits for the saves (on the app's background threads) until this many panoramas are in
     * MediaStore, and the shutter can start the next: the newest panorama file.
     */
    private File awaitPanoramas(int count) {
        Start.settleUntil(() -> panoramas().size() == count
                && mActivity.findViewById(R.id.shutter_button).isEnabled(), 10000);
        List<File> saved = panoramas();
        if (saved.size() != count) {
            throw new AssertionError("panoramas not saved: " + saved);
        }
        // The first picture of a run is named with the panorama suffix; a later one taken in the
        // same second of real time is not (ImageFileNamer), and here the clock that the sweeps
        // follow runs faster than real time.
        if (count == 1) {
            assertTrue(saved.get(0).getName(), saved.get(0).getName().endsWith("_pan.jpg"));
        }
        return saved.get(count - 1);
    }

    /** The files of the panorama rows of MediaStore, oldest first. */
    private List<File> panoramas() {
        List<File> files = new ArrayList<>();
        try (Cursor c = mActivity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns.DATA},
                MediaStore.Images.ImageColumns.DESCRIPTION + "=?", new String[] {"PANORAMA"},
                MediaStore.Images.ImageColumns._ID)) {
            while (c.moveToNext()) {
                files.add(new File(c.getString(0)));
            }
        }
        return files;
    }

    private void await(BooleanSupplier condition) {
        assertTrue(Start.settleUntil(condition, 5000));
    }

    private static boolean isBlue(int color) {
        return Color.blue(color) > Color.red(color) + 40 && Color.blue(color) > Color.green(color);
    }

    private static boolean isGreen(int color) {
        return Color.green(color) > Color.red(color) + 40 && Color.green(color) > Color.blue(color);
    }
}
