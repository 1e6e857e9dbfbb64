// The start command (README, "Start"): runs the program under Robolectric, the host, as Android
// would start it from the launcher, with the camera stand-in looking at the pictures of the folder
// named by the system property "camera.input". It prints the active mode and the camera's state,
// and writes a PNG of the screen to target/start.png. Not a test: surefire runs it only when asked
// (-Dtest=Start).
package com.amazon.camera.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    /** The activity that the last launch started, until close() ends it. */
    private static ActivityController<? extends Activity> sLaunched;

    /** The intent the launcher sends. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.amazon.camera", AmazonCameraActivity.class.getName());
    }

    /** Installs the host, starts the activity from the intent and lets its start-up run. */
    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        Host.install();
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        sLaunched = controller;
        settle();
        return controller.get();
    }

    /**
     * Ends the life of the activity that the last launch started (pause, stop, destroy), as Android
     * does once it has finished: the app releases the camera, which the next test then opens anew.
     */
    public static void close() {
        if (sLaunched != null) {
            sLaunched.pause().stop().destroy();
            sLaunched = null;
            settle();
        }
    }

    /** Runs what the main looper has queued, letting a little time pass for delayed work. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Writes a PNG of the activity's window. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws IOException {
        CameraActivity activity = launch(AmazonCameraActivity.class, launcherIntent());
        System.out.println("Camera input: " + CameraInput.files().size() + " pictures from "
                + System.getProperty("camera.input", "(none: generated pictures)"));
        System.out.println("Active mode: " + activity.getActiveMode());
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera camera = HostCamera.opened(id);
            System.out.println("Camera " + id + ": " + (camera == null ? "closed"
                    : "open, " + (HostCamera.isPreviewing(id) ? "previewing" : "not previewing")
                    + ", preview size " + camera.getParameters().get("preview-size")
                    + ", flash " + camera.getParameters().getFlashMode()
                    + ", focus " + camera.getParameters().getFocusMode()));
        }
        screenshot(activity, "target/start.png");
        System.out.println("Screen: target/start.png");
    }
}
