/*
 * Opens the settings popup on a launched camera and checks what its rows change. The HDR switch
 * updates a stored preference, the back camera's parameters and the name of the next photo. The
 * image-review switch updates the default preferences. The panorama and lenticular rows switch the
 * active mode and the fragment in the top container. The HDR click is shown to hide the menu, so
 * the test calls openMenu again before clicking the next row.
 */
package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Switch;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @After
    public void leave() {
        Start.finish();
    }

    /** Opens the settings menu with a tap on the settings button, once the camera is ready. */
    private static View openMenu(CameraActivity activity) throws InterruptedException {
        View button = activity.findViewById(R.id.settings_control);
        // Polls isEnabled for up to 10 s of simulated time before tapping.
        PhotoCaptureTest.runUntil(button::isEnabled);
        PhotoCaptureTest.tap(button);
        // popup_menu may be absent until it is first shown, which is why the poll checks for null.
        PhotoCaptureTest.runUntil(() -> activity.findViewById(R.id.popup_menu) != null
                && activity.findViewById(R.id.popup_menu).isShown());
        // The parent is returned because its visibility is what the test checks to see the menu
        // close.
        return (View) activity.findViewById(R.id.popup_menu).getParent();
    }

    @Test
    public void hdrAndImageReviewTogglesChangePreferencesAndCamera() throws Exception {
        CameraActivity activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
        View menu = openMenu(activity);
        Switch hdr = (Switch) activity.findViewById(R.id.hdr_switch);
        // Starting state: HDR is off and both mode rows are visible.
        assertFalse(hdr.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panorama_row).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lenticular_row).getVisibility());

        // The click goes to the whole row, not the switch, and settle lets the work it triggers
        // run before the checks.
        activity.findViewById(R.id.hdr_row).performClick();
        Start.settle();
        assertTrue(hdr.isChecked());
        assertEquals(View.GONE, menu.getVisibility());
        // The HDR choice is read from a named preferences file, unlike image review below, which
        // is read from the default preferences.
        assertEquals("HDR", activity
                .getSharedPreferences("com.amazon.camera_preferences_0", Context.MODE_PRIVATE)
                .getString("pref_camera_ae_bracket_hdr_key", null));
        // Reads back the parameters the app set on the opened back camera. With HDR on, the test
        // expects hdr=enable, ae-bracket-hdr=HDR and the flash off together.
        Camera.Parameters parameters =
                HostCamera.opened(CameraHolder.instance().getBackCameraId()).getParameters();
        assertEquals("enable", parameters.get("hdr"));
        assertEquals("HDR", parameters.get("ae-bracket-hdr"));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hdr_adorner).getVisibility());

        // The next shot is an HDR picture.
        PhotoCaptureTest.tap(activity.findViewById(R.id.shutter_button));
        // Waits only for the new-picture broadcast, then reads the media row once.
        PhotoCaptureTest.runUntil(() -> !PhotoCaptureTest.newPictures().isEmpty());
        try (Cursor c = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            String name = PhotoCaptureTest.string(c, MediaStore.Images.Media.DATA);
            // An HDR picture's path ends in _hdr.jpg; the path is the failure message.
            assertTrue(name, name.endsWith("_hdr.jpg"));
        }

        // Reopened because the HDR click hid the menu.
        openMenu(activity);
        activity.findViewById(R.id.image_review_row).performClick();
        Start.settle();
        assertTrue(((Switch) activity.findViewById(R.id.image_review_switch)).isChecked());
        // This is the same default-preferences key that PhotoCaptureTest writes to turn the review
        // on.
        assertEquals("on", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("pref_camera_image_review_key", null));
    }

    @Test
    public void modeRowsSwitchToPanoramaAndLenticular() throws Exception {
        CameraActivity activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
        openMenu(activity);
        // The panorama row changes both the active mode and the fragment in top_container.
        activity.findViewById(R.id.panorama_row).performClick();
        Start.settle();
        assertEquals(Mode.PANORAMA, activity.getActiveMode());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.top_container)
                instanceof BurstCapturePanorama);

        // The activity is finished and relaunched, so the lenticular row is clicked on a fresh
        // activity rather than from panorama mode.
        Start.finish();
        activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
        openMenu(activity);
        activity.findViewById(R.id.lenticular_row).performClick();
        Start.settle();
        assertEquals(Mode.LENTICULAR, activity.getActiveMode());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.top_container)
                instanceof Lenticular);
    }
}
