package com.amazon.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.amazon.camera.host.Start;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoSnapshotTest {

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void snapshotButtonSavesPhotoWhileRecording() throws Exception {
        CameraActivity activity = VideoRecordTest.launchVideo();
        VideoRecordTest.startRecording(activity, VideoRecordTest::recordingFile);
        VideoRecordTest.record(1000);

        activity.findViewById(R.id.vidsnap_button).performClick();
        VideoRecordTest.waitFor(() -> VideoRecordTest.broadcast("android.hardware.action.NEW_PICTURE"));

        String path;
        try (Cursor row = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT}, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            path = row.getString(0);
            // The camera's picture size for snapshots of a 16:9 video.
            assertEquals(1920, row.getInt(1));
            assertEquals(1080, row.getInt(2));
        }
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        assertEquals(1920, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // The APP9 segment: marker, length, "AMAZ" signature, then the capture data.
        ByteArrayOutputStream app9 = new ByteArrayOutputStream();
        AmazonJPEG.build(jpeg).getAppSegments().get(AmazonJPEG.APP9_SEGMENT_ID).writeToStream(app9);
        byte[] segment = app9.toByteArray();
        assertEquals(AmazonImageCaptureData.Photo.CaptureMode.VIDSNAP, AmazonImageCaptureData
                .Photo.parseFrom(Arrays.copyOfRange(segment, 12, segment.length)).getMode());
        assertTrue(VideoRecordTest.videoCamera(activity).isInRecordingState());
    }
}
