/*
 * Clicks the flash control and checks that the camera parameters, the back camera's stored
 * preference and the control itself agree on the flash mode after each click. One test walks the
 * whole cycle from auto; the other starts with HDR stored on and checks that choosing a flash mode
 * turns HDR off in the camera, in the preferences and on screen.
 */
package com.amazon.camera;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera.Parameters;
import android.view.View;

import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;
import com.amazon.camera.ui.FlashIndicatorControlView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class FlashTest {
    /**
     * Key of the HDR setting in the per-camera preference file, the same file that holds the flash
     * mode.
     */
    private static final String HDR_KEY = "pref_camera_ae_bracket_hdr_key";

    private CameraActivity mActivity;

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void flashControlCyclesTheCameraFlashMode() {
        launch();
        // With no mode stored yet, assertFlash falls back to the default string resource, so this
        // also checks that the default matches auto.
        assertFlash(Parameters.FLASH_MODE_AUTO);
        clickFlash();
        assertFlash(Parameters.FLASH_MODE_ON);
        clickFlash();
        assertFlash(Parameters.FLASH_MODE_OFF);
        clickFlash();
        assertFlash(Parameters.FLASH_MODE_AUTO);
    }

    @Test
    public void choosingAFlashModeTurnsHdrOff() {
        // HDR as the settings left it on the back camera.
        backCameraPreferences().edit().putString(HDR_KEY, "HDR").commit();
        launch();
        assertEquals("HDR", parameters().get("ae-bracket-hdr"));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.hdr_adorner).getVisibility());
        // While HDR is on, the flash starts off rather than auto.
        assertFlash(Parameters.FLASH_MODE_OFF);

        // From off the cycle moves on to auto, as in the first test.
        clickFlash();
        assertFlash(Parameters.FLASH_MODE_AUTO);
        assertEquals("Off", parameters().get("ae-bracket-hdr"));
        assertEquals("Off", backCameraPreferences().getString(HDR_KEY, null));
        assertEquals(View.GONE, mActivity.findViewById(R.id.hdr_adorner).getVisibility());
    }

    private void launch() {
        mActivity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
    }

    private void clickFlash() {
        mActivity.findViewById(R.id.flash_control).performClick();
        // Gives the click 100 ms to reach the camera and the preferences before anything is read.
        Start.settle(100);
    }

    /** The camera, the stored preference and the control all hold this flash mode. */
    private void assertFlash(String mode) {
        assertEquals(mode, parameters().getFlashMode());
        assertEquals(mode, backCameraPreferences().getString("pref_camera_flashmode_key",
                mActivity.getString(R.string.pref_camera_flashmode_default)));
        assertEquals(mode, ((FlashIndicatorControlView) mActivity.findViewById(R.id.flash_control))
                .getCurrentFlashState());
    }

    private static Parameters parameters() {
        // Read fresh on each call, so every assertion sees the parameters as the back camera holds
        // them now.
        return HostCamera.opened(CameraHolder.instance().getBackCameraId()).getParameters();
    }

    private static SharedPreferences backCameraPreferences() {
        // Preferences are kept per camera, in a file named by the package and the camera id.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.amazon.camera_preferences_" + CameraHolder.instance().getBackCameraId(),
                Context.MODE_PRIVATE);
    }
}
