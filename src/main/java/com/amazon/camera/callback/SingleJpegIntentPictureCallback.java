/*
 * Gives the captured JPEG bytes and the snapshot location to an IntentManager instead of saving
 * them or playing an animation. It replaces the base onPictureTaken completely. Frames that arrive
 * while the preview is stopped are dropped without setting the pause flag. Otherwise it runs
 * metrics, the focus UI, the hand-off, a low-storage check and the preview restart, in that order.
 */
package com.amazon.camera.callback;

import android.hardware.Camera;
import android.location.Location;

import com.amazon.camera.FocusManager;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.CameraStateManager;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.PhotoModel;
import com.amazon.camera.storage.PhotoSaver;
import com.amazon.camera.storage.StorageProvider;

/**
  * SingleJpegIntentPictureCallback takes a single capture and hands the image
  * data to the IntentManager instead of saving it.
  */
public class SingleJpegIntentPictureCallback extends SingleJpegPictureCallback {

    /**
     * Receives the raw JPEG bytes and the location from the snapshot metadata.
     */
    public interface IntentManager {
        public void handleIntentCapture(byte[] data, Location location);
    }

    private IntentManager mIntentManager;

    public SingleJpegIntentPictureCallback(SnapshotMetadataInfo snapshotInfo,
            StorageProvider storageProvider, PhotoModel cameraDevice, Metrics metrics,
            FocusManager focusManager, CameraStateManager cameraStateManager,
            OrientationModel orientationModel, PhotoSaver photoSaver, ITraceLogger tlog,
            PreviewManager previewManager, OnImageSavedListener onImageSavedListener, CallbackAnimationListener
            callbackAnimationListener,
            SnapshotMetricsListener metricListener, IntentManager intentManager)
    {
        super(snapshotInfo, storageProvider, cameraDevice, metrics, focusManager, cameraStateManager, orientationModel,
                photoSaver, tlog, previewManager, onImageSavedListener, callbackAnimationListener, metricListener);
        this.mIntentManager = intentManager;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (!mCameraStateManager.isCameraInState(CameraStateManager.CameraState.PREVIEW_STOPPED)) {
            tlog.l(this.tlog.getTraceId("PictureTakenCallbackJpeg"));
            this.recordPictureTakenMetric(data);

            mFocusManager.updateFocusUI();
            // No ImageDescriptor is built and the photo saver is not called, so the save listener
            // given to the constructor gets no saves from this path.
            this.mIntentManager.handleIntentCapture(data, mSnapshotInfo.getLocation());
            if (mStorageProvider.isStorageLow()) {
                this.onLowStorageDuringCapture();
            }
            // The base isLastExpectedCapture returns true, so the preview restarts after every
            // frame; prepareImageReview is not called here.
            if (this.isLastExpectedCapture()) {
                this.cleanupAndResetPreview();
            }
        }
    }

}
