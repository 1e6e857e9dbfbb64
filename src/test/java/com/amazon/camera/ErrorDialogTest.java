/*
 * Robolectric tests for three ways the camera activity fails to do its work: storage running short
 * after a shot, a camera that can't be opened, and a camera disabled by device policy. Each test
 * starts the activity, either through the host helpers or through a kept ActivityController. It
 * then checks the dialog, its texts and buttons, or the intent started, and whether the activity
 * finishes. The fields hold what leave must undo after each test.
 */
package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import amazon.dialog.AmazonLowStorageDialog;

import com.amazon.camera.host.Host;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs and screens that tell the user why the camera cannot do its work. */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {
    /**
     * Set only by launchFromLauncher; leave destroys its activity if the test has not.
     */
    private ActivityController<AmazonCameraActivity> mStarted;
    /**
     * Camera 0 opened by the test so it is busy when the activity tries to open it; released in
     * leave.
     */
    private Camera mHeldByAnotherApp;

    @After
    public void leave() {
        Start.finish();
        // The retry test destroys its first activity itself, so an already destroyed one is
        // skipped here.
        if (mStarted != null && !mStarted.get().isDestroyed()) {
            mStarted.pause().stop().destroy();
        }
        if (mHeldByAnotherApp != null) {
            mHeldByAnotherApp.release();
        }
    }

    @Test
    public void spaceRunningShortWithAPictureSavesItAndWarns() throws Exception {
        CameraActivity activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());

        PhotoCaptureTest.tap(activity.findViewById(R.id.shutter_button));
        // Free space drops to 1 << 20 bytes (1,048,576) only after the shutter tap, so the shot is
        // taken and then space runs short.
        Host.setFreeSpace(1 << 20);
        PhotoCaptureTest.runUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof AmazonLowStorageDialog && alert.isShowing());
        try (Cursor c = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // Exactly one image row: the picture was saved despite the warning.
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void cameraThatFailsToOpenAsksToTryAgainThenToRestart() {
        // Frees the camera from the shared holder so the test's Camera.open(0) below can take it.
        CameraHolder.instance().release();
        Host.install();
        mHeldByAnotherApp = Camera.open(0);

        CameraActivity activity = launchFromLauncher();
        assertEquals("Cannot connect to the camera.", text(activity, R.id.rotate_dialog_text));
        // The first failure offers a single button, and pressing it closes the activity.
        assertEquals(View.GONE, activity.findViewById(R.id.rotate_dialog_button2).getVisibility());
        activity.findViewById(R.id.rotate_dialog_button1).performClick();
        assertTrue(activity.isFinishing());
        // Destroyed before relaunching, so the second launch is a separate attempt; that second
        // failure brings the restart message.
        mStarted.pause().stop().destroy();

        // Failing again, the device's restart is offered, the device named by its product name.
        activity = launchFromLauncher();
        assertEquals("Cannot connect to the camera. Restart your " + Build.MODEL
                + " and try again.", text(activity, R.id.rotate_dialog_text));
        assertEquals("Restart now", text(activity, R.id.rotate_dialog_button1));
        assertEquals("Restart later", text(activity, R.id.rotate_dialog_button2));
        activity.findViewById(R.id.rotate_dialog_button2).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraDisabledByPolicyOpensTheDeviceAdminScreen() {
        Context app = RuntimeEnvironment.getApplication();
        DevicePolicyManager policies =
                (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName("com.example.admin", "com.example.admin.Receiver");
        shadowOf(policies).setActiveAdmin(admin);
        // The camera is disabled before launch, so the activity meets the policy as it starts.
        policies.setCameraDisabled(admin, true);

        CameraActivity activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());

        // No dialog here: the activity starts the security settings screen, carrying the policy
        // and attribute extras, and finishes itself.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shown.getAction());
        assertEquals("POLICY_CAMERA", shown.getStringExtra("com.amazon.policy.extra.POLICY"));
        assertEquals("DISABLE", shown.getStringExtra("com.amazon.policy.extra.ATTRIBUTE"));
        assertTrue(activity.isFinishing());
    }

    /** Starts the camera from the launcher without Start.launch, which would free the camera. */
    private CameraActivity launchFromLauncher() {
        mStarted = Robolectric.buildActivity(AmazonCameraActivity.class, Start.launcherIntent());
        // setup() takes the activity through create, start and resume; Start.settle follows before
        // the tests read its views.
        CameraActivity activity = mStarted.setup().get();
        Start.settle();
        return activity;
    }

    private static String text(CameraActivity activity, int id) {
        // Reads the TextView's current text as a plain String for comparison.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
