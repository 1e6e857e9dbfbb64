/*
 * Writes a secure and a system setting before launch, so the activity starts with them in place,
 * then asks the capture activity for a video as another app would. Instead of capturing, the
 * activity shows its dialog with the refusal message, and tapping the dialog's first button
 * finishes it.
 */
package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FreeTimeCaptureIntentTest {

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void captureForAnotherAppIsRefusedInFreeTime() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, "SAFEMODE_STATE", "SAFEMODE");
        Settings.System.putString(resolver, "USER_ROLE", "CHILD");

        CameraActivity activity = Start.launch(AmazonCameraCaptureActivity.class,
                new Intent(MediaStore.ACTION_VIDEO_CAPTURE).setClassName("com.amazon.camera",
                        AmazonCameraCaptureActivity.class.getName()));

        TextView message = (TextView) activity.findViewById(R.id.rotate_dialog_text);
        assertTrue(message.isShown());
        assertEquals(activity.getString(R.string.unsupported_mode_in_kft), message.getText().toString());
        // The dialog's first button is what closes the activity after the refusal.
        activity.findViewById(R.id.rotate_dialog_button1).performClick();
        assertTrue(activity.isFinishing());
    }
}
