/*
 * Runs the panorama camera mode. It picks a preview size near 960x720 and feeds preview frames
 * through a mosaic renderer to a shared frame processor while the user sweeps, then stitches a
 * low-resolution mosaic for review and a full-resolution JPEG that is saved with EXIF data. The
 * shutter calls startCapture, each frame reaches a UI-thread runnable through onFrameAvailable,
 * and the processor's progress listener drives the on-screen indicator until stopCapture ends the
 * sweep. Stitching runs on background threads that report only by posting MSG_ codes to the
 * handler built in onCreate, which shows the review, starts the high-res save and finally restores
 * the viewfinder. mThreadRunning, mPaused and mCaptureState are shared across these paths and gate
 * most actions, and the processor's memory is freed only once the fragment is paused and no stitch
 * is running.
 */
package com.amazon.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.camera.capture.Image;
import com.amazon.camera.common.R;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.PanoramaModel;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.ui.PanoCapProgressBar;
import com.amazon.camera.ui.PanoCaptureRotateLayout;
import com.amazon.camera.ui.PopupManager;
import com.amazon.camera.ui.Rotatable;
import com.amazon.camera.ui.RotateImageView;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;
import com.ixtator.identifies.data.LocationDataManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Controller and UI for Panorama
 */
public class Panorama extends FragmentBase<PanoramaModel> implements SurfaceTexture.OnFrameAvailableListener,
		View.OnClickListener {

    public static final int DEFAULT_BLEND_MODE = 3;
    public static final int DEFAULT_SWEEP_ANGLE = 160;
    /**
     * Target preview pixel count (691200) that findBestPreviewSize measures each supported size
     * against. It also limits how far a size may stray, because the search starts with this value
     * as the best delta so far.
     */
    public static final int DEFAULT_CAPTURE_PIXELS = 960 * 720;
    /**
     * mCaptureState holds either this value or CAPTURE_STATE_MOSAIC; the frame runnable, the
     * shutter handler, onPause and switchToOtherMode all branch on it.
     */
    public final static int CAPTURE_STATE_VIEWFINDER = 0;
    private static final String GPS_DATE_FORMAT_STR = "yyyy:MM:dd";
    private static final DateFormat mGPSDateStampFormat = new SimpleDateFormat(GPS_DATE_FORMAT_STR, Locale.US);
    private static final String GPS_TIME_FORMAT_STR = "HH,mm,ss";
    private static final DateFormat mGPSTimeStampFormat = new SimpleDateFormat(GPS_TIME_FORMAT_STR, Locale.US);
    /**
     * "HH" counts hours 0–23, so midnight prints as 00.
     */
    private static final String DATETIME_FORMAT_STR = "yyyy:MM:dd HH:mm:ss";
    /**
     * Unlike the two GPS formatters, this one is not switched to UTC in the static block, so the
     * EXIF DateTime written by writeExifData uses the default time zone.
     */
    private static final DateFormat mDateTimeStampFormat = new SimpleDateFormat(DATETIME_FORMAT_STR, Locale.US);
    private static final String TAG = "Panorama";
    /**
     * Message codes for the UI handler built in onCreate; background stitching threads post them
     * instead of touching views. Every code except MSG_CLEAR_SCREEN_DELAY first clears
     * mThreadRunning through onBackgroundThreadFinished.
     */
    private static final int MSG_LOW_RES_FINAL_MOSAIC_READY = 1;
    private static final int MSG_RESET_TO_PREVIEW_WITH_THUMBNAIL = 2;
    private static final int MSG_GENERATE_FINAL_MOSAIC_ERROR = 3;
    private static final int MSG_RESET_TO_PREVIEW = 4;
    private static final int MSG_CLEAR_SCREEN_DELAY = 5;
    /**
     * A cancel polls every 100 ms for up to 20 attempts (about 2 s) for the native call to return;
     * generateFinalMosaic waits up to 40 attempts (about 4 s) for creation to finish.
     */
    private static final int WAIT_FOR_CANCEL_FINISH_DELAY = 100; // ms
    private static final int WAIT_FOR_CREATE_FINISH_DELAY = 100; // ms
    private static final int WAIT_FOR_CANCEL_FINISH_ATTEMPTS = 20;
    private static final int WAIT_FOR_CREATE_FINISH_ATTEMPTS = 40;
    /**
     * Compared case-insensitively with the camera's picture-format parameter in savePanorama, and
     * passed as the format when the image namer prepares the URI.
     */
    private static final String PIXEL_FORMAT_JPEG = "jpeg";
    public static final int CAPTURE_STATE_MOSAIC = 1;
    /**
     * Example: 12° of horizontal sweep against 3° of vertical passes this threshold in
     * updateProgress and settles the orientation as horizontal.
     */
    public static final int PANNING_DIRECTION_DETERMINATION_THRESHOLD = 10; // panning
                                                                            // 10
                                                                            // degree
                                                                            // to
                                                                            // determine
                                                                            // direction.
    public static final float PANNING_SPEED_THRESHOLD = 25.0f; // degrees/sec
    /**
     * mPanningOrientation starts at PANNING_DISORIENTED. updateProgress moves it to horizontal or
     * vertical once per sweep, and stopCapture, reset and onPause put it back.
     */
    public static final int PANNING_DISORIENTED = -1;
    public static final int PANNING_ORIENTATION_HORIZONTAL = 0;
    public static final int PANNING_ORIENTATION_VERTICAL = 1;
    /**
     * Values of mCameraState. stopPreview only calls the camera when the state is not
     * PREVIEW_STOPPED, so repeated stops do nothing on the device.
     */
    public static final int PREVIEW_STOPPED = 0;
    public static final int PREVIEW_ACTIVE = 1;
    /**
     * A capture ends once either accumulated angle reaches this many degrees. The progress bar
     * percentage is the major angle divided by it, so 80° shows 50.
     */
    public static final int MAX_PANNING_ANGLE = 160; // degree
    /**
     * Degrees and minutes are written as whole numbers over 1 and seconds as thousandths over
     * 1000, the rational-triple form EXIF uses for GPS coordinates.
     */
    private static final String EXIF_GPS_FORMAT = "%d/1,%d/1,%d/%d";

    static {
        // Only the GPS date and time formatters get UTC here; the DateTime formatter keeps the
        // default zone.
        TimeZone tzUTC = TimeZone.getTimeZone("UTC");
        mGPSDateStampFormat.setTimeZone(tzUTC);
        mGPSTimeStampFormat.setTimeZone(tzUTC);
    }

    /**
     * Focus mode set to infinity in the constructor. updateFocusParameters applies it only if the
     * camera lists it as supported.
     */
    private final String mTargetFocusMode;
    /**
     * Monitor that the progress thread in reportProgress waits on between polls.
     * cancelHighResComputation notifies it, so the cancel flag reaches the processor without
     * waiting out the full 50 ms.
     */
    private Object mWaitObject = new Object();
    private ImageView mReview;
    private RelativeLayout mCaptureControlPanel;
    private RelativeLayout mReviewControlPanel;
    private View mCancelButton;
    private View mExitPanoramaButton;
    private View mNeutralCenterArrows;
    private View mActionPrompt;
    private View mSavingIndication;
    private PanoSaveProgressBar mSavingProgressBar;
    private View mReviewLayout;
    private View mCaptureLayout; // Include mode list strip and occlusion view,
                                 // there's no control panel etc.
    private volatile boolean mFinalNativeMosaicReturned;
    /**
     * Read by generateFinalMosaic on a background thread, which waits up to about 4 s for it to
     * become true. It is set at the end of onCreate, and cleared and set again during doOnResume.
     */
    private volatile boolean mInitializationComplete;
    private int mPanningOrientation = PANNING_DISORIENTED; // horizontal, vertical or undetermined
    private PanningDirection mPanningDirection;
    private MosaicFrameProcessor mMosaicFrameProcessor;
    /**
     * Tracks whether initialize ran without a matching clear, so clearMosaicFrameProcessorIfNeeded
     * frees the processor at most once per initialization.
     */
    private boolean mMosaicFrameProcessorInitialized;
    private MosaicPreviewRenderer mMosaicPreviewRenderer;
    /**
     * GL texture passed to the mosaic renderer and to the base class's startPreview.
     * configMosaicPreview creates it once and reuses it; onPause and switchToOtherMode release it
     * and null the field.
     */
    private SurfaceTexture mPreviewTexture;
    /**
     * Chosen by findBestPreviewSize. The texture buffer, the renderer, the processor's initialize
     * call and getPreviewBufSize all use it.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * True from runBackgroundThread until the UI handler processes the thread's result message.
     * The shutter, thumbnail, back key and processor init all refuse to act while it is set.
     */
    private volatile boolean mThreadRunning;
    /**
     * CAPTURE_STATE_VIEWFINDER or CAPTURE_STATE_MOSAIC; only startCapture sets the mosaic state.
     */
    private int mCaptureState;
    private float mPanningMajorAngle; // in degrees. angle in the panning
                                      // direction.
    private float mPanningMinorAngle; // the angle perpendicular to
                                      // mPanningMajorAngle.
    private boolean mCancelComputation;
    /**
     * View angles in degrees, read in setupCaptureParams. Progress values reported by the frame
     * processor are multiplied by them to get degrees.
     */
    private float mHorizontalViewAngle;
    private float mVerticalViewAngle;
    private PanoCaptureRotateLayout mPanoProgressContainer;
    private PanoCapProgressBar mPanoProgressUi;
    private boolean mUsingFrontCamera;
    // This value indicates the orientation of the device when panorama
    // is started.
    private int mPanoramaOrientation = 0;
    // This value indicates the orientation of the app when the mosaic
    // preview is configured.
    private int mAppOrientation = 0;
    /**
     * Non-null while doOnResume waits for the processor's previous mosaic memory to be released.
     * configMosaicPreview skips its reset while the task is pending, and onPause cancels it.
     */
    private AsyncTask<Void, Void, Void> mWaitProcessorTask;
    /**
     * Held only around generateFinalMosaic(true) in saveHighResMosaic and released in a finally
     * block, so the CPU keeps running during the full-resolution stitch.
     */
    private PowerManager.WakeLock mPartialWakeLock;
    private Runnable mOnFrameAvailableRunnable;
    /**
     * Set by the low-res thread on failure or cancel, so the error handler also switches to the
     * empty review screen. The high-res path leaves it false.
     */
    private volatile boolean mLowResImageFailure = false;
    /**
     * Wall-clock start of the capture in milliseconds. It is passed to prepareUri for the saved
     * image and formatted as the EXIF DateTime.
     */
    private long mTimeTaken;
    /**
     * PREVIEW_ACTIVE after startCameraPreview and PREVIEW_STOPPED after stopPreview or
     * closeCamera.
     */
    private int mCameraState;

    /**
	 * @param eventListener
	 * @param locationDataManager
	 * @param secureSession
	 * @param cameraModelProvider
	 * @param cameraOverride
	 * @param appContext
	 * @param showCamcorderOnStart
	 * @param previousMode
	 */
    public Panorama(FragmentEventListener eventListener, LocationDataManager locationDataManager,
            SecureSession secureSession, ICameraModelProvider<PanoramaModel> cameraModelProvider,
            CameraOverride cameraOverride, Context appContext, boolean showCamcorderOnStart,
            CameraActivityManager.Mode previousMode) {
        super(eventListener, locationDataManager, Metrics.MetricsSession.PANORAMA_SESSION, secureSession,
                cameraModelProvider, cameraOverride, appContext, showCamcorderOnStart, previousMode);
        mTargetFocusMode = android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY;
    }

    @Override
    protected void setOrientationIndicator(int degrees, boolean animation) {
        if (mPaused) {
            return;
        }
        mFragmentLayout.setOrientation(degrees, animation);
        mFragmentLayout.rotateView(getCameraActivity().getRotateDialogController(), degrees, animation);
        if (mMissionControlInterface != null) {
            mMissionControlInterface.onOrientationChange(degrees, animation);
        }
    }

    /**
	 * {@inheritDoc}
	 */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Runs on the UI thread for each preview frame. The first frame after the rendering
        // surface was hidden is shown synchronously and makes the surface visible. After that,
        // frames are simply drawn in viewfinder state, or aligned and handed to the frame
        // processor while a sweep is under way.
        mOnFrameAvailableRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mPaused && mMosaicPreviewRenderer != null) {
                    if (mCameraRenderingSurface.getVisibility() != View.VISIBLE) {
                        // Dismiss the offscreen rendered preview frame from
                        // native JNI.
                        mMosaicPreviewRenderer.showPreviewFrameSync();
                        mCameraRenderingSurface.setVisibility(View.VISIBLE);
                    } else if (mCaptureState == CAPTURE_STATE_VIEWFINDER) {
                        // Show preview frame received from camera driver.
                        mMosaicPreviewRenderer.showPreviewFrame();
                    } else {
                        // Pass the preview frame to native JNI for processing.
                        // This
                        // will trigger continuous offscreen rendering inside
                        // the
                        // native code.
                        // Sync version is used to avoid preview frame lost
                        // because
                        // the JNI is still processing the previous incoming
                        // frame.
                        mMosaicPreviewRenderer.alignFrameSync();
                        mMosaicFrameProcessor.processFrame();
                    }
                }
            }
        };

        mPartialWakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "Panorama");
        // The processor is a shared instance; generateFinalMosaic fetches it again if this field
        // is still null when a stitch starts.
        if (null == mMosaicFrameProcessor) {
            mMosaicFrameProcessor = MosaicFrameProcessor.getInstance();
        }

        // Paired with unregisterMediaActionReceiver in onPause.
        registerMediaActionReceiver();
        // Created in onCreate, so it handles messages on the UI thread. Stitching threads only
        // post MSG_ codes here and never touch views themselves.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_LOW_RES_FINAL_MOSAIC_READY:
                    // Order matters. The flag is cleared first so saveHighResMosaic can raise it
                    // again for the full-resolution thread, and the low-res bitmap stays on screen
                    // while that thread runs.
                    onBackgroundThreadFinished();
                    showFinalMosaic((Bitmap) msg.obj);
                    saveHighResMosaic();
                    break;

                case MSG_RESET_TO_PREVIEW_WITH_THUMBNAIL: {
                    onBackgroundThreadFinished();
                    // The full-resolution image was saved: refresh the thumbnail, return to the
                    // viewfinder, and free the processor if the fragment paused in the meantime.
                    refreshThumbnail();
                    resetToPreview();
                    clearMosaicFrameProcessorIfNeeded();
                    break;
                }
                case MSG_GENERATE_FINAL_MOSAIC_ERROR: {
                    mMetrics.onPanoramaFailure();
                    onBackgroundThreadFinished();

                    if (mLowResImageFailure) { // only update if low-res
                                               // generation failed
                        mLowResImageFailure = false;
                        showFinalMosaic(null); // This is to display "error"
                                               // screen
                        mReview.setImageBitmap(null); // hide the reviewView;
                    }

                    // Returns to the viewfinder in every case; the alert is shown only while the
                    // fragment is not paused.
                    resetToPreview();
                    if (!mPaused) {
                        showRenderError();
                    }
                    clearMosaicFrameProcessorIfNeeded();
                    mReviewLayout.announceForAccessibility(getResources().getString(
                            R.string.accessibility_panorama_rendering_failure));
                    break;
                }
                case MSG_RESET_TO_PREVIEW: {
                    onBackgroundThreadFinished();
                    resetToPreview();
                    clearMosaicFrameProcessorIfNeeded();
                    break;
                }
                case MSG_CLEAR_SCREEN_DELAY: {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
                }
            }
        };

        // Do this at the end so that background work waiting for
        // initialization knows creation has finished.
        mInitializationComplete = true;
    }

    private void showRenderError() {
        String title = getResources().getString(R.string.pano_error_title);
        String message = getResources().getString(R.string.pano_review_error_indication_description);
        String positiveButtonText = getResources().getString(R.string.pano_error_positive_button_text);

        mDialogController.showAlertDialog(title, message, positiveButtonText, null, null, null);
    }

    /**
     * Picks the supported size whose pixel count is closest to 691200, writing it into
     * mPreviewWidth and mPreviewHeight. findIdealRatio keeps only 4:3 sizes and shouldSmaller
     * drops larger ones. Returns whether any size was taken.
     */
    private boolean findBestPreviewSize(List<android.hardware.Camera.Size> sizes, boolean findIdealRatio,
            boolean shouldSmaller) {
        int bestDeltaPixels = DEFAULT_CAPTURE_PIXELS;
        boolean found = false;

        for (android.hardware.Camera.Size size : sizes) {
            int h = size.height;
            int w = size.width;
            int deltaPixels = DEFAULT_CAPTURE_PIXELS - h * w;

            // Example: 1280x720 gives a delta of -230400 and is skipped when shouldSmaller is set;
            // 640x480 gives 384000 and passes the 4:3 test, since 480*4 equals 640*3.
            if ((shouldSmaller && deltaPixels < 0) || (findIdealRatio && h * 4 != w * 3)) {
                continue;
            }

            deltaPixels = Math.abs(deltaPixels);
            // Strict less-than keeps the first of equally close sizes. A size only wins if its
            // distance from 691200 is below 691200, so sizes of 1382400 pixels or more are never
            // chosen.
            if (deltaPixels < bestDeltaPixels) {
                bestDeltaPixels = deltaPixels;
                mPreviewWidth = w;
                mPreviewHeight = h;
                found = true;
            }
        }
        return found;
    }

    private void setupCaptureParams(android.hardware.Camera.Parameters cameraParameters) {
        List<android.hardware.Camera.Size> supportedSizes = mCameraDevice.getSupportedPreviewSizes();

        // First try to find an ideal preview size, which should have a 4:3
        // ratio and smaller capture pixels than 960x720, while they are
        // supported by the camera hardware. If none is found, relax the
        // constraints.
        if (!findBestPreviewSize(supportedSizes, true, true)) {
            Log.w(TAG, "No 4:3 ratio preview size supported.");
            if (!findBestPreviewSize(supportedSizes, false, true)) {
                Log.w(TAG, "Can't find a supported preview size smaller than 960x720.");
                // Last resort: the nearest size, larger ones allowed. If even this finds nothing,
                // the width and height already in the fields stay in use.
                findBestPreviewSize(supportedSizes, false, false);
            }
        }

        Log.v(TAG, "preview h = " + mPreviewHeight + " , w = " + mPreviewWidth);
        cameraParameters.setPreviewSize(mPreviewWidth, mPreviewHeight);

        // Set maximum supported preview fps.
        List<int[]> fpsRanges = mCameraDevice.getSupportedPreviewFpsRange();
        int last = fpsRanges.size() - 1;
        int minFps = fpsRanges.get(last)[android.hardware.Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
        int maxFps = fpsRanges.get(last)[android.hardware.Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
        cameraParameters.setPreviewFpsRange(minFps, maxFps);
        Log.v(TAG, "preview fps: " + minFps + ", " + maxFps);

        cameraParameters.setRecordingHint(false);

        // Face detection is stopped on the device here; this fragment's own startFaceDetection and
        // stopFaceDetection overrides are empty.
        mCameraDevice.stopFaceDetection();

        mHorizontalViewAngle = cameraParameters.getHorizontalViewAngle();
        mVerticalViewAngle = cameraParameters.getVerticalViewAngle();
    }

    /**
     * Bytes per preview frame: the current preview format's bits per pixel times the pixel count,
     * plus 32. For example, a 12-bit format at 640x480 gives 640*480*12/8+32 = 460832. The
     * processor's initialize call receives this value.
     */
    public int getPreviewBufSize() {
        PixelFormat pixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(getCameraParameters().getPreviewFormat(), pixelFormat);
        int bufSize = mPreviewWidth * mPreviewHeight * pixelFormat.bitsPerPixel / 8 + 32;
        return bufSize;
    }

    private void configureCamera(android.hardware.Camera.Parameters cameraParameters) {
        super.setCameraParameters(cameraParameters);
    }

    /**
     * Tears capture down before switching modes. It marks the fragment paused, waits up to 10 ×
     * 100 ms for a stitch thread, stops the sweep or preview, releases the renderer and textures,
     * frees the processor if allowed, then calls switchToMode.
     */
    private void switchToOtherMode(final int mode) {
        tlog.l(tlog.getTraceId("ModeSwitchActivated"));

        if (getActivity().isFinishing()) {
            Log.i(TAG, "Finishing - ignore!");
            return;
        }

        // Set first, so the frame runnable stops drawing, resetToPreview skips restarting the
        // camera and clearMosaicFrameProcessorIfNeeded is allowed to run.
        mPaused = true;

        int ntry = 0;
        final int SLEEP_TIME = 100;
        final int MAX_WAIT_TIME = 1 * 1000;

        while (mThreadRunning && ntry < MAX_WAIT_TIME / SLEEP_TIME) {
            try {
                Thread.sleep(SLEEP_TIME);
                ntry++;
            } catch (final InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }

        if (mThumbnail != null) {
            ThumbnailHolder.keep(mThumbnail);
        }

        // Remove the messages and runnables in the queue.
        mHandler.removeMessages(MSG_RESET_TO_PREVIEW_WITH_THUMBNAIL);

        if (mCaptureState == CAPTURE_STATE_MOSAIC) {
            // An active sweep is stopped as aborted, so no low-res stitch thread is started.
            stopCapture(true);
        } else {
            stopPreview();
        }

        if (mMosaicPreviewRenderer != null) {
            mMosaicPreviewRenderer.release();
            mMosaicPreviewRenderer = null;
        }

        if (mCameraQuadRenderable != null) {
            mCameraRenderingSurface.removeRenderable(mCameraQuadRenderable);
        }

        // Detach and release the preview textures.
        mCameraDevice.setPreviewTextureAsync(null);
        mSurfaceTexture = null;
        if (mPreviewTexture != null) {
            mPreviewTexture.release();
            mPreviewTexture = null;
        }

        clearMosaicFrameProcessorIfNeeded();

        mCaptureLayout.announceForAccessibility(getResources().getString(R.string.accessibility_camera_mode));
        switchToMode(mode);

    }

    /**
     * Stops the preview, rebuilds the mosaic renderer around the preview texture, updates aspect
     * ratio and top offset, and restarts the preview through the base class. It returns to
     * viewfinder state unless a stitch or the wait task will do that later.
     */
    private void configMosaicPreview() {
        stopPreview();
        mAppOrientation = getResources().getConfiguration().orientation;
        boolean shouldRotate = mFragmentCapabilitiesProvider.shouldRotatePanoramaViewfinderClockwise();

        if (mMosaicPreviewRenderer != null) {
            mMosaicPreviewRenderer.release();
        }
        // The GL texture is created only when the field is null, so reconfiguring keeps the same
        // one; its buffer size follows the current preview size.
        if (mPreviewTexture == null) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mPreviewTexture = new SurfaceTexture(textures[0]);
            mPreviewTexture.setDefaultBufferSize(mPreviewWidth, mPreviewHeight);
        }

        mMosaicPreviewRenderer = new MosaicPreviewRenderer(mPreviewTexture, mPreviewWidth, mPreviewHeight, shouldRotate,
                new MosaicRendererProvider.JniMosaicRendererProvider());
        // mSurfaceTexture is the renderer's input texture; startCameraPreview later hands it to
        // the camera and registers this fragment as its frame listener.
        mSurfaceTexture = mMosaicPreviewRenderer.getInputSurfaceTexture();
        android.hardware.Camera.Size size = getCameraParameters().getPreviewSize();
        // For example, a 640x480 preview gives 1.333.
        mAspectRatio = (double) size.width / (double) size.height;
        // Offset dimension in pixels over display width, doubled; for example, 54 px on a 1080 px
        // wide display gives 0.1.
        mTopOffsetRatio = ((float) getResources().getDimensionPixelSize(R.dimen.panorama_preview_top_offset) / (float) mDisplaySize.x) * 2.0f;
        setPreviewFrameLayoutOrientation();

        // Mark the camera quad as initialized once the preview texture
        // delivers a frame.
        super.startPreview(mPreviewTexture, new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surface) {
                mCameraQuadRenderable.setInitialized();
            }
        });

        initializeTopChrome(getResources().getDimensionPixelSize(R.dimen.indicator_bar_height));

        // When a stitch is running or the wait task is pending, their completion paths call
        // resetToPreview instead.
        if (!mPaused && !mThreadRunning && mWaitProcessorTask == null) {
            resetToPreview();
        }
    }

    /* From preview SurfaceTexture listener. */
    @Override
    public void onFrameAvailable(SurfaceTexture surface) {
        // Frame callbacks may arrive on another thread, so the prepared runnable is posted to the
        // UI thread, where it reads mCaptureState and the renderer.
        getActivity().runOnUiThread(mOnFrameAvailableRunnable);
    }

    /* Starts capturing a panorama. */
    public void startCapture() {
        // Switches to mosaic state and sets the shutter to its stop look. It hides the exit
        // button, disables the thumbnail, and installs the progress listener that turns processor
        // progress into degrees.
        mMetrics.onStartPanoramaCapture();
        // Device rotation plus camera display orientation, mod 360. For example, 270 + 90 gives 0,
        // so generateFinalMosaic leaves the high-res mosaic unrotated.
        mPanoramaOrientation = (mOrientation + mCameraDisplayOrientation) % 360;
        mCancelComputation = false;
        mTimeTaken = System.currentTimeMillis();
        mCaptureState = CAPTURE_STATE_MOSAIC;
        mShutterButton.setBackgroundResource(R.drawable.btn_pan_stop_capture);
        mShutterButton.setContentDescription(getResources().getString(R.string.accessibility_panorama_stop));
        mExitPanoramaButton.setVisibility(View.GONE);
        mActionPrompt.setVisibility(View.VISIBLE);
        // Disable the thumbnail view button while capturing.
        mThumbnailView.setEnabled(false);
        // Progress comes in multiples of the view angle. For example, progressX 2.5 with a 60°
        // view angle is 150°, still below 160, while 2.7 gives 162° and stops the capture.
        mMosaicFrameProcessor.setProgressListener(new MosaicFrameProcessor.ProgressListener() {
            @Override
            public void onProgress(boolean isFinished, float panningRateX, float panningRateY,
                    float progressX, float progressY) {
                // Stop when finished or when the maximum panning angle
                // has been reached.
                float accumulatedHorizontalAngle = progressX * mHorizontalViewAngle;
                float accumulatedVerticalAngle = progressY * mVerticalViewAngle;

                if (isFinished || Math.abs(accumulatedHorizontalAngle) >= MAX_PANNING_ANGLE
                        || Math.abs(accumulatedVerticalAngle) >= MAX_PANNING_ANGLE) {
                    // A natural end or the angle limit passes aborted = false, so the low-res
                    // stitch starts.
                    stopCapture(false);
                } else {
                    float panningRateXInDegree = panningRateX * mHorizontalViewAngle;
                    float panningRateYInDegree = panningRateY * mVerticalViewAngle;
                    updateProgress(panningRateXInDegree, panningRateYInDegree,
                            accumulatedHorizontalAngle, accumulatedVerticalAngle);
                }
            }

        });
        if (mExitPanoramaButton != null) {
            mExitPanoramaButton.setEnabled(false);
        }
        keepScreenOn();
    }

    /**
     * Ends a sweep: it restores viewfinder state and hides the progress UI, detaches the progress
     * and frame listeners, and stops the preview. When not aborted and no stitch is running, it
     * starts the low-res stitch thread.
     */
    private void stopCapture(boolean aborted) {
        mCaptureState = CAPTURE_STATE_VIEWFINDER;
        mNeutralCenterArrows.setVisibility(View.GONE);
        mActionPrompt.setVisibility(View.GONE);
        mPanningOrientation = PANNING_DISORIENTED;
        // Re-enable the thumbnail view button.
        mThumbnailView.setEnabled(true);
        if (mPanoProgressContainer != null) {
            mPanoProgressContainer.setIsCapturing(false);
            mPanoProgressContainer.setVisibility(View.GONE);
        }
        if (mPanoProgressUi != null) {
            mPanoProgressUi.hide();
        }
        mMetrics.onStopPanoramaCapture(mPanningMajorAngle);
        // Removing the listener stops further progress callbacks, which could otherwise call
        // stopCapture again.
        mMosaicFrameProcessor.setProgressListener(null);

        stopPreview();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null); // Prevent stray
                                                               // preview frames
                                                               // from using up
                                                               // buffers.
        }

        // Only a sweep stopped by the user or by the angle limit is stitched, and never while
        // another stitch thread is running.
        if (!aborted && !mThreadRunning) {
            runBackgroundThread(new Thread() {
                @Override
                public void run() {
                    MosaicJpeg mjpeg = generateFinalMosaic(false);
                    // Both failure kinds, an invalid result and a null from a cancel, post the
                    // same error message with the low-res failure flag set.
                    if ((null != mjpeg) && mjpeg.isValid == true) {
                        // The low-res mosaic has been generated; Post it to the
                        // UI for user inspection.

                        Bitmap bitmap = BitmapFactory.decodeByteArray(mjpeg.data, 0, mjpeg.data.length);
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_LOW_RES_FINAL_MOSAIC_READY, bitmap));

                    } else if ((null != mjpeg) && mjpeg.isValid == false) {
                        // The mosaic image is not usable; Post a message to the
                        // UI so the user can re-shoot the mosaic image.
                        mLowResImageFailure = true;
                        mHandler.sendEmptyMessage(MSG_GENERATE_FINAL_MOSAIC_ERROR);
                    } else {
                        // The mosaic creation was cancelled; report an error
                        // and let the user retry.
                        mLowResImageFailure = true;
                        mHandler.sendEmptyMessage(MSG_GENERATE_FINAL_MOSAIC_ERROR);
                    }
                }
            });
        }

        if (mExitPanoramaButton != null) {
            mExitPanoramaButton.setEnabled(true);
        }
        keepScreenOnUnlessFinishing();
    }

    /**
     * Records the major and minor angles for the progress UI. Until the orientation is known, it
     * waits for the larger angle to pass the threshold, then fixes orientation and direction and
     * shows the progress bar.
     */
    private void updateProgress(float panningRateXInDegree, float panningRateYInDegree,
            float progressHorizontalAngle, float progressVerticalAngle) {
        if (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL) {
            mPanningMajorAngle = progressHorizontalAngle;
            mPanningMinorAngle = progressVerticalAngle;
            updateCaptureProgressUi(panningRateXInDegree, panningRateYInDegree);
        } else if (mPanningOrientation == PANNING_ORIENTATION_VERTICAL) {
            mPanningMajorAngle = progressVerticalAngle;
            mPanningMinorAngle = progressHorizontalAngle;
            updateCaptureProgressUi(panningRateXInDegree, panningRateYInDegree);
        } else {
            // The panning orientation is not determined yet.

            // Find the major angle.
            float angleInMajorDirection = (Math.abs(progressHorizontalAngle) > Math
                    .abs(progressVerticalAngle)) ? progressHorizontalAngle : progressVerticalAngle;

            // Until this passes, only the arrows and prompt are visible and no progress UI is
            // drawn.
            if (Math.abs(angleInMajorDirection) > PANNING_DIRECTION_DETERMINATION_THRESHOLD) {
                // We have not determined the panning orientation, but the panning movement is large enough.
                mNeutralCenterArrows.setVisibility(View.GONE);
                mActionPrompt.setVisibility(View.GONE);
                if (angleInMajorDirection == progressHorizontalAngle) {
                    mPanningOrientation = PANNING_ORIENTATION_HORIZONTAL;
                    mPanningMajorAngle = progressHorizontalAngle;
                    mPanningMinorAngle = progressVerticalAngle;
                } else {
                    mPanningOrientation = PANNING_ORIENTATION_VERTICAL;
                    mPanningMajorAngle = progressVerticalAngle;
                    mPanningMinorAngle = progressHorizontalAngle;
                }

                // mPanningOrientation must already be set here, because the direction tables read
                // it.
                mPanningDirection = getPanningDirection(mPanningMajorAngle);
                initializeCaptureProgressUi();

                updateCaptureProgressUi(panningRateXInDegree, panningRateYInDegree);
            }
        }
    }

    /**
     * Tries the four direction tables in turn. Every horizontal or vertical orientation combined
     * with a device rotation of 0, 90, 180 or 270 matches exactly one table, so null comes back
     * only for other rotations or an undetermined orientation.
     */
    private PanningDirection getPanningDirection(float progress) {
        int aplicationRotation = getResources().getConfiguration().orientation;

        return isPanningRight(aplicationRotation, progress) ? PanningDirection.RIGHT
                : isPanningLeft(aplicationRotation, progress) ? PanningDirection.LEFT
                        : isPanningUp(aplicationRotation, progress) ? PanningDirection.UP
                                : isPanningDown(aplicationRotation, progress) ? PanningDirection.DOWN : null;
    }

    /**
     * One table applies for a camera display orientation of 90 and another for any other value.
     * Each row pairs panning orientation, device rotation and the sign of the major angle, with
     * zero counted as negative. Example: display 90, horizontal, rotation 270, +15° is right.
     */
    private boolean isPanningRight(int aplicationRotation, float progress) {
        if (mCameraDisplayOrientation == 90) {
            if ((mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 270 && progress > 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 0 && progress <= 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 90 && progress <= 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 180 && progress > 0)) {
                return true;
            }
        } else {
            if ((mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 180 && progress <= 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 270 && progress <= 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 0 && progress > 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 90 && progress > 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rows as isPanningRight with the sign tests swapped, so for a matching orientation and
     * rotation exactly one of the two is true.
     */
    private boolean isPanningLeft(int aplicationRotation, float progress) {
        if (mCameraDisplayOrientation == 90) {
            if ((mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 270 && progress <= 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 0 && progress > 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 90 && progress > 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 180 && progress <= 0)) {
                return true;
            }
        } else {
            if ((mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 180 && progress > 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 270 && progress > 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 0 && progress <= 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 90 && progress <= 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Covers the orientation and rotation pairs that the right and left tables do not, with the
     * sign deciding up against down.
     */
    private boolean isPanningUp(int aplicationRotation, float progress) {
        if (mCameraDisplayOrientation == 90) {
            if ((mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 270 && progress <= 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 0 && progress <= 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 90 && progress > 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 180 && progress > 0)) {
                return true;
            }
        } else {
            if ((mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 180 && progress <= 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 270 && progress > 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 0 && progress > 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 90 && progress <= 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rows as isPanningUp with the sign tests swapped, so for those pairs exactly one of the
     * two is true.
     */
    private boolean isPanningDown(int aplicationRotation, float progress) {
        if (mCameraDisplayOrientation == 90) {
            if ((mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 270 && progress > 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 0 && progress > 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 90 && progress <= 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 180 && progress <= 0)) {
                return true;
            }
        } else {
            if ((mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 180 && progress > 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 270 && progress <= 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_HORIZONTAL && mOrientation == 0 && progress <= 0)
                    || (mPanningOrientation == PANNING_ORIENTATION_VERTICAL && mOrientation == 90 && progress > 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks up and wires the capture and review views and puts the fragment in viewfinder state.
     * It runs from onCreateView before the base class's own view setup.
     */
    private void setViews(Resources appRes) {
        mCaptureState = CAPTURE_STATE_VIEWFINDER;
        mNeutralCenterArrows = findViewById(R.id.pano_arrows);
        mActionPrompt = findViewById(R.id.pano_action_description);
        mSavingIndication = findViewById(R.id.pano_review_saving_indication);
        mSavingProgressBar = (PanoSaveProgressBar) findViewById(R.id.pano_saving_progress_bar);
        mSavingProgressBar.setMaxProgress(100);
        mSavingProgressBar.setBackgroundColor(appRes.getColor(R.color.pano_progress_empty));
        mSavingProgressBar.setDoneColor(appRes.getColor(R.color.pano_progress_indication));
        mSavingProgressBar.setBarWidth((int) appRes.getDimension(R.dimen.pano_rendering_progress_width));
        mSavingProgressBar.setPercentFormat(appRes.getString(R.string.pano_percentage_format));
        mReviewLayout = findViewById(R.id.pano_review_layout);
        mCaptureLayout = findViewById(R.id.pano_capture_layout);
        mCaptureControlPanel = (RelativeLayout) findViewById(R.id.pano_control_capture);
        mReviewControlPanel = (RelativeLayout) findViewById(R.id.pano_control_review);
        mReview = (ImageView) findViewById(R.id.pano_reviewarea);
        mExitPanoramaButton = findViewById(R.id.exit_panorama);
        mExitPanoramaButton.setVisibility(View.VISIBLE);
        mExitPanoramaButton.setOnClickListener(this);

        mShutterButton = findViewById(R.id.shutter_button);
        mShutterButton.setBackgroundResource(R.drawable.btn_pan_start_capture);
        mShutterButton.setContentDescription(appRes.getString(R.string.accessibility_panorama_start));
        mShutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShutterButtonClicked();
            }
        });
        mShutterButton.requestFocus();

        mCancelButton = findViewById(R.id.pano_review_cancel_button);
        mCancelButton.setOnClickListener(this);

        Configuration config = appRes.getConfiguration();
        // In portrait the review area is turned 90°; otherwise only the rotate dialog controller
        // is reset to 0.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Rotatable rotateLayouts[] = { (Rotatable) findViewById(R.id.pano_rotate_reviewarea), };
            for (Rotatable layout : rotateLayouts) {
                if (layout != null) {
                    layout.setOrientation(90, false);
                }
            }
        } else {
            getCameraActivity().getRotateDialogController().setOrientation(0, false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.thumbnail) {
            onThumbnailClicked();
        } else if (id == R.id.pano_review_cancel_button) {
            onCancelButtonClicked(v);
        } else if (id == R.id.exit_panorama) {
            switchToOtherMode(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMyView = inflater.inflate(R.layout.panorama, container, false);
        Resources appRes = getResources();
        setViews(appRes);

        Log.v(TAG, "Panorama view inflation beginning");

        super.onCreateView(inflater, container, savedInstanceState);
        // The thumbnail view is looked up here only if the base class has not already set it.
        if (mThumbnailView == null) {
            mThumbnailView = (RotateImageView) findViewById(R.id.thumbnail);
            // No filter for thumbnail.
            mThumbnailView.enableFilter(false);
            mThumbnailView.setVisibility(View.VISIBLE);
            mThumbnailView.setOnFocusChangeListener(mThumbnailFocusedTransparencyListener);
        }

        ImageView iv = (ImageView) findViewById(R.id.thumbnail);
        iv.setOnClickListener(this);

        return mMyView;
    }

    /**
     * The shutter toggles between starting and stopping a sweep. It is ignored while paused, while
     * a stitch thread runs, or before the renderer has supplied a surface.
     */
    private void onShutterButtonClicked() {
        if (mPaused || mThreadRunning || (mSurfaceTexture == null)) {
            return;
        }

        switch (mCaptureState) {
        case CAPTURE_STATE_VIEWFINDER: {
            checkStorage();

            // Require more than 5 MB of free storage.
            if (mStorageSpace <= 5242880L) {
                showLowStorageAlert();
                break;
            }
            // Clear out Deferred actions from Rewind
            mPeekRewindImagesDatabaseHelper.deleteAllRows();
            mCaptureLayout.announceForAccessibility(getResources().getString(
                    R.string.accessibility_panorama_capture_start));
            startCapture();
            break;
        }
        case CAPTURE_STATE_MOSAIC: {
            mCaptureLayout.announceForAccessibility(getResources().getString(
                    R.string.accessibility_panorama_rendering_start));
            // Stopping by hand is not an abort, so the low-res stitch starts.
            stopCapture(false);
            break;
        }
        }
    }

    /**
	 * Show progress when save final mosaic high res
	 */
    public void reportProgress() {
        // Starts a polling thread that runs while mThreadRunning is set. About every 50 ms it asks
        // the processor for progress and posts the value to the save bar on the UI thread. Each
        // poll also passes mCancelComputation, which is how a cancel reaches the running stitch.
        mSavingProgressBar.reset();
        Thread progressThread = new Thread() {
            @Override
            public void run() {
                while (mThreadRunning) {
                    final int progress = mMosaicFrameProcessor.reportProgress(true, mCancelComputation);
                    try {
                        synchronized (mWaitObject) {
                            mWaitObject.wait(50);
                        }
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        // After restoring the interrupt flag, an interrupt ends the polling thread
                        // with an unchecked exception.
                        throw new RuntimeException("Panorama reportProgress failed", ex);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSavingProgressBar.setProgress(progress);
                        }
                    });
                }
            }
        };

        progressThread.start();
    }

    /**
	 *  Save the high resolution.
	 */
    public void saveHighResMosaic() {
        // Runs after the low-res mosaic is on screen. Its thread stitches at full resolution under
        // the wake lock and posts one message: reset when paused or cancelled, error when the
        // result is invalid, and otherwise it saves the JPEG and asks for a thumbnail refresh.
        runBackgroundThread(new Thread() {
            @Override
            public void run() {
                // try to acquire a wake lock.
                mPartialWakeLock.acquire();
                MosaicJpeg mjpeg;
                try {
                    mMetrics.onStartPanoramaGeneration();
                    mjpeg = generateFinalMosaic(true);
                    mMetrics.onStopPanoramaGeneration();
                } finally {
                    mPartialWakeLock.release();
                }
                // A pause during stitching discards the result instead of saving it.
                if (mPaused) {
                    mHandler.sendEmptyMessage(MSG_RESET_TO_PREVIEW);
                } else if (null == mjpeg) {
                    mHandler.sendEmptyMessage(MSG_RESET_TO_PREVIEW);
                } else if (mjpeg.isValid == false) {
                    mHandler.sendEmptyMessage(MSG_GENERATE_FINAL_MOSAIC_ERROR);
                } else {
                    // High resolution
                    mImageNamer
                            .prepareUri(mContentResolver, mTimeTaken, mjpeg.width, mjpeg.height, 0, PIXEL_FORMAT_JPEG);
                    // Orientation 0 is passed because generateFinalMosaic has already rotated the
                    // high-res pixels.
                    savePanorama(mjpeg.data, mjpeg.width, mjpeg.height, 0);
                    mReviewLayout.announceForAccessibility(getResources().getString(
                            R.string.accessibility_panorama_rendering_success));
                    mHandler.sendEmptyMessage(MSG_RESET_TO_PREVIEW_WITH_THUMBNAIL);
                }
            }
        });

        // The progress thread sees mThreadRunning already true, because runBackgroundThread sets
        // it before starting the stitch thread.
        reportProgress();
    }

    /**
     * The flag is raised before start, so no check made in between sees an idle state.
     */
    private void runBackgroundThread(Thread thread) {
        mThreadRunning = true;
        thread.start();
    }

    /**
     * Only the UI handler calls this, so mThreadRunning stays true until the result message has
     * been handled.
     */
    private void onBackgroundThreadFinished() {
        mThreadRunning = false;
    }

    private void cancelHighResComputation() {
        mCancelComputation = true;
        synchronized (mWaitObject) {
            mWaitObject.notify();
        }
    }

    /**
	 * Handle the click event of cancel button.
	 * 
	 * @param cancelButton
	 *            the button which is clicked.
	 */
    @OnClickAttr
    public void onCancelButtonClicked(View cancelButton) {
        // Runs on the click thread and blocks it for up to 20 × 100 ms while the native stitch
        // returns. The reset message is posted whether or not it returned, and its handler clears
        // mThreadRunning.
        if (!mPaused && mSurfaceTexture != null) {
            mMetrics.onPanoramaCancel();
            cancelHighResComputation();
            // Wait for the native mosaic creation to return.
            int ntry = 0;
            while (!mFinalNativeMosaicReturned && ntry < WAIT_FOR_CANCEL_FINISH_ATTEMPTS) {
                try {
                    Thread.sleep(WAIT_FOR_CANCEL_FINISH_DELAY);
                    ntry++;
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
            mReviewLayout.announceForAccessibility(getResources().getString(
                    R.string.accessibility_panorama_rendering_canceled));
            mHandler.sendEmptyMessage(MSG_RESET_TO_PREVIEW);

        }
    }

    /**
	 * Handle the click event of thumbnail.
	 */
    @OnClickAttr
    public void onThumbnailClicked() {
        if (!mPaused && !mThreadRunning && mSurfaceTexture != null && mThumbnail != null) {
            handleThumbnailClicked();
        }
    }

    /**
     * Puts every view back in viewfinder layout, resets the frame processor and forgets the
     * panning orientation. It does not touch the camera; resetToPreview restarts that.
     */
    private void reset() {
        mCaptureState = CAPTURE_STATE_VIEWFINDER;
        // A pending mode-change animation replaces the static start icon once, and then the flag
        // is cleared.
        if (mPlayAnimationOnStart) {
            ((ShutterButtonInterface) mShutterButton).animateModeChange(mTransitionFromMode, 2);
            mPlayAnimationOnStart = false;
        } else {
            mShutterButton.setBackgroundResource(R.drawable.btn_pan_start_capture);
        }
        mShutterButton.setContentDescription(getResources().getString(R.string.accessibility_panorama_start));
        mCaptureControlPanel.setVisibility(View.VISIBLE);
        mCaptureLayout.setVisibility(View.VISIBLE);
        mReviewControlPanel.setVisibility(View.GONE);
        mReviewLayout.setVisibility(View.GONE);
        mExitPanoramaButton.setVisibility(View.VISIBLE);
        mSavingProgressBar.setVisibility(View.VISIBLE);
        mSavingIndication.setVisibility(View.VISIBLE);
        mActionPrompt.setVisibility(View.GONE);
        mNeutralCenterArrows.setVisibility(View.VISIBLE);
        mMosaicFrameProcessor.reset();
        mPanningOrientation = PANNING_DISORIENTED;
    }

    /**
     * The camera preview is restarted only when the fragment is not paused; a paused fragment only
     * gets its views reset.
     */
    private void resetToPreview() {
        reset();
        if (!mPaused) {
            startCameraPreview();
        }
    }

    /**
     * A null bitmap still switches to the review layout, leaving whatever image the review view
     * held; the error path clears it right after.
     */
    private void showFinalMosaic(Bitmap bitmap) {
        if (null != bitmap) {
            Bitmap rotatedBitmap = bitmap;
            if (mFragmentCapabilitiesProvider.shouldRotatePanoramaMosiac()) {
                // Rotated by the orientation at sweep start plus the provider's compensation, and
                // only when the capabilities provider asks for it.
                rotatedBitmap = Util.rotateAndMirror(
                        bitmap,
                        mPanoramaOrientation + mFragmentCapabilitiesProvider.getLowResPanoramaOrientationCompensation(),
                        false);
            }
            mReview.setImageBitmap(rotatedBitmap);
        }
        mCaptureLayout.setVisibility(View.GONE);
        mCaptureControlPanel.setVisibility(View.GONE);
        mReviewLayout.setVisibility(View.VISIBLE);
        mReviewControlPanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected BroadcastReceiver getMediaActionBroadcastReceiver() {
        BroadcastReceiver mediaActionBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, "Received intent action=" + action);
                // Mount, unmount and checking events only recheck storage; a finished media scan
                // also refreshes the thumbnail.
                if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                        || action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                    checkStorage();
                } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                    // SD card available
                    checkStorage();
                    refreshThumbnail();
                }
            }
        };
        return mediaActionBroadcastReceiver;
    }

    @Override
    protected boolean shouldEnableMissionControl() {
        return false;
    }

    /**
     * Queues the JPEG with the image saver and returns the namer's URI, or null when data is null.
     * Location is attached only when the camera's picture-format parameter is jpeg. EXIF is
     * written once the saver reports the image saved, at the path built from the same title.
     */
    private Uri savePanorama(byte[] data, int width, int height, int orientation) {
        Uri pictureUri = null;
        if (data != null) {
            mMetrics.onPanoramaSuccess();
            String pictureFormat = getCameraParameters().get("picture-format");
            Location loc = null;
            if (pictureFormat != null && PIXEL_FORMAT_JPEG.equalsIgnoreCase(pictureFormat)) {
                if (mLocationDataManager != null) {
                    loc = mLocationDataManager.getCurrentLocation();
                }
            }

            mImageNamer.generateUri(Util.ImageNameSuffix.PANORAMA);
            pictureUri = mImageNamer.getUri();
            final String title = mImageNamer.getTitle();
            final String filepath = Storage.generateFilepath(title);
            final int finalOrientation = orientation;
            OnImageSavedListener imageSavedListener = new OnImageSavedListener() {
                @Override
                public void onImageSaved(Image image, Uri uri, String title) {
                    writeExifData(filepath, finalOrientation);
                    if (mMissionControlInterface != null) {
                        mMissionControlInterface.onPictureTaken(image, uri, title);
                    }
                }

                @Override
                public void onBurstSaveStart() {
                }
                @Override
                public void onBurstSaveComplete()
                {
                }
            };
            // The JPEG is rebuilt in EXIF form and tagged with the panorama capture mode and the
            // camera's facing before it is queued.
            AmazonJPEG amazonJPEG = AmazonJPEG.build(data).toExifFormat();
            amazonJPEG.appendAmazonMetadata(AmazonImageCaptureData.Photo.CaptureMode.PANORAMA,
                    mCameraDevice.getFacingEnum());
            mImageSaver.addImage(amazonJPEG.toByteArray(), pictureUri, title, loc, width, height, orientation,
                    imageSavedListener);
        }
        return pictureUri;
    }

    /**
     * Opens the saved file and sets GPS position when a location is known, the capture time from
     * mTimeTaken and the orientation, then saves. An IOException is only logged.
     */
    private void writeExifData(String path, int orientation) {
        Location loc = null;
        if (mLocationDataManager != null) {
            loc = mLocationDataManager.getCurrentLocation();
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            if (loc != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, decimalDegreesToDMS(loc.getLatitude()));
                // Negative latitude gives S and negative longitude gives W; the magnitudes come
                // from decimalDegreesToDMS.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, loc.getLatitude() < 0.0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, decimalDegreesToDMS(loc.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, loc.getLongitude() < 0.0 ? "W" : "E");
            }
            exif.setAttribute(ExifInterface.TAG_DATETIME, mDateTimeStampFormat.format((mTimeTaken)));

            // Update the EXIF orientation flag before saving
            String exifOrientation = getExifOrientation(orientation);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);

            exif.saveAttributes();
        } catch (IOException ex) {
            Log.e(TAG, "Cannot set EXIF for " + path, ex);
        }
    }

    /**
     * Maps 0, 90, 180 and 270 degrees to EXIF orientation codes and throws AssertionError for any
     * other value. The only caller in this class reaches it with 0, through savePanorama.
     */
    private static String getExifOrientation(int orientation) {
        switch (orientation) {
        case 0: {
            return String.valueOf(ExifInterface.ORIENTATION_NORMAL);
        }
        case 90: {
            return String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
        }
        case 180: {
            return String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
        }
        case 270: {
            return String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
        }
        default: {
            throw new AssertionError("invalid: " + orientation);
        }
        }
    }

    /**
     * Splits decimal degrees into whole degrees, whole minutes and thousandths of a second. For
     * example, 37.5 gives 37/1,30/1,0/1000, and 37.2541 gives 37 degrees, 15 minutes and about
     * 14760 thousandths of a second.
     */
    private String decimalDegreesToDMS(double d) {
        double remainder = d % 1.0;
        int degrees = (int) d;
        d = remainder * 60.0;
        remainder = d % 1.0;
        int minutes = (int) d;
        int seconds = (int) (remainder * 60.0 * 1000.0);

        return String.format(Locale.US, EXIF_GPS_FORMAT, degrees, minutes, seconds, 1000);
    }

    /**
     * Frees processor memory only when the fragment is paused, no stitch is running and the
     * processor is initialized. Every handler path calls it, so a stitch that outlives onPause is
     * cleaned up when its message arrives.
     */
    private void clearMosaicFrameProcessorIfNeeded() {
        if (mPaused && !mThreadRunning && mMosaicFrameProcessorInitialized) {
            mMosaicFrameProcessor.clear();
            mMosaicFrameProcessorInitialized = false;
        }
    }

    /**
     * Skipped while paused or stitching, so a running stitch keeps its processor state;
     * WaitProcessorTask or a later resume initializes it.
     */
    private void initMosaicFrameProcessorIfNeeded() {
        if (!mPaused && !mThreadRunning) {
            mMosaicFrameProcessor.initialize(mPreviewWidth, mPreviewHeight, getPreviewBufSize());
            mMosaicFrameProcessorInitialized = true;
        }
    }

    /**
	 * {@inheritDoc}
	 */
    @Override
    public void onPause() {
        // Wait for background to finish before pausing
        int ntry = 0;
        // Waits up to 40 × 100 ms for a stitch thread before pausing. It then stops any sweep
        // without stitching, releases the renderer, camera, textures and image namer, cancels the
        // wait task, and frees the processor if it is idle.
        final int SLEEP_TIME = 100;
        final int MAX_WAIT_TIME = 4 * 1000;

        while (mThreadRunning && ntry < MAX_WAIT_TIME / SLEEP_TIME) {
            try {
                Thread.sleep(SLEEP_TIME);
                ntry++;
            } catch (final InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }

        // Set only after the wait, so a thread that finishes in time still sees the fragment
        // resumed and saves its result.
        mPaused = true;

        super.onPause();

        unregisterMediaActionReceiver();
        if (mCaptureState == CAPTURE_STATE_MOSAIC) {
            stopCapture(true);
            reset();
        }
        if (mMosaicPreviewRenderer != null) {
            mMosaicPreviewRenderer.release();
            mMosaicPreviewRenderer = null;
        }
        mPanningOrientation = PANNING_DISORIENTED;
        if (mCameraQuadRenderable != null) {
            mCameraRenderingSurface.removeRenderable(mCameraQuadRenderable);
        }
        closeCamera();
        mSurfaceTexture = null;

        clearMosaicFrameProcessorIfNeeded();
        // cancel(true) interrupts the task's wait; its loop then sees isCancelled and exits.
        if (mWaitProcessorTask != null) {
            mWaitProcessorTask.cancel(true);
            mWaitProcessorTask = null;
        }

        resetScreenOn();

        if (mPreviewTexture != null) {
            mPreviewTexture.release();
            mPreviewTexture = null;
        }

        if (mImageNamer != null) {
            mImageNamer.finish();
            mImageNamer = null;
        }

        System.gc();
    }

    /**
	 *Generate the final mosaic image.
	 * 
	 * @param highRes
	 *            true if hight resolution, false if low resolution.
	 */
    public MosaicJpeg generateFinalMosaic(boolean highRes) {
        int ntry = 0;
        while (!mInitializationComplete && ntry < WAIT_FOR_CREATE_FINISH_ATTEMPTS) {
            try {
                Thread.sleep(WAIT_FOR_CREATE_FINISH_DELAY);
                ntry++;
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }

        if (null == mMosaicFrameProcessor) {
            mMosaicFrameProcessor = MosaicFrameProcessor.getInstance();
        }

        mFinalNativeMosaicReturned = false;

        int mosaicReturnCode = mMosaicFrameProcessor.createMosaic(highRes);
        mFinalNativeMosaicReturned = true;
        // -2: the mosaic creation was cancelled.
        if (mosaicReturnCode == -2) {
            return null;
        }

        // -1: the mosaic creation failed.
        if (mosaicReturnCode == -1) {
            // Converting mosaic to bitmap failed. Notify the caller to
            // re-shoot the mosaic.
            return (new MosaicJpeg());
        }

        byte[] finalMosaicNV21 = mMosaicFrameProcessor.getFinalMosaicNV21();

        if (finalMosaicNV21 == null) {
            Log.e(TAG, "getFinalMosaicNV21() returned null.");
            return (new MosaicJpeg());
        }

        if (finalMosaicNV21.length < 8) {
            Log.e(TAG, "getFinalMosaicNV21() returned a badly formatted image.");
            return (new MosaicJpeg());
        }

        // The last 8 bytes hold the big-endian width and height.
        int imLength = finalMosaicNV21.length - 8;

        // For example, trailing bytes 00 00 07 80 give W = 1920. Masking with 0xFF keeps the three
        // lower bytes unsigned.
        int W = ((finalMosaicNV21[imLength + 0] << 24) + ((finalMosaicNV21[imLength + 1] & 0xFF) << 16)
                + ((finalMosaicNV21[imLength + 2] & 0xFF) << 8) + (finalMosaicNV21[imLength + 3] & 0xFF));
        int H = ((finalMosaicNV21[imLength + 4] << 24) + ((finalMosaicNV21[imLength + 5] & 0xFF) << 16)
                + ((finalMosaicNV21[imLength + 6] & 0xFF) << 8) + (finalMosaicNV21[imLength + 7] & 0xFF));

        Log.v(TAG, "ImLength = " + imLength + ", W = " + W + ", H = " + H);

        if (W <= 0 || H <= 0) {
            Log.e(TAG, "width|height <= 0!!, len = " + imLength + ", W = " + W + ", H = " + H);
            return (new MosaicJpeg());
        }

        // The whole array, trailer included, is passed, but only the W x H rectangle is
        // compressed, at quality 100.
        YuvImage yuvimage = new YuvImage(finalMosaicNV21, ImageFormat.NV21, W, H, null);
        ByteArrayOutputStream outstr2 = new ByteArrayOutputStream();
        yuvimage.compressToJpeg(new Rect(0, 0, W, H), 100, outstr2);
        try {
            outstr2.flush();
            outstr2.close();
        } catch (Exception e2) {
            Log.e(TAG, "Exception in storing final mosaic", e2);
            return (new MosaicJpeg());
        }

        // Low-res results and unrotated sweeps keep the encoder's size. The rotated branch
        // re-encodes and reads width and height back from the rotated bitmap, which swaps them for
        // 90° or 270°.
        if (!highRes || mPanoramaOrientation == 0) {
            return (new MosaicJpeg(outstr2.toByteArray(), W, H));
        } else {
            // Rotate the high-res mosaic by the panorama orientation
            // before saving.
            byte[] imageData = outstr2.toByteArray();
            Bitmap currentImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            Matrix mat = new Matrix();
            mat.postRotate(mPanoramaOrientation);
            Bitmap rotatedImage = Bitmap.createBitmap(currentImage, 0, 0, W, H, mat, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            rotatedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            try {
                stream.flush();
                stream.close();
            } catch (Exception e1) {
                Log.e(TAG, "Exception in rotating final mosaic", e1);
                return (new MosaicJpeg());
            }
            return (new MosaicJpeg(stream.toByteArray(), rotatedImage.getWidth(), rotatedImage.getHeight()));
        }
    }

    /**
     * Does nothing without a camera or surface. Otherwise it stops any running preview, then
     * starts a new one on the renderer's input texture with focus set and the error callback
     * installed.
     */
    private void startCameraPreview() {
        if (mCameraDevice == null || mSurfaceTexture == null) {
            return;
        }
        if (mCameraState != PREVIEW_STOPPED) {
            stopPreview();
        }
        // The camera's display rotation stays 0; the panning tables and the mosaic rotation
        // account for orientation themselves.
        mCameraDevice.setDisplayOrientation(0);
        // Re-attaches this fragment as frame listener, which stopCapture and closeCamera detach.
        mSurfaceTexture.setOnFrameAvailableListener(this);
        setPreviewTexture(mSurfaceTexture);
        setFocusParameters();
        mCameraDevice.startPreviewAsync();
        mCameraDevice.setErrorCallback(new CameraCallbacks.ErrorCallbackWrapper(this));
        mCameraOverride.onPostStartPreview(mCameraDevice, getCameraParameters());
        mCameraState = PREVIEW_ACTIVE;
    }

    private void stopPreview() {
        // The override hooks and the camera are called only when a preview is running, but
        // PREVIEW_STOPPED is always recorded.
        if (mCameraDevice != null && mCameraState != PREVIEW_STOPPED) {
            mCameraOverride.onPreStopPreview(mCameraDevice);
            Log.v(TAG, "stopPreview");
            mCameraDevice.cancelAutoFocus();
            mCameraDevice.stopPreview();
            mCameraOverride.onPostStopPreview();
        }
        mCameraState = PREVIEW_STOPPED;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // During a sweep, interactions do not renew the screen-on state.
        if (mCaptureState != CAPTURE_STATE_MOSAIC) {
            keepScreenOnUnlessFinishing();
        }
    }

    /**
	 * @return The preview state of the camera. PREVIEW_STOPPED or
	 *         PREVIEW_ACTIVE.
	 */
    public int getCameraState() {
        return mCameraState;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a stitch thread is running.
        if (!mThreadRunning) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean onKeyUp(int keyCode, KeyEvent event) {
        return mKeyHandler != null ? mKeyHandler.handleKeyUp(keyCode, event) : false;
    }

    @Override
    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        return mKeyHandler != null ? mKeyHandler.handleKeyDown(keyCode, event) : false;
    }

    @Override
    protected boolean wantsOnTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    protected void doOnResume() {
        // Clears pause, then sizes and applies the camera parameters. It either waits for the
        // previous mosaic memory to be freed through WaitProcessorTask or initializes the
        // processor at once. Finally it creates a fresh image namer and configures the mosaic
        // preview.
        mPaused = false;
        // Cleared so a stitch thread calling generateFinalMosaic waits while the camera is
        // reconfigured; it is set again below, before the preview is configured.
        mInitializationComplete = false;
        mCaptureState = CAPTURE_STATE_VIEWFINDER;

        android.hardware.Camera.Parameters cameraParameters = getCameraParameters();
        setupCaptureParams(cameraParameters);
        configureCamera(cameraParameters);

        // Processor memory still allocated with no stitch running means the earlier mosaic has not
        // been released yet, so initialization is deferred to the task.
        if (!mThreadRunning && mMosaicFrameProcessor.isMosaicMemoryAllocated()) {
            mWaitProcessorTask = new WaitProcessorTask().execute();
        } else {
            if (!mThreadRunning) {
                mCameraRenderingSurface.setVisibility(View.VISIBLE);
            }
            // Only initialize when we're not currently stitching a mosaic.
            initMosaicFrameProcessorIfNeeded();
        }

        getImageSaver();
        mImageNamer = new ImageNamer();
        keepScreenOnAwhile();
        setOrientationIndicator(mOrientationCompensation, false);
        refreshThumbnail(false);

        // Dismiss any popup that may be showing.
        PopupManager.getInstance(getActivity()).notifyShowPopup(null);

        mInitializationComplete = true;

        configMosaicPreview();
        mMetrics.onCameraReady();
        mCaptureLayout.announceForAccessibility(getResources().getString(R.string.accessibility_panorama_mode));
        mPlayAnimationOnStart = false;
    }

    @Override
    protected void closeCamera() {
        // The camera is reset and dropped only if present; the surface texture is detached and
        // released either way.
        if (mCameraDevice != null) {
            stopPreview();
            mCameraDevice.reset();
            mCameraDevice = null;
            mCameraState = PREVIEW_STOPPED;
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null); // Prevent stray
                                                               // preview frames
                                                               // from using up
                                                               // buffers.
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    @Override
    protected String[] getDefaultFocusModes() {
        String[] focusModes = { android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY };
        return focusModes;
    }

    @Override
    protected void setDisplayOrientation() {
        // Panorama display orientation is always computed for rotation 0.
        mDisplayRotation = mUtilitiesProvider.getDisplayRotation(getActivity());
        // mCameraDisplayOrientation feeds the panning-direction tables and needToFlipMinorAngle,
        // which branch on whether it is 90.
        mCameraDisplayOrientation = mUtilitiesProvider.getDisplayOrientation(0, mCameraId);
    }

    @Override
    protected void updateFocusParameters(android.hardware.Camera.Parameters cameraParameters) {
        if (cameraParameters.getSupportedFocusModes().contains(mTargetFocusMode)) {
            cameraParameters.setFocusMode(mTargetFocusMode);
        }
    }

    /**
     * Panorama keeps face detection off, and setupCaptureParams stops it on the device.
     */
    @Override
    public void startFaceDetection() {
    }

    @Override
    public void stopFaceDetection() {
    }

    /**
     * Shows the progress container and bar once the panning direction is known, and sets the
     * indicator up for that direction and for the screen's edge orientation.
     */
    private void initializeCaptureProgressUi() {
        // Show pan in the correct orientation.
        mPanoProgressContainer = (PanoCaptureRotateLayout) findViewById(R.id.pano_progress_container);
        View progressContainer = findViewById(R.id.pano_progress_container);
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
        // Show progress ui within it
        View progress = findViewById(R.id.pano_capture_progress_ui);
        progress.setVisibility(View.VISIBLE);
        mPanoProgressUi = (PanoCapProgressBar) progress;
        mPanoProgressUi.initializeProgressIndicator(mPanningDirection, isShortEdgeDown());
    }

    /**
     * True when the configuration is landscape and the device rotation is 90 or 270, or when it is
     * any other configuration and the rotation is 0 or 180.
     */
    private boolean isShortEdgeDown() {
        boolean isShortEdgeDown = false; // If the shorter screen edge is exactly
                                         // horizontal.
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mOrientation == 270 || mOrientation == 90) {
                isShortEdgeDown = true;
            }
        } else {
            if (mOrientation == 0 || mOrientation == 180) {
                isShortEdgeDown = true;
            }
        }

        return isShortEdgeDown;
    }

    /**
     * Passes the major angle as a percentage of 160°, the minor angle flipped when needed, and the
     * larger of the two rates in degrees. For example, a major angle of -80° gives 50.
     */
    private void updateCaptureProgressUi(float panningRateXInDegree, float panningRateYInDegree) {
        float panningRateInDegree = Math.max(Math.abs(panningRateXInDegree), Math.abs(panningRateYInDegree));
        float panningMinorAngle = needToFlipMinorAngle() ? (-mPanningMinorAngle) : mPanningMinorAngle;

        if (mPanoProgressUi != null) {
            mPanoProgressUi.updateCaptureProgressUi((Math.abs(mPanningMajorAngle) / (float) MAX_PANNING_ANGLE) * 100,
                    panningMinorAngle, panningRateInDegree);
        }
    }

    /**
     * Flips only when the camera display orientation is 90: always at device rotation 90, at 0 for
     * up or down sweeps, and at 180 for left or right sweeps.
     */
    private boolean needToFlipMinorAngle() {
        boolean needToFlipMinorAngle = false;

        if (mCameraDisplayOrientation == 90) {
            if (mOrientation == 90) {
                needToFlipMinorAngle = true;
            } else if (mOrientation == 0
                    && (mPanningDirection == PanningDirection.UP || mPanningDirection == PanningDirection.DOWN)) {
                needToFlipMinorAngle = true;
            } else if (mOrientation == 180
                    && (mPanningDirection == PanningDirection.LEFT || mPanningDirection == PanningDirection.RIGHT)) {
                needToFlipMinorAngle = true;
            }
        }

        return needToFlipMinorAngle;
    }

    @Override
    protected boolean doesFragmentOverrideCameraId() {
        return true;
    }

    @Override
    protected int getFragmentOverridenCameraId() {
        // Panorama always uses the back camera id from CameraHolder.
        return CameraHolder.instance().getBackCameraId();
    }

    /**
	 * Direction in which the panning is done.
	 */
    public enum PanningDirection {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    /**
	 * Wrapper class to hold mosaic jpeg data and associated information.
	 */
    public class MosaicJpeg {

        /**
		 *Mosaic data.
		 */
        public final byte[] data;
        /**
		 *Mosaic Width.
		 */
        public final int width;
        /**
		 *Mosaic Height.
		 */
        public final int height;
        /**
		 *Is mosaic image valid.
		 */
        public final boolean isValid;

        /**
		 * Constructor that indicates that the mosaic was generated properly.
		 * 
		 * @param data
		 *            {@link byte}[]
		 * @param width
		 *            int
		 * @param height
		 *            int
		 */
        public MosaicJpeg(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
            // isValid alone tells callers the outcome; for a cancel, generateFinalMosaic returns
            // null rather than an instance.
            isValid = true;
        }

        /**
		 * Constructor that indicates that there was a problem generating the
		 * mosaic, so we should restart.
		 */
        public MosaicJpeg() {
            this.data = null;
            this.width = 0;
            this.height = 0;
            isValid = false;
        }
    }

    /**
     * Waits on the processor's monitor while its mosaic memory is still allocated, re-checking
     * each time it is notified. onPostExecute then runs on the UI thread, shows the rendering
     * surface, initializes the processor, and configures and restarts the preview.
     */
    private class WaitProcessorTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            synchronized (mMosaicFrameProcessor) {
                while (!isCancelled() && mMosaicFrameProcessor.isMosaicMemoryAllocated()) {
                    try {
                        // Exceptions, including the interrupt from cancel(true), are swallowed;
                        // the loop condition decides whether to keep waiting.
                        mMosaicFrameProcessor.wait();
                    } catch (Exception ex) {
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            mWaitProcessorTask = null;
            mCameraRenderingSurface.setVisibility(View.VISIBLE);
            initMosaicFrameProcessorIfNeeded();
            configMosaicPreview();
            resetToPreview();
        }
    }
}
