/*
 * Combines the still-photo camera model, which this class inherits, with a VideoModelImpl delegate
 * so one object serves both photo and video. Photo behaviour comes from the superclass. Video
 * queries, media recorder setup and release, recording start and stop, and listener registration
 * are forwarded unchanged to the delegate. Whenever camera parameters are set or refreshed, the
 * photo side handles them first and the delegate is then given the same parameters, so both sides
 * read the same values.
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
import com.amazon.camera.CameraSettings;
import com.amazon.camera.FocusManager;
import com.amazon.camera.ICameraProxy;
import com.amazon.camera.common.R;
import com.amazon.camera.config.CameraContext;
import com.amazon.camera.data.CameraOverride;

import java.util.List;

/**
 * An abstraction of the underlying features of the camera. This will combine still and video camera parameters.
 */
public class UnifiedModelImpl extends PhotoModelImpl implements UnifiedModel {

    /**
     * Video delegate created in the constructor; it receives every video call and a copy of each
     * parameter update.
     */
    private VideoModelImpl mVideoModelImpl;

    /**
     * Initializes UnifiedModelImpl
     *
     * @param cameraDevice the CameraProxy handling the lifecycle of Camera
     * @param camContext the camera context providing access to other services
     * @param cameraId the identifier for the camera
     */
    public UnifiedModelImpl(ICameraProxy cameraDevice, CameraContext camContext, int cameraId) {
        // The photo side is built with a fixed ratio constant rather than one chosen by the
        // caller.
        super(cameraDevice, camContext, cameraId, CameraSettings.Ratio.RATIO_ARIEL_CUSTOM_30x17);
        // Created after super() returns, so getParameters() yields the parameters the photo side
        // set up, and the delegate starts from them instead of fetching its own.
        mVideoModelImpl = new VideoModelImpl(cameraDevice, camContext, cameraId,
                getParameters());
    }

    @Override
    public CamcorderProfile getCamcorderProfile(int videoQuality) {
        return mVideoModelImpl.getCamcorderProfile(videoQuality);
    }
    @Override
    public int getDefaultVideoQuality() {
        return mVideoModelImpl.getDefaultVideoQuality();
    }
    @Override
    public void setVideoHdrEnabled(Camera.Parameters parameters, boolean hdr) {
        mVideoModelImpl.setVideoHdrEnabled(parameters, hdr);
    }

    @Override
    public void disableTorch() {
        mVideoModelImpl.disableTorch();
    }

    @Override
    public void refreshParameters() {
        // The superclass refresh runs first so mCameraParameters holds the refreshed values before
        // they are handed to the video delegate.
        super.refreshParameters();
        // Any call made before the constructor assigns the delegate finds the field still null,
        // and this check lets such a call refresh only the photo side.
        if (mVideoModelImpl != null) {
            mVideoModelImpl.refreshParameters(mCameraParameters);
        }
    }

    @Override
    public List<Camera.Size> getSupportedVideoSizes() {
        return mVideoModelImpl.getSupportedVideoSizes();
    }

    @Override
    public void setParametersAsync(Camera.Parameters params) {
        // The params object is applied through the photo side, then passed to the delegate so
        // later video reads see the same settings.
        super.setParametersAsync(params);
        mVideoModelImpl.refreshParameters(params);
    }

    @Override
    public void setParameters(Camera.Parameters params) {
        // Same order as the async variant: apply through the superclass, then sync the delegate
        // with the identical params object.
        super.setParameters(params);
        mVideoModelImpl.refreshParameters(params);
    }

    @Override
    public void startRecordingAsync(CameraCallbacks.MediaRecorderCallback callback) {
        mVideoModelImpl.startRecordingAsync(callback);
    }
    @Override
    public void stopRecordingAsync(CameraCallbacks.MediaRecorderCallback callback) {
        mVideoModelImpl.stopRecordingAsync(callback);
    }
    @Override
    public void setVideoCameraParameters(int displayOrientation,
            int videoFrameRate, CamcorderProfile profile,
            SharedPreferences sharedPreferences,
            CameraOverride cameraOverride, FocusManager focusManager) {
        // The six arguments go to the delegate unchanged and in the same order.
        mVideoModelImpl.setVideoCameraParameters(displayOrientation, videoFrameRate, profile, sharedPreferences, cameraOverride, focusManager);
    }
    @Override
    public int getVideoEncoder(SharedPreferences sharedPreferences) {
        return mVideoModelImpl.getVideoEncoder(sharedPreferences);
    }
    @Override
    public int getAudioEncoder(SharedPreferences sharedPreferences) {
      return mVideoModelImpl.getAudioEncoder(sharedPreferences);
    }
    @Override
    public Point getOptimalPreviewSize(Point probableScreenSize,
            int rotation, int previewRate) {
        return mVideoModelImpl.getOptimalPreviewSize(probableScreenSize, rotation, previewRate);
    }
    @Override
    public boolean isVideoHdrEnabled(SharedPreferences sharedPreferences) {
        return mVideoModelImpl.isVideoHdrEnabled(sharedPreferences);
    }

    @Override
    public void setStartPreviewParameters() {

    }

    /* (non-Javadoc)
     * @see com.amazon.camera.model.VideoModel#initializeMediaRecorder(android.media.CamcorderProfile, android.location.Location, int, android.os.ParcelFileDescriptor, java.lang.String, long)
     */
    @Override
    public void initializeMediaRecorder(CamcorderProfile profile,
    		Location pic_loc, int rotationSetInCameraParameters,
            ParcelFileDescriptor pfd, String reviewFileNameFormat, long thumbnailCaptureTime) {
        mVideoModelImpl.initializeMediaRecorder(profile, pic_loc, rotationSetInCameraParameters, pfd, reviewFileNameFormat, thumbnailCaptureTime);
    }
    /* (non-Javadoc)
     * @see com.amazon.camera.model.VideoModel#releaseMediaRecorder(java.lang.String)
     */
    @Override
    public void releaseMediaRecorder(String videoFilePath) {
        mVideoModelImpl.releaseMediaRecorder(videoFilePath);
    }

    @Override
    public void setOnErrorListener(MediaRecorder.OnErrorListener listener) {
        mVideoModelImpl.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        mVideoModelImpl.setOnInfoListener(listener);
    }

    /**
     * Sets the video stabilization property.
     */
    @Override
    protected void resetVideoStabilization() {
        // Stabilization is changed only when the current parameters report support, so unsupported
        // devices keep their parameters untouched.
        if (getParameters().isVideoStabilizationSupported()) {
            // Get the bool value to determine intent of video stabilization
            boolean videoStabilizationSetting = mCameraContext.getBoolean(R.bool.has_video_stabilization);
            // The on or off value comes from a boolean resource in the camera context, not from
            // user preferences.
            getParameters().setVideoStabilization(videoStabilizationSetting);
        }
    }
}
