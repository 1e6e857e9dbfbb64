package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Job 5: the edit button asks an editor for the picture; its result refreshes the strip. */
@RunWith(RobolectricTestRunner.class)
public class GalleryEditTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void editButtonAsksForAnEditAndTheResultRefreshesTheStrip() throws Exception {
        Roll roll = new Roll();
        AmazonCameraActivity activity = Roll.launch();
        Uri photo = Roll.shoot(activity);
        Roll.openGallery(activity);

        Roll.strip(activity).getChildAt(0).performClick();
        Start.settle();
        activity.findViewById(R.id.edit_btn).performClick();
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(17, edit.requestCode);
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        assertEquals(photo, edit.intent.getData());

        // The editor saves its copy beside the picture and hands its uri back.
        Uri edited = roll.photo(2, System.currentTimeMillis() + 60000);
        Shadows.shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().setData(edited));
        Start.settle();

        assertEquals(2, Roll.strip(activity).getChildCount());
        assertEquals(edited, ((MediaObjectInterface) Roll.strip(activity).getAdapter().getItem(0)).getUri());
    }
}
