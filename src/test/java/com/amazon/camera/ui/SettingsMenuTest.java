package com.amazon.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.CameraActivity;
import com.amazon.camera.CameraHolder;
import com.amazon.camera.R;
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

    /** Opens the settings menu with a tap on the settings button. */
    private static View openMenu(CameraActivity activity) {
        View button = activity.findViewById(R.id.settings_control);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Start.settle();
        View menu = (View) activity.findViewById(R.id.popup_menu).getParent();
        assertEquals(View.VISIBLE, menu.getVisibility());
        return menu;
    }

    @Test
    public void hdrAndImageReviewTogglesChangePreferencesAndCamera() {
        CameraActivity activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
        View menu = openMenu(activity);
        Switch hdr = (Switch) activity.findViewById(R.id.hdr_switch);
        assertFalse(hdr.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panorama_row).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lenticular_row).getVisibility());

        activity.findViewById(R.id.hdr_row).performClick();
        Start.settle();
        assertTrue(hdr.isChecked());
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("HDR", activity.getSharedPreferences("com.amazon.camera_preferences_0", 0)
                .getString("pref_camera_ae_bracket_hdr_key", null));
        Camera.Parameters parameters =
                HostCamera.opened(CameraHolder.instance().getBackCameraId()).getParameters();
        assertEquals("enable", parameters.get("hdr"));
        assertEquals("HDR", parameters.get("ae-bracket-hdr"));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hdr_adorner).getVisibility());

        openMenu(activity);
        activity.findViewById(R.id.image_review_row).performClick();
        Start.settle();
        assertTrue(((Switch) activity.findViewById(R.id.image_review_switch)).isChecked());
        assertEquals("on", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("pref_camera_image_review_key", null));
    }
}
