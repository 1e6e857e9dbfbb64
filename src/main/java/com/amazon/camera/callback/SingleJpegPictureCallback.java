/*
 * A camera picture callback that turns a JPEG frame into an ImageDescriptor, saves it through
 * PhotoSaver and runs the UI steps around it. onPictureTaken follows a fixed order: trace,
 * metrics, focus UI, descriptor, save, animation, low-storage check, then preview restart and
 * image review on the last expected capture. Subclasses change this behavior by overriding the
 * protected hooks it calls. A frame that arrives while the preview is stopped is not processed; it
 * only sets a pause flag.
 */
package com.amazon.camera.callback;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;

import com.amazon.camera.FocusManager;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.capture.ImageType;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.CameraStateManager;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.PhotoModel;
import com.amazon.camera.storage.PhotoSaver;
import com.amazon.camera.storage.StorageProvider;
import com.amazon.camera.utils.Exif;

public class SingleJpegPictureCallback implements Camera.PictureCallback {

    protected Bitmap mPreviewImage;
    /**
     * Set when a frame arrives after the preview stopped. Nothing here resets it, and it is read
     * through isCanceledDueToPause.
     */
    private boolean mCanceledDueToPause = false;

    public interface PreviewManager {
        public void restartPreviewAfterCapture();
    }

	public interface CallbackAnimationListener {
		public void playAnimation(byte[] data, int uiOrientationCompensation);
	}

	/**
	 * Called by saved-image listeners, such as the multi-frame HDR one, once saved images are
	 * ready for review.
	 */
	public interface ImagePreviewListener
	{
		public void prepareImageReview(Bitmap previewData, ImageDescriptor image, Uri imageUri);
	}

	public interface LowStorageListener
	{
		public void onLowStorageDuringCapture();
	}

	public interface SnapshotMetricsListener {
		public void onPictureTaken();
	}

	protected FocusManager mFocusManager;
	protected Metrics mMetrics;
    protected PhotoModel mCameraDevice;
    protected StorageProvider mStorageProvider;
    protected SnapshotMetadataInfo mSnapshotInfo;
	protected CameraStateManager mCameraStateManager;
    private OrientationModel mOrientationModel;
    protected final PhotoSaver mPhotoSaver;
    protected ITraceLogger tlog;
    protected PreviewManager mPreviewManager;
    protected OnImageSavedListener mOnImageSavedListener;
    protected CallbackAnimationListener mCallbackAnimationListener;
    protected SnapshotMetricsListener mSnapshotMetricsListener;

    public SingleJpegPictureCallback(final SnapshotMetadataInfo snapshotInfo,
        final StorageProvider storageProvider, final PhotoModel cameraDevice,
        final Metrics metrics, final FocusManager focusManager,
        final CameraStateManager cameraStateManager,
        final OrientationModel orientationModel, final PhotoSaver photoSaver,
        final ITraceLogger tlog, final PreviewManager previewManager,
        final OnImageSavedListener onImageSavedListener,
        final CallbackAnimationListener animationHandler,
        final SnapshotMetricsListener metricListener){
		this.mStorageProvider = storageProvider;
		this.mSnapshotInfo = snapshotInfo;
		this.mCameraDevice = cameraDevice;
		this.mMetrics = metrics;
		this.mFocusManager = focusManager;
		this.mCameraStateManager = cameraStateManager;
        this.mOrientationModel = orientationModel;
		this.mPhotoSaver = photoSaver;
        this.tlog = tlog;
        this.mPreviewManager = previewManager;
        this.mOnImageSavedListener = onImageSavedListener;
        this.mCallbackAnimationListener = animationHandler;
        this.mSnapshotMetricsListener = metricListener;
    }

    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {
		if (this.mCameraStateManager.isCameraInState(CameraStateManager.CameraState.PREVIEW_STOPPED)) {
            this.mCanceledDueToPause = true;
		} else {
            this.tlog.l(this.tlog.getTraceId("PictureTakenCallbackJpeg"));
            this.recordPictureTakenMetric(data);

			// Update the focus UI now that the picture is taken.
			this.mFocusManager.updateFocusUI();

			// Get the exif orientation.
			final int exifOrientation = Exif.getOrientation(data);
			final int snapshotWidth, snapshotHeight;
			// Width and height are swapped when the total rotation is a quarter turn. Jpeg
			// orientation 90 plus EXIF 0 gives 90, which is not a multiple of 180, so a 4000x3000
			// snapshot is described as 3000x4000. 90 plus 90 gives 180 and keeps the original
			// order.
			if ((this.mSnapshotInfo.getJpegOrientation() + exifOrientation) % 180 == 0) {
				snapshotWidth = this.mSnapshotInfo.getWidth();
				snapshotHeight = this.mSnapshotInfo.getHeight();
			} else {
				snapshotWidth = this.mSnapshotInfo.getHeight();
				snapshotHeight = this.mSnapshotInfo.getWidth();
			}
			// The descriptor carries the EXIF orientation, while the snapshot info itself holds 0.
			final ImageDescriptor descriptor = new ImageDescriptor(
                this.mSnapshotInfo.getLocation(), snapshotWidth,
                snapshotHeight, exifOrientation,this.mSnapshotInfo.getTimestamp());
            // The type comes from getImageType; subclasses may retype the descriptor inside saveImage.
            descriptor.setImageType(this.getImageType());
            this.saveImage(data, descriptor);

			// Run the capture animation once the image data has been handed off for saving.
			this.runCaptureAnimation(data,
                this.mOrientationModel.getOrientationCompensation());

			// Report low storage, and restart the preview after the last
			// expected capture.
			if (this.mStorageProvider.isStorageLow()) {
				this.onLowStorageDuringCapture();
			}
            // The preview restarts before image review is prepared. The base isLastExpectedCapture
            // returns true, so in this class both steps run for every frame.
            if (this.isLastExpectedCapture()) {
				this.cleanupAndResetPreview();
				this.prepareImageReview();
			}
		}
	}

	/**
	 * The animation is optional; with a null listener it is skipped.
	 */
	protected void runCaptureAnimation(final byte[] jpegData, final int uiOrientationCompensation) {
		if (this.mCallbackAnimationListener != null) {
            this.mCallbackAnimationListener.playAnimation(jpegData, uiOrientationCompensation);
        }
	}

	/**
	 * In the base class, low storage is ignored; subclasses report it.
	 */
	protected void onLowStorageDuringCapture()
	{
	}

	protected boolean isCanceledDueToPause() {
		return this.mCanceledDueToPause;
	}

	protected void cleanupAndResetPreview() {

        this.mPreviewManager.restartPreviewAfterCapture();
	}

	protected void prepareImageReview() {
	}

	protected ImageType getImageType() {
		return ImageType.SIMPLE;
	}

	/**
	 * In the base class, every frame is the last one, which suits single captures.
	 */
	protected boolean isLastExpectedCapture() {
		return true;
	}

	/**
	 * The fourth argument is fixed to true here; the multi-frame HDR subclass passes true only for
	 * its first frame.
	 */
	protected void recordPictureTakenMetric(final byte[] data) {
        this.mMetrics.onPictureTaken(this.mCameraDevice.getCameraId(),
                this.mSnapshotInfo.isFaceDetectedInImage(),
                this.mSnapshotInfo.getFocusType(), true,
                this.mSnapshotInfo.getJpegOrientation());
		this.mMetrics.recordExifMetrics(Exif.getIsFlashImage(data),
                this.mCameraDevice.getCameraId(), Exif.getIso(data),
                Exif.getExposure(data));
		// The metrics listener is optional and skipped when null.
		if (this.mSnapshotMetricsListener != null) {
            this.mSnapshotMetricsListener.onPictureTaken();
        }
    }

	/**
	 * The raw bytes are saved as they are; the HDR subclass adds capture metadata first.
	 */
	protected void saveImage(final byte[] data, final ImageDescriptor descriptor) {
        this.mPhotoSaver.save(data, descriptor, this.mOnImageSavedListener);
	}
}
