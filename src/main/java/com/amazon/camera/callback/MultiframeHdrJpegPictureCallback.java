/*
 * Handles each JPEG frame of a multi-frame HDR burst by counting the frames as they arrive, so
 * that one chosen frame is treated as the plain original and the others as HDR. Each accepted
 * frame runs through the base onPictureTaken flow, and the overrides here decide its type, its
 * metadata, whether the original is saved, and when the animation and preview restart run. A
 * wrapping saved listener forwards every save to the caller's listener, records the HDR and
 * original URIs, and starts image review once the needed images are saved. mReceivedSnapNum is
 * incremented before any override reads it, so with a starting value of 0 the first frame is
 * number 1.
 */
package com.amazon.camera.callback;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;

import com.amazon.camera.FocusManager;
import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.capture.ImageSavedListener;
import com.amazon.camera.capture.ImageType;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.CameraStateManager;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.PhotoModel;
import com.amazon.camera.storage.PhotoSaver;
import com.amazon.camera.storage.StorageProvider;
import com.amazon.camera.utils.Exif;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;

/**
 * This class handles pictures taken by the camera in Multi-frame HDR Mode.
 * One frame of the burst is the original (simple mode) image, and the other
 * frames are HDR images.
 */
public class MultiframeHdrJpegPictureCallback extends SingleJpegPictureCallback {
    /**
     * Size limit passed to makeBitmap when building the small HDR review preview.
     */
    private final static int DEFAULT_BITMAP_SIZE_LIMIT = 1024000;
    /**
     * A typed reference to the wrapping listener, so setPreviewBitmap can be called on it
     * directly.
     */
    private final MultiFrameHdrSavedListener mHdrSavedListener; // same as mOnImageSavedListener
    /**
     * Number of frames expected in the burst; only the frame whose received count equals it counts
     * as last.
     */
    protected int mBurstSnapNum = 0;
    /**
     * Running count of accepted frames. It decides the image type, the capture mode, the
     * first-picture metric flag and the last-frame check.
     */
    protected int mReceivedSnapNum = 0;
    /**
     * The received count that marks the original frame; when mReceivedSnapNum equals it, the frame
     * is typed SIMPLE with capture mode NONE.
     */
    private final int mOriginalImageSnapNum;
    private boolean mShouldEnableImageReview;
	private final LowStorageListener mLowStorageListener;
	private final UtilitiesProvider mUtilitiesProvider;
    /**
     * When false, the original is never saved, and review fires on each HDR save without waiting
     * for it.
     */
    private boolean mKeepOriginal;

    public MultiframeHdrJpegPictureCallback(final SnapshotMetadataInfo snapshotInfo,
        final StorageProvider storageProvider, final PhotoModel cameraDevice,
        final Metrics metrics, final FocusManager focusManager,
        final CameraStateManager cameraStateManager,
        final OrientationModel orientationModel, final PhotoSaver photoSaver,
        final ITraceLogger tlog, final PreviewManager previewManager,
        final OnImageSavedListener onImageSavedListener,
        final CallbackAnimationListener animationHandler,
        final SnapshotMetricsListener metricListener,
        final ImagePreviewListener imagePreviewListener,
        final LowStorageListener lowStorageListener,
        final int burstSnapNum,
        final int receivedSnapNum,
        final int originalImageSnapNum,
        final boolean shouldEnableImageReview,
        final boolean keepOriginal) {
            // The wrapping listener is created here and passed up, so the base class stores it as
            // mOnImageSavedListener and every save reports to it.
            super(snapshotInfo, storageProvider, cameraDevice, metrics, focusManager, cameraStateManager,
                orientationModel, photoSaver, tlog, previewManager,
                new MultiFrameHdrSavedListener(onImageSavedListener, imagePreviewListener, keepOriginal),
                animationHandler, metricListener);
            this.mBurstSnapNum = burstSnapNum;
            this.mReceivedSnapNum = receivedSnapNum;
            this.mOriginalImageSnapNum = originalImageSnapNum;
            this.mShouldEnableImageReview = shouldEnableImageReview;
            this.mLowStorageListener = lowStorageListener;
            this.mUtilitiesProvider = new UtilitiesProvider.DefaultUtilitiesProvider();
            this.mKeepOriginal = keepOriginal;

            // The cast holds because the base constructor stored the MultiFrameHdrSavedListener
            // created in the super call.
            this.mHdrSavedListener = (MultiFrameHdrSavedListener)mOnImageSavedListener;
        }

    private boolean shouldSkipOriginal() {
        return !mKeepOriginal;
    }

	@Override
    public void onPictureTaken(final byte[] data, final Camera camera) {
		// Frames that arrive after the preview has stopped are dropped here, so they do not
		// advance the counter and do not reach the base flow.
		if (!this.mCameraStateManager
                .isCameraInState(CameraStateManager.CameraState.PREVIEW_STOPPED)) {
			// Incremented before super so that getImageType, getCaptureMode and
			// isLastExpectedCapture all see this frame's number.
			this.mReceivedSnapNum++;
			// Every frame after the first is recorded as an HDR result; in a three-frame burst,
			// frames 2 and 3 each report to both metrics.
			if (this.mReceivedSnapNum > 1) {
				this.mMetrics.onStopHdrGeneration();
				this.mMetrics.onHdrPictureTaken();
			}
            super.onPictureTaken(data, camera);
        }
    }

    /**
	 * Image review is triggered by the saved listener once the images are saved.
	 */
    @Override
    protected void prepareImageReview() {
	}

    /**
	 * The capture animation runs only after the last expected frame, and only
	 * when image review is disabled.
	 */
    @Override
    protected void runCaptureAnimation(final byte[] jpegData, final int uiOrientationCompensation) {
        if (this.isLastExpectedCapture() && !this.mShouldEnableImageReview) {
            super.runCaptureAnimation(jpegData, uiOrientationCompensation);
        }
	}

    /**
	 * Image type is Simple for the original image and HDR for the rest of the
	 * images
	 */
    @Override
    protected ImageType getImageType() {
		// With mOriginalImageSnapNum 1 and a burst of 3, frame 1 is SIMPLE and frames 2 and 3 are
		// HDR.
		return this.mReceivedSnapNum == this.mOriginalImageSnapNum ? ImageType.SIMPLE
				: ImageType.HDR;
	}

	/**
	 * Capture mode is NONE for the original image and HDR for the rest of the
	 * images
	 */
	private AmazonImageCaptureData.Photo.CaptureMode getCaptureMode() {
		return this.mReceivedSnapNum == this.mOriginalImageSnapNum ? AmazonImageCaptureData.Photo.CaptureMode.NONE
				: AmazonImageCaptureData.Photo.CaptureMode.HDR;
	}

    @Override
    protected boolean isLastExpectedCapture() {
		// This is an equality test, so with mBurstSnapNum 3 only the third received frame restarts
		// the preview in the base flow.
		return this.mReceivedSnapNum == this.mBurstSnapNum;
	}

    @Override
    protected void recordPictureTakenMetric(final byte[] data) {
        // Unlike the base version, the first-picture flag is true only for the first frame
        // received in the burst.
        this.mMetrics.onPictureTaken(this.mCameraDevice.getCameraId(),
                this.mSnapshotInfo.isFaceDetectedInImage(),
                this.mSnapshotInfo.getFocusType(),
				this.mReceivedSnapNum == 1,
                this.mSnapshotInfo.getJpegOrientation());
		this.mMetrics.recordExifMetrics(Exif.getIsFlashImage(data),
                this.mCameraDevice.getCameraId(), Exif.getIso(data),
                Exif.getExposure(data));
		if (this.mSnapshotMetricsListener != null) {
            this.mSnapshotMetricsListener.onPictureTaken();
        }
    }

    @Override
	protected void onLowStorageDuringCapture() {
		this.mLowStorageListener.onLowStorageDuringCapture();
	}

    @Override
    protected void saveImage(final byte[] jpegData, final ImageDescriptor descriptor) {
		final AmazonImageCaptureData.Photo.CaptureMode captureMode = this.getCaptureMode();
		// HDR frames are always saved and retyped as HDR here, whatever getImageType set. The
		// original reaches the saver only when it is kept.
		if (AmazonImageCaptureData.Photo.CaptureMode.HDR.equals(captureMode)) {
			descriptor.setImageType(ImageType.HDR);
            // The preview bitmap is decoded only when review is enabled. Each HDR frame replaces
            // the bitmap the listener holds, so review uses the latest one.
            if (this.mShouldEnableImageReview) {
				// Generate a small preview for this image when necessary.
                final Bitmap hdrPreview = this.mUtilitiesProvider
						.makeBitmap(jpegData, DEFAULT_BITMAP_SIZE_LIMIT);
                if (this.mHdrSavedListener != null) {
					this.mHdrSavedListener.setPreviewBitmap(hdrPreview);
				}
			}
        } else if (shouldSkipOriginal()) {
		    // The original is never handed to the photo saver, so the listener never sees a
		    // non-HDR save.
		    return;
        }

		// Add the capture metadata before saving.
		final AmazonJPEG amazonJpeg = AmazonJPEG.build(jpegData);
		// The capture mode and camera facing are embedded in the frame before the saver receives
		// it.
		amazonJpeg.appendAmazonMetadata(captureMode,
                this.mCameraDevice.getFacingEnum());
		// The save goes through the wrapping listener, which tracks the HDR and original URIs.
		this.mPhotoSaver.save(amazonJpeg, descriptor,
                this.mOnImageSavedListener);
	}

	/**
	 * Watches for saved images. When the original is kept, image review waits
	 * until both the HDR image and the original image have been saved.
	 */
	private static class MultiFrameHdrSavedListener extends
            OnImageSavedListener {
        /**
         * The caller's listener, told of every save before any review logic runs.
         */
        private final ImageSavedListener mWrappedImageSavedListener;
        private final ImagePreviewListener mImagePreviewListener;
        /**
         * Set by HDR saves. Together with mDependentHdrImageUri it gates review when the original
         * is kept.
         */
        private Uri mHdrUri;
        private ImageDescriptor mHdrImage;
        /**
         * URI of the most recent non-HDR (original) save.
         */
        private Uri mDependentHdrImageUri;
        /**
         * Set from saveImage before the frame is handed to the saver; it stays null when review is
         * disabled.
         */
        private Bitmap mPreviewBitmap;
        private final boolean mKeepOriginal;

		public MultiFrameHdrSavedListener(
            final ImageSavedListener imageSavedListener,
            final ImagePreviewListener imagePreviewListener,
            final boolean keepOriginal) {
            super();
            this.mWrappedImageSavedListener = imageSavedListener;
            this.mImagePreviewListener = imagePreviewListener;
            this.mKeepOriginal = keepOriginal;
		}

    @Override
        public void onImageSaved(final ImageDescriptor image, final Uri uri,
                final String title) {
			// Forwarded first, so the caller sees every save whatever the review gating decides.
			this.mWrappedImageSavedListener.onImageSaved(image, uri, title);
            // Any image not typed HDR is treated as the original.
            if (ImageType.HDR.equals(image.getImageType())) {
				this.mHdrUri = uri;
				this.mHdrImage = image;
            } else {
				this.mDependentHdrImageUri = uri;
			}

            // With no original kept, review fires on every save. With one kept, it fires once both
            // URIs are known and again on any later save, since these fields are never cleared.
            if (!mKeepOriginal ||
                    (mHdrUri != null && mDependentHdrImageUri != null)) {
                // Passes the original's URI, which is null when the original is not kept, together
                // with the descriptor of the latest saved HDR image.
                this.mImagePreviewListener.prepareImageReview(
                        this.mPreviewBitmap, this.mHdrImage,
                        this.mDependentHdrImageUri);
			}
		}

		/**
		 * Called from saveImage before that frame's save is issued.
		 */
		public void setPreviewBitmap(final Bitmap bitmap) {
            this.mPreviewBitmap = bitmap;
		}
	}
}
