/*
 * Declares the video half of the camera model: recording start and stop with callbacks, media
 * recorder setup, release and listeners, encoder and HDR choices read from shared preferences,
 * camcorder profiles and preview sizing. Its nested Builder creates a standalone VideoModelImpl.
 * UnifiedModelImpl implements these same methods by forwarding them to its own VideoModelImpl.
 */
package com.amazon.camera.model;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;

import com.amazon.camera.CameraCallbacks;
import com.amazon.camera.FocusManager;
import com.amazon.camera.ICameraProxy;
import com.amazon.camera.config.CameraContext;
import com.amazon.camera.data.CameraOverride;

/**
 * An abstraction of the underlying features of the camera.
 */
public interface VideoModel extends CameraModel {

    /**
     * Equals Integer.MIN_VALUE, the only int with just the sign bit set.
     */
    public static final int QUALITY_UNSPECIFIED = 0x80000000;

    /**
     * Two flag values for a video quality extra: 0 selects the MMS size and 1 does not.
     */
    int VIDEO_QUALITY_EXTRA_USE_MMS_SIZE = 0;
    int VIDEO_QUALITY_EXTRA_DO_NOT_USE_MMS_SIZE = 1;

    /**
     * Minimum and maximum are the same value, so any range built from them has exactly one rate.
     */
    int MIN_FRAME_RATE = 30000;
    int MAX_FRAME_RATE = 30000;
    public class Builder extends CameraModel.Builder<VideoModel> {
        public Builder(CameraContext cameraContext) {
            super(cameraContext);
        }

        @Override
        public VideoModel build(ICameraProxy cameraDevice, int cameraId) {
            // Uses the three-argument constructor, so the model is built without any parameters
            // passed in from a photo model.
            return new VideoModelImpl(cameraDevice, mCameraContext, cameraId);
        }
    }

    void startRecordingAsync(CameraCallbacks.MediaRecorderCallback cameraMediaRecorderCallback);

    void stopRecordingAsync(CameraCallbacks.MediaRecorderCallback cameraMediaRecorderCallback);

    void setVideoCameraParameters(int videoFrameRate, int videoFrameHeight, CamcorderProfile profile, SharedPreferences sharedPreferences, CameraOverride override, FocusManager focusManager);

    int getVideoEncoder(SharedPreferences camcorderPreferences);

    int getAudioEncoder(SharedPreferences camcorderPreferences);

    Point getOptimalPreviewSize(Point videoPreviewSize, int videoRotation,
            int preferredPreviewSizeForVideo);

    /**
     * The rotation argument is the rotation already set in the camera parameters, and captureTime
     * is a long timestamp passed through with the output descriptor and file name format.
     */
    void initializeMediaRecorder(CamcorderProfile profile, Location pic_loc,
            int rotationSetInCameraParameters,
            ParcelFileDescriptor pfd, String reviewFileNameFormat, long captureTime);

    /**
     * Takes the video file path as an argument and returns nothing.
     */
    void releaseMediaRecorder(String videoFilePath);

    boolean isVideoHdrEnabled(SharedPreferences preferences);

    void setVideoHdrEnabled(Camera.Parameters parameters, boolean enabled);

    CamcorderProfile getCamcorderProfile(int videoQuality);

    int getDefaultVideoQuality();

    void disableTorch();

    void setOnErrorListener(MediaRecorder.OnErrorListener listener);
    void setOnInfoListener(MediaRecorder.OnInfoListener listener);

}
