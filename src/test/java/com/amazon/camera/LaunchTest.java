/*
 * Starts the app as the launcher does and checks its first state: photo mode is active, the top
 * container holds the Camera fragment, the back camera is previewing, and the shutter, mode
 * toggle, flash, thumbnail and settings controls are all visible.
 */
package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void launcherOpensPhotoModeWithPreviewAndControls() {
        CameraActivity activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());

        assertEquals(Mode.CAMERA, activity.getActiveMode());
        // Camera here is the class in this package, not android.hardware.Camera, which this file
        // does not import.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.top_container) instanceof Camera);
        assertTrue(HostCamera.isPreviewing(CameraHolder.instance().getBackCameraId()));
        for (int id : new int[] {R.id.shutter_button, R.id.mode_toggle, R.id.flash_control,
                R.id.thumbnail, R.id.settings_control}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
