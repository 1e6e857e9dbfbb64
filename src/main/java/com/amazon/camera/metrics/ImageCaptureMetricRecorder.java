package com.amazon.camera.metrics;

/**
 * A helper class for recording metrics during the take picture flow
 */
public class ImageCaptureMetricRecorder {
    /**
     * The capture details are fixed at construction, so every picture event from this recorder
     * reports the same camera id, face flag, focus type and orientation.
     */
    private final Metrics mMetrics;
    private final int mCameraId;
    private final boolean mFaceExists;
    private final Metrics.FocusType mFocusType;
    private final int mOrientation;

    /**
     * Constructor
     * @param metrics interface to collect camera metrics
     * @param cameraId the camera id
     * @param faceExists true if face exists in the current frame
     * @param focusType the current focus type
     * @param orientation that was current when the picture was taken
     */
    public ImageCaptureMetricRecorder(final Metrics metrics,
                                      final int cameraId,
                                      final boolean faceExists,
                                      final Metrics.FocusType focusType,
                                      final int orientation) {
        mMetrics = metrics;
        mCameraId = cameraId;
        mFaceExists = faceExists;
        mFocusType = focusType;
        mOrientation = orientation;
    }

    /**
     * Records that a picture was taken
     *
     * @param isFirstSnapReceived whether the first snap has been received
     */
    public void onPictureTaken(final boolean isFirstSnapReceived) {
        mMetrics.onPictureTaken(mCameraId, mFaceExists, mFocusType, isFirstSnapReceived, mOrientation);
    }

    /**
     * Records that a picture was taken in a burst
     *
     * @param isFirstSnapReceived whether the first snap has been received
     */
    public void onBurstPictureTaken(final boolean isFirstSnapReceived) {
        mMetrics.onBurstPictureTaken(mCameraId, mFaceExists, mFocusType, isFirstSnapReceived, mOrientation);
    }

    /**
     * Records that an image was saved
     */
    public void onImageSaved() {
        // The save events pass none of the stored capture details.
        mMetrics.onImageSaved();
    }

    /**
     * Records that saving an image timed out
     */
    public void onImageSavedTimeOut() {
        mMetrics.onImageSavedTimeOut();
    }
}
