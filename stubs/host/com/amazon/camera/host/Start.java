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
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.CameraActivity;
import com.amazon.camera.CameraHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The intent the launcher sends. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.amazon.camera", AmazonCameraActivity.class.getName());
    }

    /** The activity that the last launch started, until it is finished. */
    private static ActivityController<? extends Activity> sLaunched;

    /** Installs the host, starts the activity from the intent and lets its start-up run. */
    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // The app's singletons outlive a test in this JVM, where a device would start a new
        // process: CameraHolder may still hold the camera of an earlier launch, whose activity
        // Robolectric dropped without pausing it. Release it, as the end of that process would.
        CameraHolder.instance().release();
        Host.install();
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        sLaunched = controller;
        T started = controller.setup().get();
        settle();
        return started;
    }

    /**
     * Leaves the app: the launched activity is paused, stopped and destroyed (a test's @After).
     * An activity that an earlier test launched and left is not: its host is gone.
     */
    public static void finish() {
        ActivityController<? extends Activity> launched = sLaunched;
        sLaunched = null;
        if (launched != null && !launched.get().isDestroyed()
                && launched.get().getApplication() == RuntimeEnvironment.getApplication()) {
            launched.pause().stop().destroy();
            settle();
        }
    }

    /** Runs what the main looper has queued, letting a little time pass for delayed work. */
    public static void settle() {
        settle(500);
    }

    /**
     * Lets this much time pass on the main looper, then lets the app's background work that runs
     * on real threads (AsyncTasks, the camera thread's looper) finish what it was given, running
     * on the main looper what it hands back.
     */
    public static void settle(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(ms));
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        boolean wasIdle = false;
        for (int i = 0; i < 300; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // Done when the pool is seen idle twice, 10 ms apart (a task just handed to it is
            // neither queued nor active until a worker takes it), each time before the main looper
            // runs (so that what the last task handed back runs).
            boolean idle = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
            main.idle();
            if (idle && wasIdle) {
                return;
            }
            wasIdle = idle;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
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
