/*
 * Starts the camera over a locked, secure keyguard, using a still-image intent and an extra that
 * allows lock-screen use. Before the launch it saves an earlier picture the way the camera saves
 * one. While locked, the window must carry both the show-when-locked and dismiss-keyguard flags,
 * and the gallery strip must list only the picture taken in this session. Unlocking means clearing
 * the keyguard and sending USER_PRESENT. That must drop both flags, send a thumbnail-refresh
 * broadcast, and bring the whole roll back into the same adapter, newest first.
 */
package com.amazon.camera.securesession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.capture.ImageType;
import com.amazon.camera.host.Host;
import com.amazon.camera.host.Start;
import com.amazon.camera.storage.DefaultStorageProvider;
import com.amazon.camera.storage.ImageFileNamer;
import com.amazon.camera.storage.StreamableByteArray;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.views.CarouselHorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** The camera started over the secure lock screen, and the unlock that ends its session. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenLaunchTest {
    /**
     * Both flags in one mask. The window flags masked with it equal the mask only when both are
     * set, and equal 0 only when both are clear.
     */
    private static final int OVER_LOCK_SCREEN = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void cameraOverTheLockScreenShowsOnlyItsOwnCapturesUntilUnlocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Both locked and secure are set, so the launch counts as over a secure lock screen.
        shadowOf(keyguard).setKeyguardLocked(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        Host.install();
        // Saved before the launch, so the picture is already in storage when the camera opens.
        Uri earlier = savePicture(app);

        AmazonCameraActivity activity = Start.launch(AmazonCameraActivity.class,
                new Intent("android.media.action.STILL_IMAGE_CAMERA")
                        .putExtra("com.amazon.camera.extra.LOCK_SCREEN_OK", true));
        // Fails if either flag is missing, not only when both are.
        assertEquals(OVER_LOCK_SCREEN, activity.getWindow().getAttributes().flags & OVER_LOCK_SCREEN);

        tap(activity.findViewById(R.id.shutter_button));
        // The picture taken goes to the gallery strip, which opens.
        runUntil(() -> strip(activity) != null && strip(activity).getCount() > 0);
        Adapter strip = strip(activity);
        // Only the new capture is listed; the earlier picture is left out during the locked
        // session.
        assertEquals(1, strip.getCount());
        Uri taken = ((MediaObjectInterface) strip.getItem(0)).getUri();
        assertNotEquals(earlier, taken);

        // The keyguard is unlocked before the broadcast, so whatever handles USER_PRESENT finds
        // the device already unlocked.
        shadowOf(keyguard).setKeyguardLocked(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Start.settle();
        assertEquals(0, activity.getWindow().getAttributes().flags & OVER_LOCK_SCREEN);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "com.amazon.camera.intent.REFRESH_THUMBNAIL".equals(i.getAction())));
        // The refresh reached the camera: the whole roll shows again.
        assertEquals(2, strip.getCount());
        // The adapter fetched before the unlock is reused here, so the refresh must have updated
        // that same adapter. The new capture comes first because the earlier picture is dated a
        // minute back.
        assertEquals(taken, ((MediaObjectInterface) strip.getItem(0)).getUri());
        assertEquals(earlier, ((MediaObjectInterface) strip.getItem(1)).getUri());
    }

    private static Adapter strip(AmazonCameraActivity activity) {
        CarouselHorizontalListView strip = activity.findViewById(R.id.carousel_horiz_list);
        // Returns null while the carousel is not in the layout, which lets the wait in the test
        // keep polling.
        return strip == null ? null : strip.getAdapter();
    }

    /** A picture taken before, saved as the camera saves one. */
    private static Uri savePicture(Context context) throws Exception {
        DefaultStorageProvider storage = new DefaultStorageProvider(context.getContentResolver());
        storage.refreshAvailableSpace();
        // Dated 60000 ms before now, so it is older than the picture the test takes and sorts
        // after it in the strip.
        long date = System.currentTimeMillis() - 60000;
        byte[] jpeg = Files.readAllBytes(Paths.get("src/test/resources/pictures/scene1.jpg"));
        // The file name is built from the app's own name-format string for that date, and the
        // picture is stored at 640 by 480.
        return storage.addImage(new ImageFileNamer(context.getString(R.string.image_file_name_format))
                .generateName(date, ImageType.SIMPLE), date, null, 0,
                new StreamableByteArray(jpeg), 640, 480, ImageType.SIMPLE);
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Each event sits at (5, 5) with no meta state. The up comes 50 ms after the down and
        // shares its down time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Lets the loopers (main, camera thread) and the worker threads run until the condition holds. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        Start.settleUntil(done, 10000);
    }
}
