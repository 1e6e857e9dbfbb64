/*
 * Checks the edit path of the detail preview. The edit button starts an ACTION_EDIT activity for
 * result on the photo's uri. Once a result naming an edited copy comes back, the strip shows the
 * copy in front of the original. Robolectric records the started intent and delivers the result,
 * and saveAsEditor writes the copy through the camera's own storage classes.
 */
package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.capture.ImageType;
import com.amazon.camera.host.Start;
import com.amazon.camera.storage.DefaultStorageProvider;
import com.amazon.camera.storage.ImageFileNamer;
import com.amazon.camera.storage.StreamableByteArray;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The edit button asks an editor for the picture; its result refreshes the strip. */
@RunWith(RobolectricTestRunner.class)
public class GalleryEditTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void editButtonAsksForAnEditAndTheResultRefreshesTheStrip() throws Exception {
        AmazonCameraActivity activity = Roll.launch();
        Uri photo = Roll.shoot(activity);
        Roll.openGallery(activity);

        Roll.strip(activity).getChildAt(0).performClick();
        Start.settle();
        activity.findViewById(R.id.edit_btn).performClick();
        // Robolectric records the intent instead of starting another app, and the test reads it
        // back with its request code.
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult below matches the request by this same intent, so the result comes back
        // under code 17.
        assertEquals(17, edit.requestCode);
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        assertEquals(photo, edit.intent.getData());

        // The editor saves its copy beside the picture and hands its uri back.
        Uri edited = saveAsEditor(activity);
        Shadows.shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().setData(edited));
        Start.settle();

        // The copy is added beside the original, not swapped for it: two items, with the copy
        // first.
        assertEquals(2, Roll.strip(activity).getChildCount());
        assertEquals(edited, ((MediaObjectInterface) Roll.strip(activity).getAdapter().getItem(0)).getUri());
    }

    /** A copy written into DCIM/Camera and the MediaStore as the camera's storage writes one. */
    private static Uri saveAsEditor(AmazonCameraActivity activity) throws IOException {
        // The copy is dated one minute ahead so it sorts as newer than the photo just taken.
        long date = System.currentTimeMillis() + 60000;
        // The title comes from the same file name format the camera uses for a single photo.
        String title = new ImageFileNamer(activity.getString(R.string.image_file_name_format))
                .generateName(date, ImageType.SIMPLE);
        byte[] jpeg = Files.readAllBytes(Paths.get("src/test/resources/pictures/scene2.jpg"));
        // The returned uri is the copy's MediaStore row, which the result intent carries back.
        return new DefaultStorageProvider(activity.getContentResolver()).addImage(title, date, null,
                0, new StreamableByteArray(jpeg), 640, 480, ImageType.SIMPLE);
    }
}
