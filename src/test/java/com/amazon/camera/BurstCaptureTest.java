/*
 * Robolectric test of burst capture, where holding the shutter takes frames until it is released.
 * It presses the shutter with a raw touch-down, waits for the burst counter to reach 5, and
 * releases. It then checks the saved frames' media store rows, file names, descriptions, pixels
 * and capture-mode metadata, and the single new-picture entry. The helpers it uses are shared from
 * PhotoCaptureTest.
 */
package com.amazon.camera;

import static com.amazon.camera.PhotoCaptureTest.INPUT;
import static com.amazon.camera.PhotoCaptureTest.decode;
import static com.amazon.camera.PhotoCaptureTest.difference;
import static com.amazon.camera.PhotoCaptureTest.metadata;
import static com.amazon.camera.PhotoCaptureTest.newPictures;
import static com.amazon.camera.PhotoCaptureTest.runUntil;
import static com.amazon.camera.PhotoCaptureTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amazon.camera.host.Start;
import com.amazon.image.metadata.AmazonImageCaptureData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BurstCaptureTest {

    @After
    public void leave() {
        // Ends the started camera and drops the input override so neither carries into the next
        // test.
        Start.finish();
        System.clearProperty("camera.input");
    }

    @Test
    public void holdingTheShutterTakesABurstUntilReleased() throws Exception {
        CameraActivity activity = PhotoCaptureTest.launch();
        View shutter = activity.findViewById(R.id.shutter_button);
        TextView counter = (TextView) activity.findViewById(R.id.burst_capture_counter);

        long down = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The counter must be shown and at 5 or more before release, so the burst has surely
        // begun.
        runUntil(() -> counter.isShown() && Integer.parseInt(counter.getText().toString()) >= 5);
        int atRelease = Integer.parseInt(counter.getText().toString());
        // The up event reuses the down time so it closes the same gesture.
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 5, 5, 0));
        runUntil(() -> !newPictures().isEmpty());
        // The condition never holds, so only the 1000 bound ends this wait, leaving time for
        // frames already under way to be stored.
        runUntil(() -> false, 1000);

        // Sorted by _id, so rows come in the order the frames were stored and i numbers them from
        // 1.
        try (Cursor c = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "_id")) {
            int count = c.getCount();
            // Releasing stops the burst: at most the frames already on their way follow.
            assertTrue(count + " frames, " + atRelease + " at release",
                    count >= atRelease && count <= atRelease + 2);
            assertEquals(String.valueOf(count), counter.getText().toString());
            String base = null;
            for (int i = 1; c.moveToNext(); i++) {
                File file = new File(string(c, MediaStore.Images.Media.DATA));
                if (base == null) {
                    // The first 19 characters, the length of the stamp pattern, give the name stem
                    // that every frame shares; only the first frame's description carries the
                    // count.
                    base = file.getName().substring(0, "IMG_yyyyMMdd_HHmmss".length());
                    assertEquals("BURST_COUNT_" + count, string(c, MediaStore.Images.Media.DESCRIPTION));
                } else {
                    assertEquals("BURST", string(c, MediaStore.Images.Media.DESCRIPTION));
                }
                // With stem S, frame 3 must be named S_burst_03.jpg and frame 12 S_burst_12.jpg.
                assertEquals(String.format("%s_burst_%02d.jpg", base, i), file.getName());
                if (i <= 3) {
                    // Only the first three frames are matched against scene1 to scene3 of the test
                    // input, with a difference of up to 12 allowed.
                    assertEquals(0, difference(decode(new File(INPUT, "scene" + i + ".jpg")),
                            decode(file)), 12);
                    assertEquals(AmazonImageCaptureData.Photo.CaptureMode.BURST,
                            metadata(Files.readAllBytes(file.toPath())).getMode());
                }
                if (c.isLast()) {
                    Uri last = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            string(c, MediaStore.Images.Media._ID));
                    // Exactly one new-picture entry exists, and it points at the last frame's row.
                    assertEquals(1, newPictures().size());
                    assertEquals(last, newPictures().get(0).getData());
                }
            }
        }
    }
}
