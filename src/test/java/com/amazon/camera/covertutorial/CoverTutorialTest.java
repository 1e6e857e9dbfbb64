package com.amazon.camera.covertutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.CameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Host;
import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The slide cover tutorial over the rear camera while the cover is closed. */
@RunWith(RobolectricTestRunner.class)
public class CoverTutorialTest {

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void tutorialShowsWhileCoveredAndNoStopsItForGood() {
        CameraActivity activity = launchCovered();
        Application app = RuntimeEnvironment.getApplication();

        View tutorial = activity.findViewById(R.id.slide_cover_tutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.anim).getBackground()).isRunning());
        assertEquals("Slide the cover up", text(activity, R.id.slide_cover_tut_line_1));
        assertEquals("to use the rear camera", text(activity, R.id.slide_cover_tut_line_2));

        // Slid up with the camera in front: the tutorial goes, no second camera starts; slid down
        // again, it comes back.
        cover(app, 1, 0);
        assertEquals(View.GONE, tutorial.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        cover(app, 0, 1);
        assertEquals(View.VISIBLE, tutorial.getVisibility());

        activity.findViewById(R.id.dismiss_tutorial).performClick();
        Start.settle();
        assertEquals(View.GONE, tutorial.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rotate_dialog_root_layout).getVisibility());
        assertEquals("Show this tutorial again next time?", text(activity, R.id.rotate_dialog_text));
        assertEquals("No", text(activity, R.id.rotate_dialog_button1));
        activity.findViewById(R.id.rotate_dialog_button1).performClick();
        Start.settle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("pref_camera_show_cover_tutorial_key", true));

        // Turned off, it no longer comes back when the cover slides down.
        cover(app, 1, 0);
        cover(app, 0, 1);
        assertEquals(View.GONE, tutorial.getVisibility());
    }

    @Test
    public void switchingToTheFrontCameraThroughTheTutorialHidesIt() {
        CameraActivity activity = launchCovered();
        View tutorial = activity.findViewById(R.id.slide_cover_tutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());

        // A finger on the window where the switch-camera button shows, under the tutorial.
        Start.tapOnScreen(activity.findViewById(R.id.switch_camera_control_icon));
        assertTrue(Start.settleUntil(() -> HostCamera.isPreviewing(1), 10000));

        assertNull(HostCamera.opened(0));
        assertEquals(View.GONE, tutorial.getVisibility());
    }

    /** Starts the camera from the launcher, setup done, with the rear camera's lens covered. */
    private static CameraActivity launchCovered() {
        Host.install();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "isOOBEActive", 0);
        cover(app, 0, 1);
        return Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
    }

    private static String text(CameraActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The device reports the states of the cover and of the camera's lens. */
    private static void cover(Application app, int cover, int camera) {
        app.sendBroadcast(new Intent("com.amazon.cover.NEPTUNE_STATUS_CHANGED")
                .putExtra("com.lab126.neptune.cover", cover)
                .putExtra("com.lab126.camera.state", camera));
        Start.settle();
    }
}
