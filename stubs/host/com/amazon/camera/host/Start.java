// The start command (README, "Start"): runs the program under Robolectric, the host, as Android
// would start it from the launcher, with the camera stand-in looking at the pictures of the folder
// named by the system property "camera.input". It prints the active mode and the camera's state,
// and writes a PNG of the screen to target/start.png. Not a test: surefire runs it only when asked
// (-Dtest=Start).
package com.amazon.camera.host;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.CameraActivity;
import com.amazon.camera.CameraHolder;
import com.amazon.camera.FragmentBase;
import com.amazon.camera.R;
import com.amazon.camera.model.CameraStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The intent the launcher sends. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.amazon.camera", AmazonCameraActivity.class.getName());
    }

    /** Time that each step of settle lets pass. */
    private static final long STEP_MS = 10;
    /** How long (real time) settle waits at most for the app's threads at each step. */
    private static final long QUIET_BOUND_MS = 10000;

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
        awaitReady(started);
        return started;
    }

    /**
     * Lets a camera screen start: its camera starts on other threads, so time passes (settle)
     * until the screen has said that its camera is ready (CameraActivity.onCameraReady) or its
     * fragment is idle, with the camera previewing, as a user would wait; then a little more.
     */
    public static void awaitReady(Activity activity) {
        if (activity instanceof CameraActivity
                && !settleUntil(() -> activity.isFinishing() || isReady(activity), 10000)) {
            System.err.println("Start: the camera is not ready after 10 s");
        }
        settle();
    }

    private static boolean isReady(Activity activity) {
        int camera = CameraHolder.instance().getCurrentCameraId();
        if (camera < 0 || !HostCamera.isPreviewing(camera)) {
            return false;
        }
        CountDownLatch ready = ReflectionHelpers.getField(activity, "mFragmentReadyLatch");
        Fragment top = activity.getFragmentManager().findFragmentById(R.id.top_container);
        return (ready != null && ready.getCount() == 0) || (top instanceof FragmentBase
                && ((FragmentBase<?>) top).isCameraInState(CameraStateManager.CameraState.IDLE));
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
     * Lets this much time pass, a step (10 ms) at a time: before the clock moves on, the app's
     * work on real threads (AsyncTasks, the camera thread, its other threads) finishes what it was
     * given, and what it hands back to the main looper runs. So the app's threads keep up with the
     * clock, as on a device (where, say, a hardware call never seems to take seconds because the
     * clock jumped while it ran).
     */
    public static void settle(long ms) {
        settleUntil(() -> false, ms);
    }

    /**
     * Lets time pass as settle does until the condition holds (checked after each step), for at
     * most maxMs of the clock; returns whether it holds.
     */
    public static boolean settleUntil(BooleanSupplier done, long maxMs) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = SystemClock.uptimeMillis();
        // The test may just have handed the app work (a tap).
        awaitQuiet(true);
        while (!done.getAsBoolean()) {
            long now = SystemClock.uptimeMillis();
            long left = maxMs - (now - start);
            if (left <= 0) {
                return false;
            }
            long step = Math.min(STEP_MS, left);
            // A thread of the app that waits for a while of real time (sleeps, or waits with a
            // timeout) sees it pass with the clock, as on a device.
            if (waitsForRealTime()) {
                LockSupport.parkNanos(step * 1000000L);
            }
            Duration next = main.getNextScheduledTaskTime();
            boolean mainRuns = !next.isZero() && next.toMillis() <= now + step;
            main.idleFor(Duration.ofMillis(step));
            awaitQuiet(mainRuns);
        }
        return true;
    }

    /**
     * Runs the main looper, and waits for the app's other threads after each run, until all is
     * quiet. Robolectric's frames (an animation, a layout) let the clock move on while the main
     * looper runs: then it returns once the threads have caught up, and the caller counts that
     * time as passed. handedOn: whether the main thread may just have handed work to another.
     */
    private static void awaitQuiet(boolean handedOn) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.nanoTime();
        while (true) {
            awaitThreads(handedOn);
            if (main.isIdle() || System.nanoTime() - start > QUIET_BOUND_MS * 1000000L) {
                return;
            }
            long clock = SystemClock.uptimeMillis();
            main.idle();
            handedOn = true;
            if (SystemClock.uptimeMillis() != clock) {
                awaitThreads(true);
                return;
            }
        }
    }

    /**
     * Waits until the app's threads other than the main one are quiet: no other looper has a
     * message due, and no thread of the app is running (each waits: for a message, a lock, a
     * latch, or time). After work was handed on or seen, quiet must last a while (2 ms, longer
     * when this thread's own short waits overrun, as on a loaded machine), so that a thread just
     * woken by another, but not yet running, is seen running. Gives up (with a note) after
     * QUIET_BOUND_MS of real time.
     */
    private static void awaitThreads(boolean worked) {
        long start = System.nanoTime();
        long quietSince = -1;
        long lateness = 0;
        for (int checks = 0; ; ) {
            String busy = busy();
            long now = System.nanoTime();
            if (busy != null) {
                worked = true;
                checks = 0;
                quietSince = -1;
                if (now - start > QUIET_BOUND_MS * 1000000L) {
                    System.err.println("Start.settle: still busy after " + QUIET_BOUND_MS
                            + " ms: " + busy);
                    return;
                }
            } else {
                if (quietSince < 0) {
                    quietSince = now;
                }
                long needed = worked ? Math.max(2000000L, 4 * lateness) : 0;
                if (++checks >= 3 && now - quietSince >= needed) {
                    return;
                }
            }
            long pause = busy != null ? 500000L : 100000L;
            LockSupport.parkNanos(pause);
            lateness = Math.max(lateness, System.nanoTime() - now - pause);
        }
    }

    /** What keeps the app's threads (but the main one) busy, or null. */
    private static String busy() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()
                    && !looper.getQueue().isIdle()) {
                return looper.getThread().getName();
            }
        }
        for (Thread t : appThreads()) {
            if (t.getState() == Thread.State.RUNNABLE) {
                return t.getName();
            }
        }
        return null;
    }

    /**
     * Whether a thread of the app waits for a while of real time (sleeps, or waits with a
     * timeout), rather than for a message or without a bound: an idle pool thread (which also
     * waits with a timeout) does not count.
     */
    private static boolean waitsForRealTime() {
        for (Thread t : appThreads()) {
            if (t.getState() == Thread.State.TIMED_WAITING && !isIdlePoolThread(t)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isIdlePoolThread(Thread t) {
        for (StackTraceElement frame : t.getStackTrace()) {
            if (frame.getMethodName().equals("getTask")
                    && frame.getClassName().equals(ThreadPoolExecutor.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The app's threads: those of the test's thread group (the sandbox's), but for daemons. */
    private static List<Thread> appThreads() {
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        Thread[] threads = new Thread[group.activeCount() + 16];
        int count = group.enumerate(threads, true);
        List<Thread> app = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (threads[i] != Thread.currentThread() && !threads[i].isDaemon()) {
                app.add(threads[i]);
            }
        }
        return app;
    }

    /** A finger's tap on the window where the view shows, reaching whatever is on top there. */
    public static void tapOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View screen = view.getRootView();
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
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
