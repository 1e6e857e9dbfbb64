/*
 * Runs the panorama capture mode: pressing the shutter starts collecting camera frames, and the
 * panorama engine stitches them into one image that is then saved. The frame data source listener
 * pairs each frame with the latest gyro tilt and posts it to a handler created on the looper of
 * onCreate. That handler feeds the frame to the engine, updates the progress bar and stops capture
 * on a full pan, an engine end, an error code or a device rotation. After a stop, an AsyncTask
 * fetches the result, rotates it, adds capture metadata and EXIF, and hands it to the photo saver.
 * mIsCapturing is shared under mCapturingLock, and mPaused and mPendingSave are shared under
 * mPausedLock, so onPause can save a running or stopped capture itself.
 */
package com.amazon.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.callback.OnImageSavedListener;
import com.amazon.camera.capture.Image;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.capture.ImageType;
import com.amazon.camera.common.R;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.exif.ExifException;
import com.amazon.camera.exif.ExifWriter;
import com.amazon.camera.exif.ExifWriterApacheImpl;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.PanoramaModel;
import com.amazon.camera.panorama.PanoEngine;
import com.amazon.camera.panorama.PanoErrorChecker;
import com.amazon.camera.panorama.PanoramaBCEngine;
import com.amazon.camera.panorama.PanoramaBCResult;
import com.amazon.camera.panorama.PanoramaData;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.ui.PanoCapProgressBar;
import com.amazon.camera.ui.PanoCaptureRotateLayout;
import com.amazon.camera.ui.PopupManager;
import com.amazon.camera.ui.RotateImageView;
import com.amazon.image.AmazonEXIF;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;
import com.amazon.image.metadata.AmazonJPEGMetadataSegment;
import com.amazon.sensor.GyroEventListener;
import com.amazon.sensor.GyroEventListener.GyroTilt;
import com.ixtator.identifies.data.LocationDataManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Panorama mode fragment; it is also the click listener for the thumbnail and the exit-panorama
 * button.
 */
public class BurstCapturePanorama extends FragmentBase<PanoramaModel> implements OnClickListener {
    /**
     * Idle state: the shutter starts a capture.
     */
    public static final int CAPTURE_STATE_VIEWFINDER = 0;
    /**
     * Collecting state: the shutter stops the capture as a user stop rather than a full pan.
     */
    public static final int CAPTURE_STATE_MOSAIC = 1;

    /**
     * Device orientations in degrees, matching the values the orientation model reports.
     */
    public static final int DEVICE_ORIENTATION_UP = 0;
    public static final int DEVICE_ORIENTATION_RIGHT = 90;
    public static final int DEVICE_ORIENTATION_DOWN = 180;
    public static final int DEVICE_ORIENTATION_LEFT = 270;

    /**
     * When the camera's mount orientation equals this value, getPanoramaOrientation uses the
     * capture orientation unchanged; any other mount adds 180 degrees.
     */
    public static final int ALTERNATIVE_CAMERA_ANGLE = 270;

    /**
     * Compared case-insensitively with the "picture-format" camera parameter; the location for the
     * image descriptor is read only on a match.
     */
    private static final String PIXEL_FORMAT_JPEG = "jpeg";
    /**
     * Used as the only default focus mode, and applied in updateFocusParameters only when the
     * camera lists it as supported.
     */
    private static final String TARGET_FOCUS_MODE = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    /**
     * Passed to the engine as its factor at every capture start.
     */
    private static final int CURRENT_FACTOR = 10;

    private static final String TAG = "BurstCapturePanorama";

    /**
     * Both are final and set in a constructor; the package-private constructor lets callers supply
     * their own gyro listener and engine.
     */
    private final GyroEventListener mGyroListener;
    private final PanoEngine mEngine;

    private PanoCapProgressBar mPanoPreviewBar;
    private int mCaptureState;
    /**
     * Engine input size; it falls back to the preview size when the data source reports no capture
     * size.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Written only under mCapturingLock; the frame listener and the handler read it under the same
     * lock before they use a frame.
     */
    private volatile boolean mIsCapturing = false;
    /**
     * True from stopCapture until the save task's onPostExecute or onPause clears it; shutter
     * clicks are ignored while it is set.
     */
    private volatile boolean mIsSaving = false;
    /**
     * The save task from stopCapture until it has saved or skipped saving, or until onPause saves.
     */
    private volatile PanoramaSaveTask mPendingSave;
    /**
     * Tilt sampled at capture start; the delta from it to the tilt at stop is written into the
     * image metadata.
     */
    private GyroTilt mStartCaptureGyroTilt;

    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mRenderingSurface;
    /**
     * Lets doOnResume initialize the camera at once when the surface already exists; otherwise
     * surfaceCreated does it.
     */
    private boolean mSurfaceCreated;
    private View mCaptureInstructions;
    private View mExitPanoramaButton;
    private View mProcessingView;
    private PanoCaptureRotateLayout mCaptureProgressRotateLayout;

    /**
     * Camera mount orientation from Camera.CameraInfo, read on each resume; it is added to the
     * capture orientation for the engine and for the final rotation.
     */
    private int mCameraInfoRotation;
    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * Sensor orientation sampled at capture start, or -1 before any capture; a different sample
     * during capture stops it.
     */
    private int mCaptureOrientation = -1;
    /**
     * Latest progress reported by the engine; sent to metrics when the capture stops.
     */
    private int mLastCaptureProgress;
    private PanoramaMessageHandler mHandler;
    private PanoErrorChecker mErrorChecker;

    /**
     * Wall-clock milliseconds at capture start, written as the EXIF time taken.
     */
    private long mTimeTaken;

    /**
     * Replaced on every resume by setFrameDataSource, which also registers mListener and binds the
     * camera device.
     */
    private FrameDataSource mDataSource;

    // Guards mIsCapturing between the frame callback, the message handler and the main thread.
    private Object mCapturingLock = new Object();

    /**
     * A constructor for a panorama mode.
     */
    public BurstCapturePanorama(final FragmentEventListener fragmentEventListener,
            final LocationDataManager locationDataManager, final SecureSession secureSession,
            final ICameraModelProvider<PanoramaModel> cameraDeviceProvider, final CameraOverride cameraOverride, final Context applicationContext, final boolean playModeChangeOnLaunch, final Mode transitionFromMode, final OrientationModel orientationModel) {
        super(fragmentEventListener, locationDataManager, secureSession, cameraDeviceProvider, cameraOverride, applicationContext, playModeChangeOnLaunch, transitionFromMode, orientationModel);

        // The default constructor builds the gyro listener from the system sensor service and
        // creates its own engine.
        mGyroListener = new GyroEventListener((SensorManager) applicationContext.getSystemService(Context.SENSOR_SERVICE));
        mEngine = new PanoramaBCEngine();
    }

    /**
     * A constructor that takes the gyro listener and the panorama engine.
     *
     * @param fragmentEventListener
     *            the listener
     * @param locationDataManager
     *            the location provider
     * @param secureSession
     *            the secure session
     * @param cameraModelProvider
     *            the camera device
     * @param cameraOverride
     *            camera override
     * @param applicationContext
     *            application context
     * @param playModeChangeOnLaunch
     *            should play mode change on launch
     * @param transitionFromMode
     *            the last mode
     * @param orientationModel
     *            the screen orientation model
     * @param gyroListener
     *            the gyro listener
     * @param engine
     *            the panorama engine
     */
    BurstCapturePanorama(final FragmentEventListener fragmentEventListener,
            final LocationDataManager locationDataManager, final SecureSession secureSession,
            final ICameraModelProvider<PanoramaModel> cameraModelProvider,
            final CameraOverride cameraOverride, final Context applicationContext,
            final boolean playModeChangeOnLaunch, final Mode transitionFromMode,
            final OrientationModel orientationModel, final GyroEventListener gyroListener,
            final PanoEngine engine) {
        super(fragmentEventListener, locationDataManager, secureSession, cameraModelProvider, cameraOverride, applicationContext, playModeChangeOnLaunch, transitionFromMode, orientationModel);
        mGyroListener = gyroListener;
        mEngine = engine;
    }

    @Override
    public void startFaceDetection() {
        // We don't do face detection in panorama mode
    }

    @Override
    public void stopFaceDetection() {
        // We don't do face detection in panorama mode
    }

    @Override
    protected boolean wantsOnTouch(final View v, final MotionEvent event) {
        // Returning false tells the base class this mode wants no touch handling.
        return false;
    }

    @Override
    protected void setOrientationIndicator(final int degree, final boolean animation) {
        // While paused the layouts are left as they are.
        if (mPaused) {
            return;
        }
        mFragmentLayout.setOrientation(degree, animation);
        if (mFlipCompensationLayout != null) {
            // The flip layout only snaps between 0 and 180, without animation: degrees 0 and 90
            // give 0, and 180 and 270 give 180.
            mFlipCompensationLayout.setOrientation((degree < 180 ? 0 : 180), false);
        }
    }

    /**
     * Must run after setFrameDataSource, because it reads the data source's image size, and before
     * initCamera, because the engine is initialized from these sizes.
     */
    private void setupCaptureParams() {
        final Camera.Parameters parameters = getCameraParameters();
        updateFocusParameters(parameters);
        mCameraDevice.setupCaptureParams();
        // Parameters are fetched again after the device setup, and the preview size is read from
        // that fresh copy.
        final Camera.Size imageSize = getCameraParameters().getPreviewSize();

        mPreviewWidth = imageSize.width;
        mPreviewHeight = imageSize.height;

        final Camera.Size captureSize = mDataSource.getImageSize();

        // A null capture size means the engine works on preview-sized images for both preview and
        // capture.
        if (captureSize == null) {
            mImageWidth = mPreviewWidth;
            mImageHeight = mPreviewHeight;
        } else {
            mImageWidth = captureSize.width;
            mImageHeight = captureSize.height;
        }
    }

    /**
     * A null image is only logged; no failure metric is reported here, unlike the null-data case
     * in savePanorama.
     */
    private void saveResultImage(final Image panoramaImage,
            final Metrics.PanoramaDirection panDirection, final GyroTilt gyroTilt) {
        if (panoramaImage != null) {
            savePanorama(panoramaImage, panDirection, gyroTilt);
        } else {
            Log.e(TAG, "Unable to save image because byte array data was null.");
        }
    }

    /**
     * Reports "_Encoding" when the image holds no data and "_Rotation" when re-encoding returns
     * null; otherwise it reports success, builds EXIF and metadata, and passes the JPEG to the
     * photo saver.
     */
    private void savePanorama(final Image panoramaImage,
            final Metrics.PanoramaDirection panDirection, final GyroTilt gyroTilt) {

        if (panoramaImage.getImageData() == null) {
            mMetrics.onPanoramaFailure("_Encoding", panDirection, isPortraitPanorama());

            return;
        }

        byte[] imageData = panoramaImage.getImageData();

        // The result is decoded, rotated and re-encoded as JPEG at quality 100.
        imageData = rotateByteArray(imageData);

        if (imageData == null) {
            mMetrics.onPanoramaFailure("_Rotation", panDirection, isPortraitPanorama());
        } else {
            mMetrics.onPanoramaSuccess(panDirection, isPortraitPanorama());

            // The location goes only into the image descriptor; populateExif writes GPS data
            // whatever the picture format.
            Location loc = null;
            // let's check the picture format first, GPS info applies only when the format is jpeg.
            final String pictureFormat = getCameraParameters().get("picture-format");

            if (pictureFormat != null && PIXEL_FORMAT_JPEG.equalsIgnoreCase(pictureFormat)) {
                if (mLocationDataManager != null) {
                    loc = mLocationDataManager.getCurrentLocation();
                }
            }
            // Each callback is dropped if the fragment is paused when the save completes;
            // otherwise the new URI is registered with the secure session and the thumbnail is
            // refreshed.
            final OnImageSavedListener imageSavedListener = new OnImageSavedListener() {
                @Override
                public void onImageSaved(final ImageDescriptor image, final Uri uri,
                        final String title) {
                    if (mPaused) {
                        return;
                    }

                    getSecureSession().onNewContent(uri);
                    refreshThumbnail(uri);
                    // The mission control interface can be null, since this fragment disables
                    // mission control.
                    if (mMissionControlInterface != null) {
                        mMissionControlInterface.onPictureTaken(image, uri, title, false);
                    }
                }

                // A panorama is saved as a single image, so the burst callbacks do nothing.
                @Override
                public void onBurstSaveStart() {
                }

                @Override
                public void onBurstSaveComplete() {
                }
            };


            // The EXIF container is built from the rotated bytes, so its width and height are
            // those of the rotated image.
            final AmazonEXIF exifImage = AmazonJPEG.build(imageData).toExifFormat();

            final AmazonImageCaptureData.Photo.Builder builder = AmazonImageCaptureData.Photo.newBuilder();
            builder.setMode(AmazonImageCaptureData.Photo.CaptureMode.PANORAMA);
            builder.setFacing(mCameraDevice.getFacingEnum());
            // The tilt here is the delta between capture start and stop, computed in stopCapture
            // or in onPause.
            builder.getPanoramaCaptureBuilder().setXTilt(gyroTilt.getAxisX()).setYTilt(gyroTilt.getAxisY())
                    .setZTilt(gyroTilt.getAxisZ());
            exifImage.addAppSegment(new AmazonJPEGMetadataSegment(builder));

            try {
                // If EXIF cannot be added, the warning is logged and the image is still saved.
                populateExif(exifImage);
            } catch (final ExifException e) {
                Log.w(TAG, "Couldn't add Exif. Saving image without it", e);
            }

            // update the image descriptor
            final ImageDescriptor imageDes = new ImageDescriptor(loc, exifImage.getWidth(),
                    exifImage.getHeight(), 0);
            // Marks the descriptor as a panorama so the saver handles it as one.
            imageDes.setImageType(ImageType.PANORAMA);
            mPhotoSaver.save(exifImage, imageDes, imageSavedListener);
        }
    }

    /**
     * Orientation is written as 0 because rotateByteArray has already rotated the pixels; the time
     * taken is the capture start, not the save time.
     */
    private void populateExif(final AmazonEXIF exifImage) throws ExifException {
        final ExifWriter exifWriter = new ExifWriterApacheImpl(exifImage);
        exifWriter.setOrientation(0);

        // Time taken is the time the capture started
        exifWriter.setTimeTaken(mTimeTaken);

        // If we have GPS data, add it
        if (mLocationDataManager != null) {
            // GPS data is written whenever a location manager exists, independent of the
            // picture-format check in savePanorama.
            exifWriter.setGpsData(mLocationDataManager.getCurrentLocation());
        }

        exifWriter.commit();
    }

    /**
     * Decodes the JPEG, rotates it by capture orientation plus camera mount, and re-encodes it;
     * for example, capture orientation 90 with mount 90 rotates by 180. The sum is not reduced
     * modulo 360. It returns null only when the flush throws.
     */
    private byte[] rotateByteArray(final byte[] imageWithoutRotation) {
        final Bitmap temp = BitmapFactory.decodeByteArray(imageWithoutRotation, 0, imageWithoutRotation.length);
        final Bitmap output = Util.rotate(temp, mCaptureOrientation + mCameraInfoRotation);
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        output.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        try {
            outputStream.flush();
        } catch (final IOException e) {
            Log.e(TAG,
                    "Exception flushing byte array when rotating final panorama", e);
            return null;
        } finally {
            Util.closeSilently(outputStream);
        }
        // Closing a ByteArrayOutputStream has no effect on its buffer, so the bytes are still
        // readable after the finally block.
        return outputStream.toByteArray();
    }

    /**
     * Ignored while a save is running; in the idle state it first checks storage, and while
     * collecting it stops the capture.
     */
    private void onShutterButtonClicked() {
        if (!mIsSaving) {
            switch (mCaptureState) {
            case CAPTURE_STATE_VIEWFINDER:
                if (isStorageLow()) {
                    showLowStorageAlert();
                    break;
                }
                mFocusManager.setAeLock(true);
                // call lock ae here in case the auto focus finish before this
                mFocusManager.lockAeIfNeeded();
                // The start sound plays before capture begins, after auto-exposure is locked.
                playSound(R.raw.camera_panostart);
                startCapture();
                break;
            case CAPTURE_STATE_MOSAIC:
                stopCapture(false);
                break;
            default:
                break;
            }
        }
    }

    /**
     * mIsCapturing is cleared first, under its lock, so the listener and handler drop any later
     * frames. The save task is published before it runs. The data source is then stopped and the
     * focus and exposure locks released. fullPan is true only for an engine end or a full progress
     * bar.
     */
    private void stopCapture(final boolean fullPan) {
        synchronized (mCapturingLock) {
            mIsCapturing = false;
        }
        mIsSaving = true;
        mMetrics.onStopPanoramaCapture(mLastCaptureProgress, fullPan);
        final GyroTilt stopCaptureGyroTilt = mGyroListener.getLatestGyroTilt();
        // The tilt change over the capture, measured from the sample taken in startCapture.
        final GyroTilt deltaTilt = stopCaptureGyroTilt.getDelta(mStartCaptureGyroTilt);
        // Only the preview result is reset here; the stitched result stays in the engine for the
        // save task to read.
        mEngine.resetPreviewResult();
        // Assigned before execute so that the task's identity check in doInBackground can match;
        // if onPause clears the field first, the task skips saving.
        mPendingSave = new PanoramaSaveTask(deltaTilt);
        mPendingSave.execute();
        mCameraDevice.unlockAAA();
        mCaptureState = CAPTURE_STATE_VIEWFINDER;
        // Restarts the handler's count of consecutive OK frames for the next capture.
        mHandler.reset();
        keepScreenOnUnlessFinishing();

        // Stop listening for data from the camera
        mDataSource.stop();

        playSound(R.raw.camera_panostop);
        mFocusManager.setAeLock(false);
        mFocusManager.releaseFocusLock();
    }

    /**
     * mIsCapturing is set under its lock before the data source starts, so the first frames it
     * delivers are accepted; the orientation and engine settings are fixed before either.
     */
    void startCapture() {
        mMetrics.onStartPanoramaCapture();

        mMediaCaptureActivityMetric.flagMediaCaptureAttempt();

        mTimeTaken = System.currentTimeMillis();

        showCapturingUI();

        mLastCaptureProgress = 0;
        mCaptureState = CAPTURE_STATE_MOSAIC;
        keepScreenOn();
        mCameraDevice.lockAAAForCapture();

        // Sampled once; isRotatingDeviceWhenCapturing compares every processed frame against this
        // value.
        mCaptureOrientation = mOrientationModel.getSensorOrientation();

        mEngine.setFactor(CURRENT_FACTOR);
        // The engine receives mount plus device orientation without wrapping; for example, 90 +
        // 270 = 360.
        mEngine.setOrientation(getPreviewFrameOrientation(mCaptureOrientation));
        mCaptureInstructions.announceForAccessibility(getResources().getString(R.string.accessibility_panorama_capture_start));
        synchronized (mCapturingLock) {
            mIsCapturing = true;
        }
        mDataSource.start();
        mStartCaptureGyroTilt = mGyroListener.getLatestGyroTilt();
    }

    /**
     * The sum is not reduced modulo 360.
     */
    private int getPreviewFrameOrientation(final int captureDeviceOrientation) {
        return mCameraInfoRotation + captureDeviceOrientation;
    }

    /**
     * Turns the shutter into a stop button, hides the instructions and exit button, disables the
     * thumbnail (hiding it only when the capabilities ask), and starts the progress bar at the
     * preview bitmap rotation.
     */
    private void showCapturingUI() {
        mShutterButton.setEnabled(true);
        mShutterButton.setImageResource(R.drawable.btn_pan_stop_capture);
        mShutterButton.setContentDescription(getResources().getString(R.string.accessibility_panorama_stop));
        mCaptureInstructions.setVisibility(View.GONE);
        mExitPanoramaButton.setVisibility(View.GONE);

        if (mFragmentCapabilitiesProvider.hideThumbnailInPanoramaCapture()) {
            mThumbnailView.setVisibility(View.GONE);
        }
        mThumbnailView.setEnabled(false);
        mCaptureProgressRotateLayout.setIsCapturing(true);
        mCaptureProgressRotateLayout.bringToFront();

        mPanoPreviewBar.startCapture(getPreviewBitmapRotation());
    }

    /**
     * Reverses the capture and saving UI; the thumbnail is always shown and enabled again and the
     * processing overlay is hidden.
     */
    private void showIdlingUI() {
        mShutterButton.setEnabled(true);
        mShutterButton.setImageResource(R.drawable.btn_pan_start_capture);
        mShutterButton.setContentDescription(getResources().getString(R.string.accessibility_panorama_start));
        mCaptureInstructions.bringToFront();
        mCaptureInstructions.setVisibility(View.VISIBLE);
        mExitPanoramaButton.setVisibility(View.VISIBLE);
        mThumbnailView.setVisibility(View.VISIBLE);
        mThumbnailView.setEnabled(true);
        mCaptureProgressRotateLayout.setIsCapturing(false);

        mPanoPreviewBar.stopCapture();
        mProcessingView.setVisibility(View.GONE);
    }

    private void showSavingUI() {
        // The shutter stays disabled until showIdlingUI runs after the save.
        mShutterButton.setEnabled(false);
        mCaptureProgressRotateLayout.setIsCapturing(false);
        mPanoPreviewBar.stopCapture();

        // show the processing overlay
        mProcessingView.setVisibility(View.VISIBLE);
        mProcessingView.bringToFront();
    }

    private int getPreviewBitmapRotation() {
        // Adding 360 keeps the modulo non-negative for sums down to -360; for example, 270 + 180 +
        // 360 = 810 gives 90.
        return (mDisplayOrientation + mOrientationModel.getOrientationCompensation() + 360) % 360;
    }

    /**
     * No-op without a camera; otherwise it attaches the surface, reinitializes the engine with the
     * current sizes and starts the preview. It is called from surfaceCreated and from doOnResume.
     */
    private void initCamera(final SurfaceHolder holder) {
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewDisplay(holder);
            initializePanoramaEngine();
            mCameraDevice.startPreviewAsync();
            mRenderingSurface.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The root layout is inflated and the mode's views are bound before the base class's
        // onCreateView runs.
        mMyView = inflateLayoutRoot(inflater, container, getFragmentLayoutId());

        setViews(getResources());
        super.onCreateView(inflater, container, savedInstanceState);

        Log.v(TAG, "Panorama view inflation beginning");

        // The thumbnail is bound here only when the base class has not already bound it.
        if (mThumbnailView == null) {
            mThumbnailView = (RotateImageView) findViewById(R.id.thumbnail);
            mThumbnailView.enableFilter(false);
            mThumbnailView.setVisibility(View.VISIBLE);
            mThumbnailView.setOnFocusChangeListener(mThumbnailFocusedTransparencyListener);
        }

        final View thumbView = findViewById(R.id.thumbnail);
        // Thumbnail clicks go to onClick, which forwards them to onThumbnailClicked.
        thumbView.setOnClickListener(this);

        mPanoPreviewBar = (PanoCapProgressBar) findViewById(R.id.pano_capture_progress_ui);
        mCaptureProgressRotateLayout = (PanoCaptureRotateLayout) findViewById(R.id.pano_progress_container);
        // Built after mCaptureInstructions and mPanoPreviewBar are bound, because its listener
        // uses both.
        mErrorChecker = buildErrorChecker();

        return mMyView;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.panorama;
    }

    private PanoErrorChecker buildErrorChecker() {
        // Each error-state change is announced for accessibility and shown as the progress bar's
        // banner text.
        return new PanoErrorChecker(getResources(), new PanoErrorChecker.OnErrorListener() {
            @Override
            public void onErrorStateChanged(final String bannerText) {
                mCaptureInstructions.announceForAccessibility(bannerText);
                mPanoPreviewBar.updateErrorString(bannerText);
            }
        });
    }

    @Override
    protected void createPreviewRenderView() {
        mRenderingSurface = (SurfaceView) findViewById(R.id.pano_rendering_surface);
        mRenderingSurface.setZOrderOnTop(false);
        mSurfaceHolder = mRenderingSurface.getHolder();
        // The camera is not initialized here; that waits for the surface callback.
        mSurfaceHolder.addCallback(mSurfaceCB);
    }

    /**
     * Binds the instruction, processing and exit views and sets the shutter to its start image;
     * shutter clicks go to onShutterButtonClicked and exit clicks to onClick.
     */
    void setViews(final Resources appRes) {
        mCaptureInstructions = findViewById(R.id.pano_capture_instructions);
        mCaptureInstructions.bringToFront();

        mProcessingView = findViewById(R.id.processing_view);

        mExitPanoramaButton = findViewById(R.id.exit_panorama);
        mExitPanoramaButton.setVisibility(View.VISIBLE);
        mExitPanoramaButton.setOnClickListener(this);

        mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        mShutterButton.setImageResource(R.drawable.btn_pan_start_capture);
        mShutterButton.setContentDescription(appRes.getString(R.string.accessibility_panorama_start));
        mShutterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                onShutterButtonClicked();
            }
        });
        mShutterButton.requestFocus();
    }

    /**
     * Frame limit passed to the engine at every init.
     */
    private static final int MAX_SELECT_FRAME_COUNT = 3000;

    /**
     * Tracks surface creation in mSurfaceCreated and starts the camera once a surface exists; size
     * changes need no action here.
     */
    private SurfaceHolder.Callback mSurfaceCB = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            // This will be called when the view is going to be destroyed
            Log.d(TAG, "surface destroyed");
            mSurfaceCreated = false;
        }

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            Log.d(TAG, "surface created");
            mSurfaceCreated = true;
            initCamera(holder);
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
                final int height) {
            Log.d(TAG, "surface changed");
        }
    };


    /**
     * Stops as a user stop (fullPan false) when the error checker flags the engine return code or
     * the device has turned since start; returning true makes the handler skip the frame's result.
     */
    private boolean stopCaptureIfNeeded(final int errorCode) {
        boolean stopCapture = false;
        if (mErrorChecker.checkErrorState(errorCode) || isRotatingDeviceWhenCapturing()) {
            stopCapture(false);
            stopCapture = true;
        }
        return stopCapture;
    }

    private boolean isRotatingDeviceWhenCapturing() {
        return mCaptureOrientation != mOrientationModel.getSensorOrientation();
    }

    /**
     * For example, mount 90 with capture orientation 0 gives (0 + 180) % 360 = 180, while mount
     * 270 with capture orientation 90 gives 90.
     */
    private int getPanoramaOrientation() {
        return mCameraInfoRotation == ALTERNATIVE_CAMERA_ANGLE ? mCaptureOrientation : (mCaptureOrientation + 180) % 360;
    }

    /**
     * Panorama orientations 0 and 180 count as portrait; the result is sent with the success and
     * failure metrics.
     */
    private boolean isPortraitPanorama() {
        return getPanoramaOrientation() == 0
                || getPanoramaOrientation() == 180;
    }

    @Override
    public void onCreate(final Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The engine plugin is loaded once per create, and the message handler is bound to the
        // looper of the thread running onCreate.
        mImageNamer = new ImageNamer(mStorageProvider);
        mEngine.loadPlugin();
        setPanoramaMessageHandler(new PanoramaMessageHandler(Looper.myLooper()));
    }

    /**
     * Protected so that a different handler can be supplied.
     */
    protected void setPanoramaMessageHandler(final PanoramaMessageHandler panoramaMessageHandler) {
        mHandler = panoramaMessageHandler;
    }

    /**
     * The order matters: the data source is set before setupCaptureParams reads its image size,
     * and both come before initCamera initializes the engine from those sizes. The camera mount
     * rotation is read before any capture can start.
     */
    @Override
    protected void doOnResume() {
        mPaused = false;
        mCaptureState = CAPTURE_STATE_VIEWFINDER;

        initializeFocusManager();

        updateUxDisplayOrientation();

        keepScreenOnAwhile();

        refreshThumbnail(false);

        PopupManager.getInstance(getActivity()).notifyShowPopup(null);

        mPlayAnimationOnStart = false;

        setFrameDataSource(mFragmentCapabilitiesProvider.getFrameDataSource());
        setupCaptureParams();

        // surfaceCreated fires only when a surface is created, so a surface that already exists is
        // initialized here.
        if (mSurfaceCreated && mSurfaceHolder != null && mSurfaceHolder.getSurface() != null) {
            initCamera(mSurfaceHolder);
        }

        // read the camera info rotation
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraDevice.getCameraId(), info);
        mCameraInfoRotation = info.orientation;

        mFragmentEventListener.onCameraReady(mCameraId);

        mMyView.announceForAccessibility(getResources().getString(R.string.accessibility_panorama_mode));
        // Gyro listening runs from resume until onPause stops it.
        mGyroListener.startListening();
        showIdlingUI();
    }

    /**
     * The listener is registered before init binds the source to the camera device.
     */
    protected void setFrameDataSource(final FrameDataSource frameDataSource) {
        mDataSource = frameDataSource;
        mDataSource.setListener(mListener);
        mDataSource.init(mCameraDevice);
    }

    /**
     * uninit runs first so that each resume or new surface reinitializes the engine. The scale is
     * the smaller image side divided by the progress bar height in integer division; for example,
     * 1080 / 120 = 9.
     */
    private void initializePanoramaEngine() {
        mEngine.uninit();

        mEngine.init(mPreviewWidth, mPreviewHeight, mImageWidth, mImageHeight,
                mDataSource.getPictureFormat(), MAX_SELECT_FRAME_COUNT);
        mEngine.setPostAlign(mPreviewWidth, mPreviewHeight);
        mEngine.setCaptureAlign(mImageWidth, mImageHeight);
        final int scale = Math.min(mImageWidth, mImageHeight) / mPanoPreviewBar.getProgressBarHeight();
        mEngine.setScale(scale);
    }

    /**
     * Mount, unmount and checking actions recheck storage; a finished media scan also refreshes
     * the thumbnail. Null and other actions are ignored.
     */
    @Override
    BroadcastReceiver getMediaActionBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                Log.d(TAG, String.format("Received intent action = [%s]", action));
                if (action != null) {
                    if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                            || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                            || action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                        checkStorage();
                    } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                        checkStorage();
                        refreshThumbnail();
                    }

                }
            }
        };
    }

    /**
     * Queued frames are cleared and the preview callback removed before the preview stops;
     * autofocus is cancelled inside the override's pre- and post-stop hooks.
     */
    private void stopPreview() {
        if (mCameraDevice != null) {
            Log.v(TAG, "stopPreview");
            // Clear out old preview frames
            mDataSource.clear();
            mCameraDevice.setPreviewCallback(null);
            mCameraOverride.onPreStopPreview(mCameraDevice);
            mCameraDevice.cancelAutoFocus();
            mCameraDevice.stopPreviewAsync();
            mCameraOverride.onPostStopPreview();
        }
    }

    /**
     * The camera device is reset but not nulled here, and only the surface view reference is
     * dropped.
     */
    @Override
    protected void closeCamera() {
        if (mCameraDevice != null) {
            stopPreview();
            mCameraDevice.reset();
        }

        // release the surface view
        if (mRenderingSurface != null) {
            mRenderingSurface = null;
        }
    }

    @Override
    protected String[] getDefaultFocusModes() {
        // Continuous-picture is the only default focus mode for this fragment.
        return new String[] { TARGET_FOCUS_MODE };
    }

    @Override
    protected void updateFocusParameters(final Camera.Parameters parameters) {
        // Unsupported cameras keep whatever focus mode they had.
        if (parameters.getSupportedFocusModes().contains(TARGET_FOCUS_MODE)) {
            parameters.setFocusMode(TARGET_FOCUS_MODE);
        }
    }

    @OnClickAttr
    public void onThumbnailClicked() {
        // Clicks while paused are ignored.
        if (!mPaused) {
            handleThumbnailClicked();
        }
    }

    /**
     * Handles clicks on the thumbnail and the exit panorama button.
     */
    @Override
    public void onClick(final View view) {
        // Ids other than the thumbnail and the exit button are ignored; exit notifies the listener
        // of the default mode before switching to it.
        final int id = view.getId();

        if (id == R.id.thumbnail) {
            onThumbnailClicked();
        } else if (id == R.id.exit_panorama) {
            final Mode mode = getCameraActivity().getDefaultMode();
            mFragmentEventListener.onModeToggled(mode);
            switchToMode(mode);
        }
    }

    /**
     * Runs under mCapturingLock, so no frame is posted after stopCapture or onPause has cleared
     * the capturing flag. Unused frames, including null ones, are handed back to the source, and
     * every accepted frame is posted with the gyro tilt read on arrival.
     */
    private FrameDataSourceListener mListener = new FrameDataSourceListener() {
        @Override
        public void onFrameAvailable(final byte[] dataPlanar) {
            synchronized (mCapturingLock) {
                if (mPaused) {
                    return;
                }

                if (!mIsCapturing || dataPlanar == null) {
                    // App is not capturing (capture could have finished)
                    mDataSource.notifyFrameNotNeeded(dataPlanar);
                    return;
                }
                // Create a new PanoramaData object
                final PanoramaData pd = new PanoramaData(dataPlanar, mGyroListener.getLatestGyroTilt());

                mHandler.obtainMessage(0, pd).sendToTarget();
            }
        }
    };

    /**
     * Both methods are synchronized, so a reset cannot interleave with the OK-frame counting in
     * handleMessage.
     */
    class PanoramaMessageHandler extends Handler {
        private static final int OK_FRAMES_NEEDED_TO_RESET_ERROR_MESSAGE = 3;
        /**
         * Consecutive frames with MSG_PROCESS_OK since the last reset or non-OK result.
         */
        private long mOkFramesAccumulated = 0;

        public PanoramaMessageHandler(final Looper looper) {
            super(looper);
        }

        public synchronized void reset() {
            mOkFramesAccumulated = 0;
        }

        @Override
        public synchronized void handleMessage(final Message msg) {
            if (mPaused) {
                return;
            }

            final PanoramaData panoramaData = (PanoramaData) msg.obj;
            final byte[] nv21 = panoramaData.getData();
            final GyroTilt gyroTilt = panoramaData.getGyroTilt();

            // Capture may have stopped between posting and handling, so the flag is checked again
            // and the frame handed back.
            synchronized (mCapturingLock) {
                if (!mIsCapturing) {
                    mDataSource.notifyFrameNotNeeded(nv21);
                    return;
                }
            }

            final PanoramaBCResult result = new PanoramaBCResult();

            // The tilt is passed to the engine as X, Y, Z in that order.
            final float[] arrGyroData = { gyroTilt.getAxisX(), gyroTilt.getAxisY(),
                    gyroTilt.getAxisZ() };
            final int returnCode = mEngine.process(nv21, nv21, arrGyroData, result);
            // The frame buffer is released right after processing, before the result is examined.
            mDataSource.notifyFinishedProcessingFrame(nv21);
            // Progress is recorded even when this frame ends the capture, so stopCapture reports
            // the latest value.
            mLastCaptureProgress = result.mProgress;
            if (stopCaptureIfNeeded(returnCode)) {
                return;
            }

            // Only result code MSG_PROCESS_OK counts as an OK frame. Any other code resets the count
            // to zero. The error banner is cleared exactly when the third OK frame in a row arrives,
            // and not again until the count is reset.
            switch (result.mResultCode) {
            case PanoEngine.MSG_PROCESS_OK: {
                // update each tile
                final boolean isFullPan = mPanoPreviewBar.updateCaptureProgressAndThumbnail(result,
                        getPanoramaOrientation());
                // A full progress bar ends the capture as a full pan, and the frame is not
                // counted.
                if (isFullPan) {
                    stopCapture(true);
                    break;
                }
                mOkFramesAccumulated++;
                if (mOkFramesAccumulated == OK_FRAMES_NEEDED_TO_RESET_ERROR_MESSAGE) {
                    // Clear the error message once enough OK frames have accumulated.
                    mPanoPreviewBar.updateErrorString(null);
                }
                break;
            }
            case PanoEngine.MSG_PROCESS_END: {
                Log.d(TAG, "PanoramaBCEngine.MSG_PROCESS_END");
                // An engine end also counts as a full pan.
                stopCapture(true);
                mOkFramesAccumulated = 0;
                break;
            }
            default: {
                mOkFramesAccumulated = 0;
                break;
            }
            }
        }
    }

    /**
     * Created by stopCapture; the panning direction is read from the progress bar at construction,
     * while capture has just stopped.
     */
    private class PanoramaSaveTask extends AsyncTask<Void, Void, Void> {

        private final Metrics.PanoramaDirection mPanoramaDirection;
        private final GyroTilt mGyroTilt;

        public PanoramaSaveTask(final GyroTilt gyroTilt) {
            mPanoramaDirection = lookupMetricsDirection();
            mGyroTilt = gyroTilt;
        }

        @Override
        protected void onPreExecute() {
            // While paused the saving UI and metrics are skipped.
            if (mPaused) {
                return;
            }
            mCaptureInstructions.announceForAccessibility(getResources().getString(R.string.accessibility_panorama_rendering_start));
            showSavingUI();
            mMetrics.onStartPanoramaGeneration();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            // Holding mPausedLock keeps this from running alongside onPause. The identity check
            // skips saving once onPause has cleared or replaced mPendingSave, so each capture is
            // saved only once.
            synchronized (mPausedLock) {
                if (!mPaused && mPendingSave == this) {
                    saveResultImage(mEngine.getResultImage(), mPanoramaDirection, mGyroTilt);
                    mPendingSave = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // The saving flag and idle UI are always restored; the engine is reset only when not
            // paused, because onPause resets it after its own save.
            synchronized (mPausedLock) {
                if (!mPaused) {
                    mCaptureInstructions.announceForAccessibility(getResources().getString(R.string.accessibility_panorama_rendering_success));
                    mEngine.reset();
                }
                mIsSaving = false;
                showIdlingUI();
                mMetrics.onStopPanoramaGeneration();
            }
        }
    }

    /**
     * Sets mPaused first so the frame callback, the handler and the save task stop early. If a
     * capture is still running or its save task has not saved yet, the panorama is saved
     * synchronously here, on the calling thread,
     * before the data source, gyro and preview are shut down. mCameraDevice is cleared only after
     * the preview is stopped.
     */
    @Override
    public void onPause() {
        // The whole pause runs under mPausedLock, so a save task's doInBackground waits until it
        // ends and then sees mPaused set.
        synchronized (mPausedLock) {
            mPaused = true;
            synchronized (mCapturingLock) {
                final PanoramaSaveTask pendingSave = mPendingSave;
                // Only a capture still collecting frames, or a stopped one whose task has not
                // saved yet, is saved here.
                if (mIsCapturing || pendingSave != null) {
                    mIsCapturing = false;
                    mPendingSave = null;
                    // A stopped capture keeps the direction and tilt read at its stop; the
                    // progress bar no longer knows the direction.
                    if (pendingSave != null) {
                        saveResultImage(mEngine.getResultImage(), pendingSave.mPanoramaDirection,
                                pendingSave.mGyroTilt);
                    } else {
                        // A capture still running has no save task, so the direction and tilt
                        // delta are read now.
                        final GyroTilt stopCaptureGyroTilt = mGyroListener.getLatestGyroTilt();
                        final GyroTilt deltaTilt = stopCaptureGyroTilt.getDelta(mStartCaptureGyroTilt);
                        saveResultImage(mEngine.getResultImage(), lookupMetricsDirection(), deltaTilt);
                    }
                    mEngine.reset();
                    mIsSaving = false;
                    showIdlingUI();
                    // Clears the OK-frame count as stopCapture would.
                    mHandler.reset();
                }
            }
            // The data source, gyro and preview are shut down only after any save here has
            // finished reading the engine.
            mDataSource.shutdown();

            mGyroListener.stopListening();
            stopPreview();

            mCameraDevice.setPreviewDisplay(null);
            // After this, camera calls need a new resume to supply a device.
            mCameraDevice = null;

            super.onPause();

            if (mProcessingView != null) {
                mProcessingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Animates the shutter from the previous mode when set; otherwise it shows the start image
        // directly.
        if (mPlayAnimationOnStart) {
            mShutterButton.animateModeChange(mTransitionFromMode, Mode.PANORAMA);
        } else {
            mShutterButton.setImageResource(R.drawable.btn_pan_start_capture);
        }
    }

    @Override
    protected boolean doesFragmentOverrideCameraId() {
        return true;
    }

    /**
     * This mode always uses the back camera, whatever camera id the base class would pick.
     */
    @Override
    protected int getFragmentOverridenCameraId() {
        return CameraHolder.instance().getBackCameraId();
    }

    @Override
    protected boolean shouldEnableMissionControl() {
        // Mission control stays off in this mode.
        return false;
    }

    /**
     * Maps the progress bar's panning direction to the metrics direction; any other value, null
     * included, becomes UNKNOWN.
     */
    private Metrics.PanoramaDirection lookupMetricsDirection() {
        final PanoCapProgressBar.PanningDirection engineDirection = mPanoPreviewBar.getPanningDirection();
        return engineDirection == PanoCapProgressBar.PanningDirection.DOWN ? Metrics.PanoramaDirection.DOWN : (engineDirection == PanoCapProgressBar.PanningDirection.LEFT
                ? Metrics.PanoramaDirection.LEFT : (engineDirection == PanoCapProgressBar.PanningDirection.RIGHT ? Metrics.PanoramaDirection.RIGHT
                        : (engineDirection == PanoCapProgressBar.PanningDirection.UP ? Metrics.PanoramaDirection.UP : Metrics.PanoramaDirection.UNKNOWN)));
    }

    @Override
    protected Metrics.MetricsSession getMetricsSessionType() {
        return Metrics.MetricsSession.PANORAMA_SESSION;
    }

}
