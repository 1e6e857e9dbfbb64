/*
 * Turns HDR on through the default preferences, takes one photo with the shutter and reads back
 * the image rows saved in MediaStore. It reuses the photo test's helpers to decode files, measure
 * how far two pictures differ and read the capture metadata. One test keeps originals and expects
 * the plain picture followed by the HDR one; the other turns keeping originals off and expects
 * only the HDR file. The camera.input property is cleared after each test so the next one does not
 * inherit it.
 */
package com.amazon.camera;

import static com.amazon.camera.PhotoCaptureTest.INPUT;
import static com.amazon.camera.PhotoCaptureTest.decode;
import static com.amazon.camera.PhotoCaptureTest.difference;
import static com.amazon.camera.PhotoCaptureTest.metadata;
import static com.amazon.camera.PhotoCaptureTest.runUntil;
import static com.amazon.camera.PhotoCaptureTest.string;
import static com.amazon.camera.PhotoCaptureTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.amazon.camera.host.Start;
import com.amazon.image.metadata.AmazonImageCaptureData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HdrCaptureTest {

    @After
    public void leave() {
        Start.finish();
        System.clearProperty("camera.input");
    }

    @Test
    public void hdrShotSavesTheHdrPictureAndTheOriginalWhenKept() throws Exception {
        List<File> saved = shootHdr(true);

        // Rows are read ordered by _id, so the original, inserted first, sits at index 0.
        assertEquals(2, saved.size());
        File original = saved.get(0);
        File hdr = saved.get(1);
        assertEquals(original.getName().replace(".jpg", "_hdr.jpg"), hdr.getName());
        // The original must match the first scene within a mean difference of 12.
        assertEquals(0, difference(decode(new File(INPUT, "scene1.jpg")), decode(original)), 12);
        // The merged picture is the same scene, tone mapped.
        int hdrDifference = difference(decode(new File(INPUT, "scene1.jpg")), decode(hdr));
        // The HDR picture must differ from scene1 by more than that tolerance, yet still be closer
        // to scene1 than to scene2.
        assertTrue(hdrDifference > 12
                && hdrDifference < difference(decode(new File(INPUT, "scene2.jpg")), decode(hdr)));
        assertEquals(AmazonImageCaptureData.Photo.CaptureMode.HDR,
                metadata(Files.readAllBytes(hdr.toPath())).getMode());
    }

    @Test
    public void hdrShotWithoutKeepOriginalsSavesNoOriginal() throws Exception {
        List<File> saved = shootHdr(false);

        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getName(), saved.get(0).getName().endsWith("_hdr.jpg"));
    }

    /** Turns HDR on (and keep originals as asked), taps the shutter; the files saved, by row. */
    private static List<File> shootHdr(boolean keepOriginals) throws Exception {
        // Written with commit, which is synchronous, so both values are stored before the launch
        // below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_camera_ae_bracket_hdr_key", "HDR")
                .putBoolean("pref_camera_keep_originals_key", keepOriginals).commit();
        CameraActivity activity = PhotoCaptureTest.launch();
        tap(activity.findViewById(R.id.shutter_button));
        List<File> saved = new ArrayList<>();
        // rows refills saved on each poll; the && only reads the last file once rows has found at
        // least one.
        runUntil(() -> rows(activity, saved)
                && saved.get(saved.size() - 1).getName().endsWith("_hdr.jpg"));
        // Runs another 500 ms with a condition that never holds, so any file saved after the HDR
        // one also gets its row before the final read.
        runUntil(() -> false, 500);
        rows(activity, saved);
        return saved;
    }

    private static boolean rows(CameraActivity activity, List<File> files) {
        // Cleared first because the same list is refilled on every poll.
        files.clear();
        try (Cursor c = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "_id")) {
            while (c.moveToNext()) {
                files.add(new File(string(c, MediaStore.Images.Media.DATA)));
            }
        }
        // True as soon as any image row exists.
        return !files.isEmpty();
    }
}
