package com.amazon.missioncontrol.poc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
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

import static org.robolectric.Shadows.shadowOf;

/**
 * The camera roll of the gallery tests: captures written into DCIM/Camera and the MediaStore by
 * the app's own storage provider and file namer, as the camera saves them, before the camera is
 * launched; then the launched camera with its gallery opened by a tap on its icon.
 */
final class Roll {
    /** A capture time; each capture of a test is taken a few seconds after the one before. */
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

    /** A 640x480 photo of the input picture scene<n>.jpg. */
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

    /** Starts the camera from the launcher and opens its gallery with a tap on the gallery icon. */
    static AmazonCameraActivity open() {
        AmazonCameraActivity activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
        tap(activity.findViewById(R.id.mission_control_icon));
        Start.settle();
        return activity;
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

    /** Runs the main looper until the condition holds (pictures load on background threads). */
    static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
