/*
 * Records a video and takes two snapshots during it with the snapshot button. It then checks each
 * saved photo's MediaStore row and size, its content against a centre-cropped input scene, and its
 * capture-mode metadata. It also checks that recording continues and still saves a video once
 * stopped. The camera.input property points the host camera at PhotoCaptureTest's input folder; it
 * is set before launch and cleared after each test.
 */
package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.amazon.camera.model.CameraStateManager.CameraState;
import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;
import com.amazon.image.metadata.AmazonImageCaptureData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoSnapshotTest {

    @After
    public void leave() {
        Start.finish();
        // Cleared so that later tests in the same JVM do not read this input folder.
        System.clearProperty("camera.input");
    }

    @Test
    public void snapshotButtonSavesPhotosWhileRecording() throws Exception {
        System.setProperty("camera.input", PhotoCaptureTest.INPUT);
        CameraActivity activity = VideoRecordTest.launchVideo();
        VideoRecordTest.startRecording(activity, VideoRecordTest::recordingFile);
        VideoRecordTest.record(1000);

        int camera = CameraHolder.instance().getBackCameraId();
        HostCamera.lookAt(camera, 0);
        activity.findViewById(R.id.vidsnap_button).performClick();
        VideoRecordTest.waitFor(() -> PhotoCaptureTest.newPictures().size() == 1);
        // The second snapshot waits until the camera is back in the recording state after the
        // first.
        VideoRecordTest.waitFor(() -> VideoRecordTest.videoCamera(activity)
                .isCameraInState(CameraState.RECORDING_VIDEO));
        HostCamera.lookAt(camera, 2);
        activity.findViewById(R.id.vidsnap_button).performClick();
        VideoRecordTest.waitFor(() -> PhotoCaptureTest.newPictures().size() == 2);
        // The snapshot's end enables the shutter again on the main thread.
        Start.settle();

        // Sorted by _ID, so row positions follow insertion order and line up with the order of
        // newPictures.
        try (Cursor row = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media._ID},
                null, null, MediaStore.Images.Media._ID)) {
            assertEquals(2, row.getCount());
            for (String scene : new String[] {"scene1.jpg", "scene3.jpg"}) {
                row.moveToNext();
                // The camera's picture size for snapshots of a 16:9 video.
                assertEquals(1920, row.getInt(1));
                assertEquals(1080, row.getInt(2));
                assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        row.getString(3)), PhotoCaptureTest.newPictures().get(row.getPosition())
                        .getData());
                File file = new File(row.getString(0));
                Bitmap input = PhotoCaptureTest.decode(new File(PhotoCaptureTest.INPUT, scene));
                // Crops the input to a centred 16:9 band before comparing: an input 1600 wide and
                // 1200 high gives a 900-pixel band starting at row 150.
                int height = input.getWidth() * 9 / 16;
                input = Bitmap.createBitmap(input, 0, (input.getHeight() - height) / 2,
                        input.getWidth(), height);
                // The comparison allows a difference of up to 12.
                assertEquals(scene, 0, PhotoCaptureTest.difference(input,
                        PhotoCaptureTest.decode(file)), 12);
                assertEquals(AmazonImageCaptureData.Photo.CaptureMode.VIDSNAP, PhotoCaptureTest
                        .metadata(Files.readAllBytes(file.toPath())).getMode());
            }
        }
        // Taking snapshots must not end the recording.
        assertTrue(VideoRecordTest.videoCamera(activity).isInRecordingState());

        activity.findViewById(R.id.shutter_button).performClick();
        VideoRecordTest.settleUntil(() -> VideoRecordTest.broadcast("android.hardware.action.NEW_VIDEO"));
        // videoRow asserts that exactly one video row exists; the cursor is closed at once.
        VideoRecordTest.videoRow(activity).close();
    }
}
