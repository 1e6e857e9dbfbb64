// Host setup: installs the device parts that Robolectric lacks, so that the app runs with nothing
// but the host supplied from outside. The shadows (HostCamera, HostCameraProfile,
// HostMediaRecorder, HostMediaMetadataRetriever) are listed in src/test/resources/
// robolectric.properties, which also turns on native graphics (real bitmaps and JPEG coding);
// install() sets up the rest and must run at the start of every test and of the start command,
// before the activity is built (Robolectric resets this state after each test):
//  - external storage mounted (target/external-storage, emptied at a test's first install), with
//    DCIM present and free space (setFreeSpace to change it);
//  - the MediaStore provider (HostMediaProvider) registered for authority "media";
//  - camcorder profiles for both cameras (CamcorderProfile.get / hasProfile);
//  - the media player told the duration of the videos that the recorder stand-in wrote, and of
//    the WAV sounds the app plays from its raw resources (handed over as a file descriptor);
//  - no camera open, each camera looking at the first input picture;
//  - the accelerometer and gyroscope, the device at rest (HostMotion);
//  - the device clipboard service: getSystemService("amzClipboard") on the application's and the
//    activities' contexts gives the clipboard stand-in (com.amazon.clipboard), which Robolectric
//    does not know.
// The camera's input pictures come from the folder named by the system property "camera.input"
// (see CameraInput).
package com.amazon.camera.host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.amazon.clipboard.AmazonClipboardManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

public final class Host {
    /** Free space on external storage after install(): 8 GiB. */
    public static final long DEFAULT_FREE_SPACE = 8L << 30;
    private static final long CAPACITY = 32L << 30;
    /** The provider of the previous run, closed when the next one replaces it. */
    private static HostMediaProvider sMediaProvider;
    /** The application (one a test) of the last install: its storage is emptied only once. */
    private static Application sInstalledFor;

    private Host() {
    }

    public static void install() {
        HostCamera.reset();
        HostMotion.install();
        Path storage = externalStorage(RuntimeEnvironment.getApplication() != sInstalledFor);
        sInstalledFor = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        setFreeSpace(DEFAULT_FREE_SPACE);
        // Replaces Robolectric's own media provider, which refuses the "_data" paths the app
        // writes.
        if (!(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                instanceof HostMediaProvider)) {
            if (sMediaProvider != null) {
                sMediaProvider.shutdown();
            }
            sMediaProvider = Robolectric.setupContentProvider(HostMediaProvider.class,
                    MediaStore.AUTHORITY);
        }
        addProfiles(0, 1920, 1080);
        addProfiles(1, 1280, 720);
        ShadowMediaPlayer.setMediaInfoProvider(Host::recordedVideo);
        DataSource.setFileDescriptorTransform(Host::sound);
        addClipboardService();
    }

    /** A sound at this offset of a file: "wav:" and its length in ms, when it is a WAV file. */
    private static String sound(FileDescriptor fd, long offset) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        try {
            new FileInputStream(fd).getChannel().read(header, offset);
        } catch (IOException e) {
            header.position(0);
        }
        if (header.position() < 44 || header.getInt(0) != 0x46464952 /* RIFF */
                || header.getInt(8) != 0x45564157 /* WAVE */ || header.getInt(28) <= 0) {
            return fd + ":" + offset;
        }
        return "wav:" + 1000L * header.getInt(40) / header.getInt(28);
    }

    /**
     * The device answers getSystemService("amzClipboard") with its clipboard service: the
     * application's context and that of each activity created from now on.
     */
    private static void addClipboardService() {
        Application app = RuntimeEnvironment.getApplication();
        addClipboardService(app.getBaseContext());
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                addClipboardService(activity.getBaseContext());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void addClipboardService(Context base) {
        ShadowContextImpl context = Shadow.extract(base);
        context.setSystemService("amzClipboard", new AmazonClipboardManager(base));
    }

    /**
     * The external storage: one folder for the whole run, since the app keeps the DCIM path it
     * read first in a constant; emptied at the first install of each test, so that what a test
     * saves before it starts the app (Start.launch installs again) stays.
     */
    private static Path externalStorage(boolean empty) {
        Path root = Paths.get("target", "external-storage").toAbsolutePath();
        try {
            if (empty && Files.exists(root)) {
                try (Stream<Path> paths = Files.walk(root)) {
                    paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(root))
                            .forEach(p -> p.toFile().delete());
                }
            }
            return Files.createDirectories(root);
        } catch (IOException e) {
            throw new IllegalStateException("cannot make " + root, e);
        }
    }

    /** Sets the free space that StatFs reports for every path (e.g. near zero for low storage). */
    public static void setFreeSpace(long bytes) {
        int blockSize = ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats("/", (int) (Math.max(bytes, CAPACITY) / blockSize),
                (int) (bytes / blockSize), (int) (bytes / blockSize));
    }

    /** The qualities a camera records in; HIGH is the largest, LOW the smallest. */
    private static void addProfiles(int cameraId, int maxWidth, int maxHeight) {
        int[][] qualities = {
                {CamcorderProfile.QUALITY_QCIF, 176, 144, 192000, 15},
                {CamcorderProfile.QUALITY_QVGA, 320, 240, 512000, 30},
                {CamcorderProfile.QUALITY_CIF, 352, 288, 1200000, 30},
                {CamcorderProfile.QUALITY_480P, 720, 480, 6000000, 30},
                {CamcorderProfile.QUALITY_720P, 1280, 720, 12000000, 30},
                {CamcorderProfile.QUALITY_1080P, 1920, 1080, 17000000, 30}};
        for (int[] q : qualities) {
            if (q[1] > maxWidth) {
                continue;
            }
            CamcorderProfile profile = profile(q[0], q);
            ShadowCamcorderProfile.addProfile(cameraId, q[0], profile);
            if (q[0] == CamcorderProfile.QUALITY_QCIF) {
                ShadowCamcorderProfile.addProfile(cameraId, CamcorderProfile.QUALITY_LOW,
                        profile(CamcorderProfile.QUALITY_LOW, q));
            }
            if (q[1] == maxWidth && q[2] == maxHeight) {
                ShadowCamcorderProfile.addProfile(cameraId, CamcorderProfile.QUALITY_HIGH,
                        profile(CamcorderProfile.QUALITY_HIGH, q));
            }
        }
    }

    private static CamcorderProfile profile(int quality, int[] q) {
        return ShadowCamcorderProfile.createProfile(30, quality,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, q[3], q[4],
                q[1], q[2], MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2);
    }

    /**
     * Playback length of a video that HostMediaRecorder wrote, by path or MediaStore uri, or of a
     * sound (see sound()).
     */
    private static ShadowMediaPlayer.MediaInfo recordedVideo(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        if (name.startsWith("wav:")) {
            return new ShadowMediaPlayer.MediaInfo(Integer.parseInt(name.substring(4)), 0);
        }
        String path = name;
        if (name.startsWith("content://")) {
            path = null;
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                    Uri.parse(name), new String[] {MediaStore.MediaColumns.DATA}, null, null,
                    null)) {
                if (c != null && c.moveToFirst()) {
                    path = c.getString(0);
                }
            }
        } else if (name.startsWith("file://")) {
            path = name.substring("file://".length());
        }
        HostVideoFile video = path == null ? null : HostVideoFile.read(new File(path));
        return video == null ? null : new ShadowMediaPlayer.MediaInfo((int) video.durationMs, 0);
    }
}
