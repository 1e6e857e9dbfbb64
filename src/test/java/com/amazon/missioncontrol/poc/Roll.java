package com.amazon.missioncontrol.poc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.capture.ImageType;
import com.amazon.camera.host.Host;
import com.amazon.camera.host.Start;
import com.amazon.camera.storage.DefaultStorageProvider;
import com.amazon.camera.storage.ImageFileNamer;
import com.amazon.camera.storage.StreamableByteArray;
import com.amazon.missioncontrol.poc.views.CarouselHorizontalListView;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The camera roll of the gallery tests. Photos and videos are taken with the camera, by taps on
 * its shutter. Panoramas, lenticular photos and bursts, which the camera stand-in does not take
 * here, are earlier captures: written into DCIM/Camera and the MediaStore by the app's own storage
 * provider and file namer, as the camera saves them, before the app starts.
 */
final class Roll {
    /** The time of the earlier captures; each is taken a few seconds after the one before. */
    static final long T0 = 1700000000000L;

    private final DefaultStorageProvider mStorage;
    private final ImageFileNamer mNamer;

    Roll() {
        Host.install();
        Context context = RuntimeEnvironment.getApplication();
        mStorage = new DefaultStorageProvider(context.getContentResolver());
        // What the camera does when it starts: the folder is made when its free space is measured.
        mStorage.refreshAvailableSpace();
        mNamer = new ImageFileNamer(context.getString(R.string.image_file_name_format));
    }

    /** A 640x480 photo, as another app (an editor) saves one beside the camera's. */
    Uri photo(int scene, long date) throws IOException {
        return save(scene, date, ImageType.SIMPLE, 640, 480);
    }

    Uri panorama(int scene, long date) throws IOException {
        return save(scene, date, ImageType.PANORAMA, 1280, 320);
    }

    Uri lenticular(int scene, long date) throws IOException {
        return save(scene, date, ImageType.LENTICULAR, 640, 480);
    }

    /** A burst of frames taken 100 ms apart, from the input pictures in turn. */
    List<Uri> burst(int frames, long date) throws IOException {
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < frames; i++) {
            uris.add(save(1 + i % 3, date + 100 * i, ImageType.BURST, 640, 480));
        }
        return uris;
    }

    private Uri save(int scene, long date, ImageType type, int width, int height) throws IOException {
        byte[] jpeg = Files.readAllBytes(Paths.get("src/test/resources/pictures/scene" + scene + ".jpg"));
        if (width != 640 || height != 480) {
            Bitmap picture = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), width, height, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg = out.toByteArray();
        }
        return mStorage.addImage(mNamer.generateName(date, type), date, null, 0,
                new StreamableByteArray(jpeg), width, height, type);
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
