package com.amazon.camera.covertutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.CameraActivity;
import com.amazon.camera.CameraHolder;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.host.Host;
import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The device's cover events start the camera and are passed on to the profile's apps. */
@RunWith(RobolectricTestRunner.class)
public class CoverEventTest {
    private static final int COVERED = 0;
    private static final int OPEN = 1;

    private Application mApp;
    /** The cover events passed on, as an app holding the cover permission receives them. */
    private final List<String> mPassedOn = new ArrayList<>();

    @Before
    public void setUp() {
        Host.install();
        // No camera is in front (an earlier test in this JVM may have left one resumed, where a
        // device would have ended its process).
        CameraActivity.setDisableLaunchFromCover(false);
        mApp = RuntimeEnvironment.getApplication();
        // The device's setup wizard is done.
        Settings.Secure.putInt(mApp.getContentResolver(), "isOOBEActive", 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CoverActionManager.COVER_EVENT_INTENT_ACTION_SLIDE_UP);
        filter.addAction(CoverActionManager.COVER_EVENT_INTENT_ACTION_SLIDE_DOWN);
        filter.addAction(CoverActionManager.COVER_EVENT_INTENT_ACTION_COVER_REMOVED);
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mPassedOn.add(intent.getAction());
            }
        }, filter, CoverActionManager.COVER_EVENT_RECEIVER_PERMISSION, null);
    }

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void slidingUpAfterCoveringStartsTheStillCamera() {
        cover(COVERED, OPEN);
        assertTrue(coverState());
        assertNull(shadowOf(mApp).getNextStartedActivity());

        cover(OPEN, COVERED);

        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(started.getBooleanExtra("com.amazon.camera.extra.LOCK_SCREEN_OK", false));
        assertTrue(started.getBooleanExtra("com.amazon.camera.extra.COVER_LAUNCH", false));
        assertFalse(coverState());
        assertEquals(List.of(CoverActionManager.COVER_EVENT_INTENT_ACTION_SLIDE_DOWN,
                CoverActionManager.COVER_EVENT_INTENT_ACTION_SLIDE_UP), mPassedOn);

        CameraActivity activity = Start.launch(AmazonCameraActivity.class, started);
        assertEquals(Mode.CAMERA, activity.getActiveMode());
        assertTrue(HostCamera.isPreviewing(CameraHolder.instance().getBackCameraId()));
    }

    @Test
    public void coverRemovalThroughTheCoverServiceIsPassedOn() {
        cover(COVERED, OPEN);
        // The cover service's intent without extras: both states read 1, the cover is removed.
        Robolectric.buildService(CoverActionIntentService.class,
                new Intent("com.amazon.cover.action.NEPTUNE_COVER_STATE")).create().startCommand(0, 1);
        Start.settle();

        assertEquals(List.of(CoverActionManager.COVER_EVENT_INTENT_ACTION_SLIDE_DOWN,
                CoverActionManager.COVER_EVENT_INTENT_ACTION_COVER_REMOVED), mPassedOn);
        assertFalse(coverState());
        // Removed, not slid up: the lens was not exposed by a slide, nothing starts.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void noCameraStartsWhenTheDeviceSaysNot() {
        // The setup wizard is running.
        Settings.Secure.putInt(mApp.getContentResolver(), "isOOBEActive", 1);
        slideDownAndUp();
        assertNull(shadowOf(mApp).getNextStartedActivity());
        Settings.Secure.putInt(mApp.getContentResolver(), "isOOBEActive", 0);

        // Another app holds the camera.
        Camera other = Camera.open();
        slideDownAndUp();
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // ... unless a device policy disables the camera: then it is not tried, and the camera
        // app starts to tell the user so, handing off to the device-admin screen.
        DevicePolicyManager policies =
                (DevicePolicyManager) mApp.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName("com.example.admin", "com.example.admin.Receiver");
        shadowOf(policies).setActiveAdmin(admin);
        policies.setCameraDisabled(admin, true);
        slideDownAndUp();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertNotNull(started);
        other.release();
        CameraActivity activity = Start.launch(AmazonCameraActivity.class, started);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
        policies.setCameraDisabled(admin, false);

        // A child profile is in front: no camera, and the events are not passed on.
        Settings.System.putString(mApp.getContentResolver(), "USER_ROLE", "CHILD");
        mPassedOn.clear();
        slideDownAndUp();
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue(mPassedOn.isEmpty());
    }

    private void slideDownAndUp() {
        cover(COVERED, OPEN);
        cover(OPEN, COVERED);
    }

    /** The device reports the states of the cover and of the camera's lens. */
    private void cover(int cover, int camera) {
        mApp.sendBroadcast(new Intent("com.amazon.cover.NEPTUNE_STATUS_CHANGED")
                .putExtra("com.lab126.neptune.cover", cover)
                .putExtra("com.lab126.camera.state", camera));
        Start.settle();
    }

    private boolean coverState() {
        return PreferenceManager.getDefaultSharedPreferences(mApp)
                .getBoolean("pref_neptune_cover_state", false);
    }
}
