/*
 * Handles a two-stage rewind HDR capture. The first JPEG is kept in the frame cache mConsumer
 * instead of being saved. The camera is then set up for HDR, and a multi-frame callback caches
 * each following frame into mConsumer too. mConsumer defaults to a RewindHdrFrameConsumer, but the
 * package-private constructor or buildHdrPictureCallback can swap it. When the multi-frame
 * callback reaches its last expected capture, the cache, location, review bitmap and capture model
 * are posted through mHandler to the RewindHdrSavedListener.
 */
package com.amazon.camera.callback;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;

import com.amazon.camera.CameraCallbacks;
import com.amazon.camera.FocusManager;
import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.capture.CachingFrameConsumer;
import com.amazon.camera.capture.ClickOrBurstCaptureModel;
import com.amazon.camera.capture.Image;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.capture.RewindHdrFrameConsumer;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.CameraStateManager;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.PhotoModel;
import com.amazon.camera.storage.PhotoSaver;
import com.amazon.camera.storage.StorageProvider;

import java.util.Deque;

/**
 * Caches the first captured frame, then starts a multi-frame HDR capture
 * whose frames are cached as well and handed to a {@link RewindHdrSavedListener}.
 */
public class RewindHdrJpegPictureCallback extends SingleJpegPictureCallback {

    private final Handler mHandler;
    private final Location mLocation;
    private final PhotoModel mCameraDevice;
    private final ClickOrBurstCaptureModel mCaptureModel;
    private final RewindHdrSavedListener mSavedListener;
    private final SnapshotMetadataInfo mSnapshotInfo;
    private final StorageProvider mStorageProvider;
    private final Metrics mMetrics;
    private final FocusManager mFocusManager;
    private final CameraStateManager mCameraStateManager;
    private final OrientationModel mOrientationModel;
    private final PhotoSaver mPhotoSaver;
    private final ITraceLogger mTlog;
    private final PreviewManager mPreviewManager;
    private final OnImageSavedListener mOnImageSavedListener;
    private final CallbackAnimationListener mCallbackAnimationListener;
    private final SnapshotMetricsListener mMetricListener;
    private final ImagePreviewListener mImagePreviewListener;
    private final LowStorageListener mLowStorageListener;
    private final int mOriginalImageSnapNum;
    private final boolean mShouldEnableImageReview;
    private final int mJpegRotation;
    private final UtilitiesProvider mUtilitiesProvider;
    /**
     * Decoded review bitmap. It stays null unless some consume call during the HDR pass returns
     * true, and it is read later by the posted listener runnable.
     */
    private Bitmap mReviewImage;

    /**
     * Frame cache shared by the first-frame saveImage override and the anonymous multi-frame
     * callback. It is not final because the package-private constructor and
     * buildHdrPictureCallback replace it.
     */
    private CachingFrameConsumer<Image> mConsumer;

    public RewindHdrJpegPictureCallback(
            SnapshotMetadataInfo snapshotMetadataInfo,
            StorageProvider storageProvider,
            PhotoModel cameraDevice,
            Metrics metrics,
            FocusManager focusManager,
            CameraStateManager cameraStateManager,
            OrientationModel orientationModel,
            PhotoSaver photoSaver,
            ITraceLogger tlog,
            PreviewManager previewManager,
            OnImageSavedListener onImageSavedListener,
            CallbackAnimationListener callbackAnimationListener,
            SnapshotMetricsListener metricListener,
            ImagePreviewListener imagePreviewListener,
            LowStorageListener lowStorageListener,
            int originalImageSnapNum,
            boolean shouldEnableImageReview,
            Handler handler,
            ClickOrBurstCaptureModel captureModel,
            RewindHdrJpegPictureCallback.RewindHdrSavedListener savedListener) {
        super(snapshotMetadataInfo, storageProvider, cameraDevice,
                metrics, focusManager, cameraStateManager, orientationModel,
                photoSaver, tlog, previewManager, onImageSavedListener,
                null, metricListener);
        // Default consumer; the package-private constructor overwrites it right after this
        // constructor returns.
        mConsumer = new RewindHdrFrameConsumer(snapshotMetadataInfo);
        // Rotation and location are read once here and reused when the HDR parameters are set in
        // onPictureTaken.
        mJpegRotation = snapshotMetadataInfo.getJpegOrientation();
        mLocation = snapshotMetadataInfo.getLocation();
        mCameraDevice = cameraDevice;
        mCaptureModel = captureModel;
        mSnapshotInfo = snapshotMetadataInfo;
        mStorageProvider = storageProvider;
        mMetrics = metrics;
        mFocusManager = focusManager;
        mCameraStateManager = cameraStateManager;
        mOrientationModel = orientationModel;
        mPhotoSaver = photoSaver;
        mTlog = tlog;
        mPreviewManager = previewManager;
        mOnImageSavedListener = onImageSavedListener;
        mCallbackAnimationListener = callbackAnimationListener;
        mMetricListener = metricListener;
        mImagePreviewListener = imagePreviewListener;
        mLowStorageListener = lowStorageListener;
        mOriginalImageSnapNum = originalImageSnapNum;
        mShouldEnableImageReview = shouldEnableImageReview;
        mHandler = handler;
        mSavedListener = savedListener;
        mUtilitiesProvider = new UtilitiesProvider.DefaultUtilitiesProvider();
    }

    /**
     * Same as the public constructor, but with a given frame consumer.
     */
    RewindHdrJpegPictureCallback(
            SnapshotMetadataInfo snapshotMetadataInfo,
            StorageProvider storageProvider,
            PhotoModel cameraDevice,
            Metrics metrics,
            FocusManager focusManager,
            CameraStateManager cameraStateManager,
            OrientationModel orientationModel, PhotoSaver photoSaver,
            ITraceLogger tlog,
            PreviewManager previewManager,
            OnImageSavedListener onImageSavedListener,
            CallbackAnimationListener callbackAnimationListener,
            SnapshotMetricsListener metricListener,
            ImagePreviewListener imagePreviewListener,
            LowStorageListener lowStorageListener, int originalImageSnapNum,
            boolean shouldEnableImageReview, Handler handler,
            ClickOrBurstCaptureModel captureModel,
            RewindHdrSavedListener savedListener,
            CachingFrameConsumer<Image> cacheFrameConsumer) {
        // Delegates all wiring to the public constructor, then replaces the RewindHdrFrameConsumer
        // that constructor built.
        this(snapshotMetadataInfo, storageProvider, cameraDevice,
                metrics, focusManager, cameraStateManager, orientationModel,
                photoSaver, tlog, previewManager, onImageSavedListener,
                callbackAnimationListener, metricListener,
                imagePreviewListener,
                lowStorageListener, originalImageSnapNum, shouldEnableImageReview,
                handler, captureModel, savedListener);
        mConsumer = cacheFrameConsumer;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The superclass processes the first JPEG, with the saveImage and isLastExpectedCapture
        // overrides below changing how that frame is stored and whether the capture counts as
        // finished.
        super.onPictureTaken(data, camera);
        // HDR parameters use the rotation and location captured at construction, not values
        // re-read at this moment.
        mCameraDevice.setHdrCaptureParameters(mJpegRotation, mLocation);
        // Android's Camera stops preview once a picture is taken, and takePicture needs a running
        // preview, so preview is restarted before the second capture.
        mCameraDevice.startPreview();
        // Only the JPEG callback is supplied; the shutter, raw and postview callbacks are null.
        mCameraDevice.takePicture(null, null, null, buildWrappedHdrPictureCallback());
    }

    /**
     * Cache the jpeg data as the first frame
     *
     * @param data            the jpeg bytes
     * @param imageDescriptor data to save as an image
     */
    @Override
    protected void saveImage(final byte[] data, ImageDescriptor imageDescriptor) {
        // Stores the first frame under callback number 1. The imageDescriptor is ignored, so
        // nothing is written to storage here.
        mConsumer.consume(1, data);
    }

    // The HDR capture follows, so this is never the last capture
    @Override
    protected boolean isLastExpectedCapture() {
        return false;
    }

    /**
     * Package-private entry that swaps in the given consumer and returns the unwrapped multi-frame
     * callback. Every later consume call, and the cache handed to the listener, then use this
     * consumer.
     */
    MultiframeHdrJpegPictureCallback buildHdrPictureCallback(
            CachingFrameConsumer<Image> cacheFrameConsumer) {
        mConsumer = cacheFrameConsumer;

        return buildMultiframeHdrJpegPictureCallback();
    }

    private Camera.PictureCallback buildWrappedHdrPictureCallback() {
        // The camera receives the multi-frame callback wrapped in
        // CameraCallbacks.PictureCallbackWrapper rather than directly.
        return new CameraCallbacks.PictureCallbackWrapper(buildMultiframeHdrJpegPictureCallback());
    }

    private MultiframeHdrJpegPictureCallback buildMultiframeHdrJpegPictureCallback() {
        // The total snaps per shutter is read from the device when the callback is built, not at
        // construction. Every other argument comes from the fields stored by the constructor.
        return new MultiframeHdrJpegPictureCallback(
                mSnapshotInfo,
                mStorageProvider,
                mCameraDevice,
                mMetrics,
                mFocusManager,
                mCameraStateManager,
                mOrientationModel,
                mPhotoSaver,
                mTlog,
                mPreviewManager,
                mOnImageSavedListener,
                mCallbackAnimationListener,
                mMetricListener,
                mImagePreviewListener,
                mLowStorageListener,
                mCameraDevice.getTotalSnapsPerShutter(),
                0,
                mOriginalImageSnapNum,
                mShouldEnableImageReview,
                true) {
            @Override
            protected void saveImage(final byte[] data, ImageDescriptor imageDescriptor) {
                // Each HDR-pass frame is cached under mReceivedSnapNum. When consume returns true,
                // that frame's JPEG is decoded with the 1024000 argument into the review bitmap,
                // replacing any earlier one. Qualifying with RewindHdrJpegPictureCallback.this
                // selects the outer instance's fields even if the superclass declares members with
                // the same names.
                if (RewindHdrJpegPictureCallback.this.mConsumer.consume(mReceivedSnapNum, data)) {
                    RewindHdrJpegPictureCallback.this.mReviewImage =
                            RewindHdrJpegPictureCallback.this.mUtilitiesProvider.makeBitmap(data, 1024000);
                }
                // Here super means MultiframeHdrJpegPictureCallback, so this uses that class's
                // end-of-capture check, not the outer override that always returns false.
                if (super.isLastExpectedCapture()) {
                    // deliver the cached frames through the handler
                    RewindHdrJpegPictureCallback.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cache, review bitmap and capture model are read when the
                            // runnable runs, not when it is posted, so they reflect mConsumer and
                            // mReviewImage at that later time.
                            RewindHdrJpegPictureCallback.this.mSavedListener.onRewindHdrSaved(
                                    RewindHdrJpegPictureCallback.this.mConsumer.getImageCache(),
                                    RewindHdrJpegPictureCallback.this.mLocation,
                                    RewindHdrJpegPictureCallback.this.mReviewImage,
                                    RewindHdrJpegPictureCallback.this.mCaptureModel);
                        }
                    });
                }
            }
        };
    }

    /**
     * Receiver for a completed rewind HDR capture. reviewImage is null when no HDR-pass frame made
     * consume return true.
     */
    public static interface RewindHdrSavedListener {

        public void onRewindHdrSaved(Deque<Image> imageCache, Location location,
                Bitmap reviewImage,
                ClickOrBurstCaptureModel captureModel);
    }

}
