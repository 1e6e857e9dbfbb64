/*
 * Drives the camera activity through simulated shutter taps and checks everything a photo leaves
 * behind: the JPEG file and its folder, its pixels against the input scene, its embedded capture
 * metadata, the media-store row, the new-picture broadcast, and the thumbnail or review image.
 * Each test starts through launch(), which points the camera at the pictures directory through a
 * system property. It then taps and lets simulated time run with runUntil until the effect
 * appears. After every test, leave() finishes the app and clears that property. The static helpers
 * are also used by the other camera tests in this package.
 */
package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import amazon.dialog.AmazonLowStorageDialog;

import com.amazon.camera.host.Host;
import com.amazon.camera.host.Start;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;
import com.amazon.image.metadata.AmazonJPEGMetadataSegment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PhotoCaptureTest {
    /**
     * Directory passed to the app through the camera.input property; scene1.jpg inside it is the
     * reference that captured pictures are compared with.
     */
    static final String INPUT = "src/test/resources/pictures";

    @After
    public void leave() {
        Start.finish();
        // Cleared so that a later test launching without launch() does not inherit this input
        // directory.
        System.clearProperty("camera.input");
    }

    @Test
    public void tapOnShutterSavesAnnouncesAndShowsOnePicture() throws Exception {
        CameraActivity activity = launch();
        ImageView thumbnail = (ImageView) activity.findViewById(R.id.thumbnail);
        // Kept so the test can tell, by identity, when the thumbnail has been replaced after the
        // shot.
        Drawable before = thumbnail.getDrawable();

        tap(activity.findViewById(R.id.shutter_button));
        // Waits for both the broadcast and the thumbnail swap, since the assertions below need
        // both; the limit is 10 s of simulated time.
        runUntil(() -> !newPictures().isEmpty() && thumbnail.getDrawable() != before);

        try (Cursor c = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Exactly one row, because a single tap must produce a single picture.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            File file = new File(string(c, MediaStore.Images.Media.DATA));
            // Rebuilds the last two path components, so the file must sit directly in a Camera
            // folder inside DCIM.
            assertEquals("DCIM/Camera", file.getParentFile().getParentFile().getName() + "/"
                    + file.getParentFile().getName());
            // The name must be IMG_, eight digits, an underscore, six digits and .jpg; the name
            // itself is the failure message.
            assertTrue(file.getName(), file.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
            byte[] jpeg = Files.readAllBytes(file.toPath());
            // Pixel check with a tolerance of 12 on the 0..255 scale of difference(), so small
            // re-encoding differences pass but a different image fails.
            assertEquals(0, difference(decode(new File(INPUT, "scene1.jpg")), decode(file)), 12);
            // A plain shot carries capture mode NONE in its embedded metadata.
            assertEquals(AmazonImageCaptureData.Photo.CaptureMode.NONE, metadata(jpeg).getMode());

            assertEquals(file.getName(), string(c, MediaStore.Images.Media.DISPLAY_NAME));
            assertEquals(file.getName().replace(".jpg", ""), string(c, MediaStore.Images.Media.TITLE));
            assertEquals("image/jpeg", string(c, MediaStore.Images.Media.MIME_TYPE));
            assertEquals("SIMPLE", string(c, MediaStore.Images.Media.DESCRIPTION));
            // The stored size must equal the byte length actually read from disk.
            assertEquals(String.valueOf(jpeg.length), string(c, MediaStore.Images.Media.SIZE));
            // Expected dimensions and orientation of the saved picture; every column is read back
            // as a string through string().
            assertEquals("2048", string(c, MediaStore.Images.Media.WIDTH));
            assertEquals("1536", string(c, MediaStore.Images.Media.HEIGHT));
            assertEquals("90", string(c, MediaStore.Images.Media.ORIENTATION));
            assertNotNull(string(c, MediaStore.Images.Media.DATE_TAKEN));
            // The content URI built from the row id must be the data of the broadcast, which ties
            // the broadcast to this row.
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    string(c, MediaStore.Images.Media._ID));
            assertEquals(uri, newPictures().get(0).getData());
        }
        // Still exactly one broadcast once all the row checks are done.
        assertEquals(1, newPictures().size());
        assertNotSame(before, thumbnail.getDrawable());
    }

    @Test
    public void tapWithImageReviewOnShowsThePicture() throws Exception {
        // commit() writes synchronously, so the value is already stored when the activity is
        // launched.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_camera_image_review_key", "on").commit();
        CameraActivity activity = launch();

        tap(activity.findViewById(R.id.shutter_button));
        // The container is looked up again on each poll, because findViewById can return null
        // until the review appears.
        runUntil(() -> activity.findViewById(R.id.review_image_container) != null
                && activity.findViewById(R.id.review_image_container).isShown()
                && ((ImageView) activity.findViewById(R.id.review_image)).getDrawable() != null);

        ImageView review = (ImageView) activity.findViewById(R.id.review_image);
        Bitmap shown = ((BitmapDrawable) review.getDrawable()).getBitmap();
        // The bitmap actually shown in the review is compared with the input scene, using the same
        // tolerance as the saved file.
        assertEquals(0, difference(decode(new File(INPUT, "scene1.jpg")), shown), 12);
        assertEquals(1, newPictures().size());
    }

    @Test
    public void tapWithNoFreeStorageShowsAlertAndSavesNothing() throws Exception {
        CameraActivity activity = launch();
        // Free space is set to zero only after launch, so it is the shot, not startup, that meets
        // the full storage.
        Host.setFreeSpace(0);

        tap(activity.findViewById(R.id.shutter_button));
        // The condition never holds, so this simply runs 1.5 s of simulated time for the alert to
        // appear.
        runUntil(() -> false, 1500);

        // Robolectric records the most recently shown dialog; it must be the low-storage dialog
        // and must still be showing.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof AmazonLowStorageDialog && alert.isShowing());
        try (Cursor c = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // No media row and no broadcast, so nothing was saved.
            assertEquals(0, c.getCount());
        }
        assertTrue(newPictures().isEmpty());
    }

    /** Starts the app from the launcher, the camera looking at the test pictures. */
    static CameraActivity launch() {
        // Set before launch, so the app already sees the pictures directory as its input when it
        // starts.
        System.setProperty("camera.input", INPUT);
        return Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
    }

    /** A finger's down and up on the view. */
    static void tap(View view) {
        // Both events share the same down time, and the up is stamped 50 ms later at view-local
        // (5, 5). Nothing runs between them, so any effect appears only during runUntil.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Default budget of 10000 ms of simulated time.
        runUntil(done, 10000);
    }

    /**
     * Lets time pass (Start.settleUntil: the app's loopers and threads keep up with each step)
     * until the condition holds or ms of it have passed.
     */
    static void runUntil(BooleanSupplier done, long ms) throws InterruptedException {
        // The boolean that settleUntil returns is ignored here, so a timeout shows up only through
        // the assertions that follow. The storage test relies on this when it passes a condition
        // that never holds.
        Start.settleUntil(done, ms);
    }

    /**
     * Rebuilt on each call from every broadcast the shadow application has recorded, keeping only
     * those with the new-picture action.
     */
    static List<Intent> newPictures() {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.hardware.action.NEW_PICTURE".equals(i.getAction())) {
                sent.add(i);
            }
        }
        return sent;
    }

    static String string(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so a
        // missing column fails the test instead of reading index -1.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /** The app's metadata: the APP9 segment (marker, length, 8-byte signature, protobuf). */
    static AmazonImageCaptureData.Photo metadata(byte[] jpeg) throws IOException {
        ByteArrayOutputStream segment = new ByteArrayOutputStream();
        AmazonJPEG.build(jpeg).getAppSegments().get(AmazonJPEG.APP9_SEGMENT_ID).writeToStream(segment);
        byte[] bytes = segment.toByteArray();
        // The offset 4 + SIGNATURE_LENGTH skips the 2 marker bytes, the 2 length bytes and the
        // signature; with an 8-byte signature, the protobuf starts at index 12.
        return AmazonImageCaptureData.Photo.parseFrom(
                Arrays.copyOfRange(bytes, 4 + AmazonJPEGMetadataSegment.SIGNATURE_LENGTH, bytes.length));
    }

    static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** Mean difference of the colour channels (0..255) of two pictures seen at 16x12. */
    static int difference(Bitmap a, Bitmap b) {
        // Both pictures are scaled with filtering to 16x12, so pictures of any size can be
        // compared and fine detail averages out.
        Bitmap sa = Bitmap.createScaledBitmap(a, 16, 12, true);
        Bitmap sb = Bitmap.createScaledBitmap(b, 16, 12, true);
        long sum = 0;
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 16; x++) {
                int p = sa.getPixel(x, y);
                int q = sb.getPixel(x, y);
                // Shifts 0, 8 and 16 pick the blue, green and red bytes of the ARGB colour int;
                // alpha is left out.
                for (int shift = 0; shift < 24; shift += 8) {
                    sum += Math.abs(((p >> shift) & 0xff) - ((q >> shift) & 0xff));
                }
            }
        }
        // Divides by 16*12*3 = 576 channel samples. For example, if every channel differs by 10,
        // the sum is 5760 and the result is 10.
        return (int) (sum / (16 * 12 * 3));
    }
}
