// Host setup: installs the device parts that Robolectric lacks, so that the app runs with nothing
// but the host supplied from outside. The shadows (HostCamera, HostCameraProfile,
// HostMediaRecorder, HostMediaMetadataRetriever) are listed in src/test/resources/
// robolectric.properties, which also turns on native graphics (real bitmaps and JPEG coding);
// install() sets up the rest and must run at the start of every test and of the start command,
// before the activity is built (Robolectric resets this state after each test):
//  - external storage mounted (target/external-storage, emptied for each test), with DCIM present
//    and free space (setFreeSpace to change it);
//  - the MediaStore provider (HostMediaProvider) registered for authority "media";
//  - camcorder profiles for both cameras (CamcorderProfile.get / hasProfile);
//  - the media player told the duration of the videos that the recorder stand-in wrote;
//  - no camera open, each camera looking at the first input picture;
//  - the accelerometer and gyroscope, the device at rest (HostMotion).
// The camera's input pictures come from the folder named by the system property "camera.input"
// (see CameraInput).
package com.amazon.camera.host;

import android.database.Cursor;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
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

    private Host() {
    }

    public static void install() {
        HostCamera.reset();
        HostMotion.install();
        // The card is emptied with each new MediaStore (each test), not at a second install.
        boolean newRun = !(ShadowContentResolver.getProvider(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI) instanceof HostMediaProvider);
        Path storage = externalStorage(newRun);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        setFreeSpace(DEFAULT_FREE_SPACE);
        // Replaces Robolectric's own media provider, which refuses the "_data" paths the app
        // writes.
        if (newRun) {
            if (sMediaProvider != null) {
                sMediaProvider.shutdown();
            }
            sMediaProvider = Robolectric.setupContentProvider(HostMediaProvider.class,
                    MediaStore.AUTHORITY);
        }
        addProfiles(0, 1920, 1080);
        addProfiles(1, 1280, 720);
        ShadowMediaPlayer.setMediaInfoProvider(Host::recordedVideo);
    }

    /**
     * The external storage: one folder for the whole run, emptied for each test, since the app
     * keeps the DCIM path it read first in a constant.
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

    /** Playback length of a video that HostMediaRecorder wrote, by path or MediaStore uri. */
    private static ShadowMediaPlayer.MediaInfo recordedVideo(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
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
