package com.amazon.missioncontrol.poc;

import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.host.HostMotion;
import com.amazon.camera.host.Start;
import com.amazon.missioncontrol.poc.views.CarouselHorizontalListView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The camera roll of the gallery tests: captures taken with the camera as a user takes them
 * (photos, videos, bursts, panoramas, lenticular photos), and the gallery opened with its icon.
 */
final class Roll {
    private Roll() {
    }

    /** Starts the camera from the launcher, on a device past its first picture. */
    static AmazonCameraActivity launch() {
        // The first picture of a fresh install opens the gallery by itself.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_is_first_snapshot_behavior_triggered", true).commit();
        return Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
    }

    /** Starts the camera and opens its gallery with a tap on the gallery icon. */
    static AmazonCameraActivity open() {
        AmazonCameraActivity activity = launch();
        openGallery(activity);
        return activity;
    }

    static void openGallery(AmazonCameraActivity activity) {
        tap(activity.findViewById(R.id.mission_control_icon));
        Start.settle();
    }

    /** Takes a photo with a tap on the shutter and waits until it is saved; its MediaStore uri. */
    static Uri shoot(AmazonCameraActivity activity) {
        Uri before = newest(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        tap(activity.findViewById(R.id.shutter_button));
        return waitForNew(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, before);
    }

    /** Records a video of about ms in video mode, started and stopped by shutter taps; its uri. */
    static Uri record(AmazonCameraActivity activity, long ms) {
        if (activity.getActiveMode() != Mode.VIDEO) {
            activity.findViewById(R.id.mode_toggle).performClick();
            Start.settle();
        }
        // A video's row is made when it starts, and gets its duration once it is saved.
        String saved = MediaStore.Video.Media.DURATION + " IS NOT NULL";
        Uri before = newest(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved);
        tap(activity.findViewById(R.id.shutter_button));
        Start.settle(ms);
        tap(activity.findViewById(R.id.shutter_button));
        return waitForNew(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, saved, before);
    }

    /** Holds the shutter down until the burst counter reaches frames; the burst's newest frame. */
    static Uri burst(AmazonCameraActivity activity, int frames) {
        View shutter = activity.findViewById(R.id.shutter_button);
        TextView counter = activity.findViewById(R.id.burst_capture_counter);
        Uri before = newest(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        long down = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Start.settleUntil(() -> counter.isShown()
                && Integer.parseInt(counter.getText().toString()) >= frames, 10000);
        shutter.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 1, 1, 0));
        Start.settle(1000);
        return waitForNew(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, before);
    }

    /**
     * A panorama: the Panorama row of the settings menu, a sweep to the right between two taps on
     * the shutter, then the exit back to the camera.
     */
    static Uri panorama(AmazonCameraActivity activity) {
        pickMode(activity, R.id.panorama_row);
        HostMotion.hold(270);
        Start.settle(300);
        Uri before = newest(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        activity.findViewById(R.id.shutter_button).performClick();
        HostMotion.turn(60, 0);
        Start.settle(1500);
        HostMotion.turn(0, 0);
        activity.findViewById(R.id.shutter_button).performClick();
        Uri saved = waitForNew(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, before);
        activity.findViewById(R.id.exit_panorama).performClick();
        Start.settle();
        return saved;
    }

    /**
     * A lenticular photo: the Lenticular row of the settings menu, two frames taken with shutter
     * taps, saved from their preview, then the exit back to the camera.
     */
    static Uri lenticular(AmazonCameraActivity activity) {
        pickMode(activity, R.id.lenticular_row);
        Uri before = newest(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        for (int frame = 0; frame < 2; frame++) {
            tap(activity.findViewById(R.id.shutter_button));
            Start.settle(1000);
        }
        activity.findViewById(R.id.lent_preview_btn).performClick();
        Start.settle();
        activity.findViewById(R.id.save_btn).performClick();
        Uri saved = waitForNew(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, before);
        activity.findViewById(R.id.exit_button).performClick();
        Start.settle();
        return saved;
    }

    /** Opens the settings menu with its button and picks a mode's row. */
    private static void pickMode(AmazonCameraActivity activity, int row) {
        View button = activity.findViewById(R.id.settings_control);
        Start.settleUntil(button::isEnabled, 5000);
        tap(button);
        Start.settleUntil(() -> activity.findViewById(row) != null
                && activity.findViewById(row).isShown(), 5000);
        activity.findViewById(row).performClick();
        Start.settle();
    }

    private static Uri waitForNew(AmazonCameraActivity activity, Uri table, String saved, Uri before) {
        if (!Start.settleUntil(() -> {
            Uri newest = newest(activity, table, saved);
            return newest != null && !newest.equals(before);
        }, 10000)) {
            throw new AssertionError("nothing saved in " + table);
        }
        // Lets the camera finish with the capture, ready for the next one.
        Start.settle();
        return newest(activity, table, saved);
    }

    private static Uri newest(AmazonCameraActivity activity, Uri table, String saved) {
        try (Cursor c = activity.getContentResolver().query(table, new String[] {"_id"}, saved, null,
                "_id DESC")) {
            return c.moveToFirst() ? Uri.withAppendedPath(table, c.getString(0)) : null;
        }
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static CarouselHorizontalListView strip(AmazonCameraActivity activity) {
        return activity.findViewById(R.id.carousel_horiz_list);
    }

    /** The spoken descriptions of the items the strip shows, left to right. */
    static List<String> items(AmazonCameraActivity activity) {
        List<String> items = new ArrayList<>();
        CarouselHorizontalListView strip = strip(activity);
        for (int i = 0; i < strip.getChildCount(); i++) {
            items.add(String.valueOf(strip.getChildAt(i).getContentDescription()));
        }
        return items;
    }

    /** Lets time pass until the condition holds (pictures load on background threads). */
    static boolean await(BooleanSupplier condition) {
        return Start.settleUntil(condition, 5000);
    }
}
