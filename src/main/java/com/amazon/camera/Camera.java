/*
 * Runs the still-photo capture screen as a fragment on top of FragmentBase: it starts preview,
 * reacts to shutter, key and touch events, takes single, rewind, HDR and burst pictures, and saves
 * them or returns them to a calling app. On resume a background task starts preview; when it
 * finishes it sets the state to IDLE and schedules first-time or second-time setup through
 * MainHandler. A shutter press moves the state to SNAPSHOT_IN_PROGRESS. capture() then builds the
 * picture callback on the UI thread, and TakePictureWhenFocusedThread waits on the focus gates
 * before calling takePicture. Click-or-burst results come back through ClickOrBurstCaptureModel,
 * where press, hold and release decide the capture type and a capture may continue into a burst.
 * onPause sets mPaused under mPausedLock, which the background steps check under the same lock
 * before they touch the camera.
 */
package com.amazon.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.callback.MultiframeHdrJpegPictureCallback;
import com.amazon.camera.callback.OnImageSavedListener;
import com.amazon.camera.callback.SingleJpegIntentPictureCallback;
import com.amazon.camera.callback.SingleJpegPictureCallback;
import com.amazon.camera.callback.SnapshotMetadataInfo;
import com.amazon.camera.capture.AmazonJpegPictureCallback;
import com.amazon.camera.capture.CachingFrameConsumer;
import com.amazon.camera.capture.ClickOrBurstCaptureModel;
import com.amazon.camera.capture.Image;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.capture.ImageSavedListener;
import com.amazon.camera.capture.ImageType;
import com.amazon.camera.capture.MemoryCacheFrameConsumer;
import com.amazon.camera.capture.RewindFrameConsumer;
import com.amazon.camera.capture.RewindOrBurstCaptureModel;
import com.amazon.camera.common.R;
import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.metrics.CaptureMetricTracker;
import com.amazon.camera.metrics.ImageCaptureMetricRecorder;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.CameraModel;
import com.amazon.camera.model.CameraStateManager;
import com.amazon.camera.model.CameraStateManager.CameraState;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.PhotoModel;
import com.amazon.camera.model.settings.SettingsModelImpl;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.storage.StorageConstants;
import com.amazon.camera.ui.AbstractBurstAdornment;
import com.amazon.camera.ui.AnimatedShutterView;
import com.amazon.camera.ui.FlashIndicatorControlView;
import com.amazon.camera.ui.ModeToggleInterface;
import com.amazon.camera.ui.PopupManager;
import com.amazon.camera.ui.ResizablePreview;
import com.amazon.camera.ui.ReviewImageLayoutInterface;
import com.amazon.camera.ui.Rotatable;
import com.amazon.camera.ui.RotateImageView;
import com.amazon.camera.ui.SettingsControl;
import com.amazon.camera.ui.ThumbnailAnimiView;
import com.amazon.camera.ui.TwoStateImageView;
import com.amazon.camera.ui.ViewDisplayShutterAnimationCompleteListener;
import com.amazon.camera.utils.ArgumentValidationUtils;
import com.amazon.camera.utils.Exif;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;
import com.ixtator.identifies.ServiceRegistry;
import com.ixtator.identifies.data.LocationDataManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Receives preference changes from the settings model through onSharedPreferenceChanged, and
 * clicks on the review, mode-toggle and camera-switch buttons through onClick. Callers read the
 * camera state machine with isCameraInState and change it with setCameraState, which also enables
 * or disables the on-screen controls to match.
 */
public class Camera extends FragmentBase<PhotoModel>
                    implements CameraPreference.OnPreferenceChangedListener,
                               View.OnClickListener {

    private static final String TAG = "camera";

    /**
     * Milliseconds the platform has to deliver a picture callback before NO_CAMERA_CALLBACK throws.
     */
    private static final int CALLBACK_DELAY  = 15000;
    /**
     * Request code for the crop activity that doAttach starts; onActivityResult matches it to
     * forward the crop result, finish, and delete the temporary crop file.
     */
    private static final int REQUEST_CROP    = 1000;
    /**
     * Passed as BitmapFactory inSampleSize in showReviewImageView, so the intent review bitmap is
     * decoded at half width and half height. A 4000x3000 JPEG decodes to 2000x1500.
     */
    private static final int REVIEW_IMAGE_DOWN_SCALE_VALUE = 2;

    /**
     * Model for the click-or-burst capture in progress. capture() sets it to null first, then
     * assigns a new model only for non-intent, non-HDR captures. Callers synchronize on the
     * instance when they read or change whether the capture is a click or a burst.
     */
    private ClickOrBurstCaptureModel mClickOrBurstCaptureModel;

    /**
     * Held in fields so every takePicture reuses the same instances. The raw and postview
     * callbacks remove the NO_CAMERA_CALLBACK timeout, and the shutter callback drives the shutter
     * animation.
     */
    private final AutoFocusMoveCallback mAutoFocusMoveCallback =
            new AutoFocusMoveCallback();
    private final android.hardware.Camera.ShutterCallback mShutterCallback =
            new ShutterCallbackImpl();
    private final PostViewPictureCallback mPostViewPictureCallback =
            new PostViewPictureCallback();
    private final RawPictureCallback mRawPictureCallback =
            new RawPictureCallback();

    /**
     * Name of the private app file that holds the JPEG handed to the cropper. doAttach deletes and
     * rewrites it, and onActivityResult deletes it afterwards.
     */
    private static final String sTempCropFilename = "crop-temp";

    protected ReviewImageLayoutInterface mReviewImageControl;

    /**
     * Set by setCameraParameters(int) when new parameters need a preview restart while preview is
     * active. setCameraParametersWhenIdle acts on it and clears it.
     */
    private boolean mRestartPreview = false;
    /** True while the shutter button is held down. */
    private volatile boolean mShutterPressed;

    /**
     * Armed by a long press so that the next autofocus result turns into an AE/AF lock.
     * onAutoFocus and onAEMeteringSet copy it into mShouldLockExposureOnPreviewRelease.
     */
    private volatile boolean mShouldLockFocusWhenAcquired;
    /**
     * When true, releasing the preview (handlePreviewReleased) locks exposure and turns the flash
     * off. The next press down (handlePreviewOnDown) clears it.
     */
    private volatile boolean mShouldLockExposureOnPreviewRelease;

    /**
     * Bit set of PhotoModel update flags not yet applied. setCameraParametersWhenIdle ORs new bits
     * in and resets it to zero once they are applied, or when no device is open.
     */
    private int mUpdateSet;

    /**
     * Read from the EXTRA_QUICK_CAPTURE extra. In intent mode, a true value makes the JPEG
     * callback attach the result at once instead of showing the retake/done review.
     */
    private boolean mQuickCapture;
    /**
     * Acquired by first-time or second-time setup and released in onStop.
     */
    private ContentProviderClient mMediaProviderClient;
    private Toast mNotSelectableToast;
    private CameraMetadataHandlerInterface mCameraMetadataHandler;
    private FirstRunDelegate mFirstRunDelegate;

    /** True if a capture was requested while a snapshot was still in progress. */
    private boolean mSnapshotOnIdle = false;

    /**
     * The capture time and location are stored with the intent-mode JPEG, so doAttach can name and
     * store the image after the user confirms.
     */
    private long mIntentModeCaptureTime;
    private Location mIntentModeLocation;
    protected boolean mIsImageCaptureIntent = false;
    /**
     * Stays false until the FIRST_TIME_INIT message runs initializeFirstTime; later resumes call
     * initializeSecondTime instead. Touch focus and the capture keys are ignored while it is
     * false.
     */
    private boolean mFirstTimeInitialized;
    /**
     * Cached result of shouldEnableImageReview. setImageReviewFlag refreshes it after camera open,
     * after a preference change and after a camera switch.
     */
    private boolean mIsImageReviewEnabled;
    /**
     * Ensures that only the first preview buffer after each resume logs the first-frame launch
     * traces; onPause resets it.
     */
    private boolean mFirstFrameReceived = false;

    /**
     * Flash flag read from the first cached image of the last click capture; it stays null until
     * one completes. It is passed to the thumbnail timing metrics.
     */
    private Boolean mLastCaptureExifFlashON = null;

    /**
     * The thread that is waiting to call takePicture. A new capture, closeCamera or a thermal
     * error cancels it.
     */
    private TakePictureWhenFocusedThread mTakePictureThread;

    /**
     * Intent-mode state. parseIntentExtras fills mSaveUri, mReturnUriAsResult and mCropValue, and
     * mJpegImageData holds the captured JPEG until doAttach writes or returns it.
     */
    private Uri mSaveUri;
    private boolean mReturnUriAsResult;
    private String mCropValue;
    private byte[] mJpegImageData;

    private View mHdrRecommendation;
    private View mHdrAdorner;
    /**
     * Background tasks that start preview on resume and start a burst. onPause cancels both, and
     * the burst task is created only while mPausedLock is held and mPaused is false.
     */
    private AsyncTask<Void, Void, Void> mStartPreviewTask = null;
    private AsyncTask<Void, Void, Void> mBurstCaptureTask = null;

    /**
     * Runs a capture that was requested while a snapshot was in progress; resumePreview posts it
     * when mSnapshotOnIdle is set. It goes through updateStateToCapture again, so the state check
     * is repeated, and passes false because no hardware button started it.
     */
    private final Runnable mDoSnapRunnable = new Runnable() {
        public void run() {
            if (updateStateToCapture()) {
                startImageCapture(false);
            }
        }
    };

    private View mIntentReviewRetakeButton;
    private View mIntentReviewCancelButton;
    private View mIntentReviewDoneButton;
    private Bitmap mReviewImageBitmap;
    /**
     * Orientation compensation at capture time. The review image is shown as it was framed, even
     * if the device rotates before saving finishes.
     */
    private int mOrientationWhenPictureTaken;

    /**
     * Flash mode in force before the AE/AF lock turned the flash off. handlePreviewOnDown and
     * onPause restore it; it is null when no lock has saved one.
     */
    private String mPreAeAfLockFlashMode;

    private ThumbnailAnimiView mBurstThumbnailAnimatorView;
    private AbstractBurstAdornment mBurstAdorner;
    private ViewDisplayShutterAnimationCompleteListener mHdrShutterAnimationCompleteListener;

    /**
     * Orientation when the burst started. The burst adorner receives it when the burst ends or the
     * fragment pauses.
     */
    private int mOrientationAtBurstCapture = 0;

    /**
     * Media rotation computed in capture(). The burst parameters and the width/height swap in
     * doAttach reuse it.
     */
    private int mJpegRotation;
    private AnimatedShutterView mShutterView;

    /**
     * Preview bitmap of the latest single capture. The capture callback sets it, and the saved
     * listener takes it for the image review and then clears it.
     */
    private Bitmap mSingleCapturePreviewFrame;

    /** Captures the metric event times and records those values. */
    private final CaptureMetricTracker mCaptureMetricTracker;

    /**
     * MainHandler and the metric tracker are created here, before any lifecycle call, because
     * resume, capture and pause all post to mHandler or use the tracker.
     */
    public Camera(FragmentEventListener fragmentEventListener,
            LocationDataManager locationDataManager,
            SecureSession secureSession,
            ICameraModelProvider<PhotoModel> cameraDeviceProvider,
            CameraOverride cameraOverride,
            Context appContext,
            boolean changeIntent,
            Mode transitionFromMode,
            OrientationModel orientationModel) {
        super(fragmentEventListener, locationDataManager, secureSession, cameraDeviceProvider,
              cameraOverride, appContext, changeIntent, transitionFromMode, orientationModel);
        
        mHandler = new MainHandler();
        mCaptureMetricTracker = new CaptureMetricTracker(mMetrics);
    }

    /**
     * Runs once preview has started and is skipped when the fragment is paused or the activity is
     * finishing. It matches the preview to the picture aspect ratio, attaches the metadata
     * callbacks to the device, and reads the image review preference.
     */
    private void initializeAfterCameraOpen() {
        if (!mPaused && !getActivity().isFinishing()) {
            Log.v(TAG, "in initializeAfterCameraOpen");
            setPreviewFrameLayoutAspectRatio();
            initializeCameraMetadataHandler();
            setImageReviewFlag();
        }
    }

    private void keepMediaProviderInstance() {
        // Keep a ContentProviderClient for the media provider while the camera is in use.
        if (mMediaProviderClient == null) {
            mMediaProviderClient = mContentResolver.acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }

    /**
     * Deferred one-time setup, posted as FIRST_TIME_INIT by the preview start task. The flag check
     * makes a repeated message do nothing. The listener is told the camera is ready only after the
     * shutter handler and the image namer exist.
     */
    private void initializeFirstTime() {
        if (mFirstTimeInitialized) {
            return;
        }

        keepMediaProviderInstance();
        checkStorage();

        setShutterButtonHandler();
        if (mCameraOverride.requestsShutterButtonDisabled()) {
            mShutterButton.setEnabled(false);
        }

        mImageNamer = new ImageNamer(mStorageProvider);

        registerMediaActionReceiver();

        mFirstTimeInitialized = true;
        // Looper.myQueue() returns the queue of the thread running this method, so the storage
        // compatibility check runs when that thread next goes idle.
        addIdleHandler();
        initializeHdrSplashScreen();

        mFragmentEventListener.onCameraReady(mCameraId);
    }

    /**
     * Builds the listener that the shutter view calls around an HDR capture. When the shutter
     * animation completes, it shows the processing view, disables home and back, and starts a
     * 10-second timer. The timer hides the view and re-enables the buttons unless PreviewManager
     * or onPause has already called cancelOrHidePostShutterDisplay. It is rebuilt on every
     * initialization and camera switch, so it refers to the current views.
     */
    private void initializeHdrSplashScreen() {
        mHdrShutterAnimationCompleteListener = new ViewDisplayShutterAnimationCompleteListener(
                findViewById(R.id.processing_view)) {
            private static final int DISABLE_BUTTON_TIMEOUT = 10000;
            private AsyncTask<Void, Void, Void> mOverflowTimer = null;

            @Override
            public synchronized void cancelOrHidePostShutterDisplay() {
                if (mOverflowTimer != null) {
                    mOverflowTimer.cancel(true);
                    mOverflowTimer = null;
                }

                super.cancelOrHidePostShutterDisplay();

                if (mHomeButton != null) {
                    mHomeButton.setEnabled(true);
                }
                if (mBackButton != null) {
                    mBackButton.setEnabled(true);
                }
            }

            @Override
            public synchronized void onShutterAnimationComplete() {
                if (!mPaused) {
                    if (mOverflowTimer != null) {
                        // If this task is already set, we probably got this
                        // call twice and need to end this time.
                        mOverflowTimer.cancel(true);
                        mOverflowTimer = null;
                    }

                    super.onShutterAnimationComplete();
                    mMyView.announceForAccessibility(
                            getString(R.string.accessibility_hdr_capture_message));
                    if (mHomeButton != null) {
                        mHomeButton.setEnabled(false);
                    }
                    if (mBackButton != null) {
                        mBackButton.setEnabled(false);
                    }

                    // The timer sleeps on a pool thread and checks isCancelled afterwards, so a
                    // cancel that arrives during the sleep stops the hide from being posted to the
                    // UI thread.
                    mOverflowTimer = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... arg0) {
                            try {
                                Thread.sleep(DISABLE_BUTTON_TIMEOUT);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }
                            if (!isCancelled()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelOrHidePostShutterDisplay();
                                    }
                                });
                            }
                            return null;
                        }
                    };
                    mOverflowTimer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        };
    }

    private void addIdleHandler() {
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                mStorageProvider.ensureOSXCompatible();
                // Returning false removes the idle handler after its first run.
                return false;
            }
        });
    }

    /**
     * Repeats the per-resume parts of setup. onPause finishes the image namer and unregisters the
     * media receiver, so they are created again here, and preferences are reloaded because they
     * may have changed while the fragment was paused.
     */
    private void initializeSecondTime() {
        registerMediaActionReceiver();
        mImageNamer = new ImageNamer(mStorageProvider);
        keepMediaProviderInstance();
        checkStorage();
        hidePostCaptureAlert();

        if (mSettingsModel != null) {
            mSettingsModel.reloadPreferences();
        }

        setShutterButtonHandler();

        initializeHdrSplashScreen();
    }

    /**
     * Face detection may start only when a device is open, the state is IDLE, no AE/AF lock is
     * held, and the override does not disable it.
     */
    @Override
    public boolean canStartFaceDetection() {
        return mCameraDevice != null &&
                isCameraInState(CameraState.IDLE) &&
                !mFocusManager.isFocusOrExposureLocked() &&
                !mCameraOverride.requestsFaceDetectionDisabled();
    }

    /**
     * Swallows all touches while the camera is switching. On a finger down outside the open
     * settings popup, the settings control and the preview, the popup is closed before normal
     * dispatch continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        if (isCameraInState(CameraStateManager.CameraState.SWITCHING_CAMERA)) {
            return true;
        }

        if (m.getAction() == MotionEvent.ACTION_DOWN && mSettingsControl != null) {
            float x = m.getX();
            float y = m.getY();
            View popup = mSettingsControl.getActiveSettingPopup();
            if (popup != null && !Util.pointInView(x, y, popup)
                    && !Util.pointInView(x, y, mSettingsControl)
                    && !Util.pointInView(x, y, mPreviewFrameLayout)) {
                mSettingsControl.dismissSettingPopup();
            }
        }

        return super.dispatchTouchEvent(m);
    }

    @Override
    protected BroadcastReceiver getMediaActionBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // Any of the three storage-state actions re-runs checkStorage. A finished media
                // scan also refreshes the thumbnail, except in intent mode.
                String action = intent.getAction();
                Log.d(TAG, "Received intent action=" + action);

                if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
                        || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                        || action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                    checkStorage();
                } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                    checkStorage();
                    // Don't set the thumbnail bitmap in intent mode.
                    if (!mIsImageCaptureIntent) {
                        refreshThumbnail();
                    }
                }
            }
        };
    }

    /**
     * Updates the shutter button and the HDR adorners for the current state.
     */
    private void updateOnScreenIndicators() {
        mShutterButton.setContentDescription(
                getResources().getString(R.string.accessibility_shutter_button));

        setDefaultShutterCaptureAnimationDrawable();
        mShutterButton.setVisibility(View.VISIBLE);
        mShutterButton.requestFocus();
        // The mode-change animation takes priority over the intent-mode and default shutter
        // images. The HDR state then decides whether the HDR adorner or the recommendation and
        // first-run hints show.
        if (mPlayAnimationOnStart) {
            mShutterButton.animateModeChange(mTransitionFromMode, Mode.CAMERA);
        } else if (mIsImageCaptureIntent) {
            mShutterButton.setImageResourceForIntentMode(Mode.CAMERA);
        } else {
            setDefaultShutterButtonImageResource();
        }

        if (!mIsImageCaptureIntent && isPhotoHdrModeEnabled()) {
            setHdrAdornerVisibility(View.VISIBLE);
            mFirstRunDelegate.setFirstRunHdrAdornerVisibility(View.VISIBLE);
            if (mHdrRecommendation != null) {
                mHdrRecommendation.setVisibility(View.GONE);
            }

            mFirstRunDelegate.setFirstRunHdrRecommendedVisiblity(View.GONE);
        } else {
            setHdrAdornerVisibility(View.GONE);
            mFirstRunDelegate.setFirstRunHdrAdornerVisibility(View.GONE);
        }
    }

    protected void setDefaultShutterButtonImageResource() {
        mShutterButton.setImageResource(R.drawable.btn_shutter);
    }

    protected void setDefaultShutterCaptureAnimationDrawable() {
        mShutterButton.setCaptureAnimationDrawableId(R.anim.anim_shutter_photo_capture);
    }

    protected void setHdrAdornerVisibility(int visibility) {
        mHdrAdorner.setVisibility(visibility);
    }

    /**
     * Uses the partial shutter only when no queued snapshot is pending, review is on and the
     * device asks for the review animation; HDR then also allows the processing animation. Every
     * other case plays the full shutter animation.
     */
    protected void animateShutter() {
        boolean showImageReviewAnimation =
                !mSnapshotOnIdle &&
                mIsImageReviewEnabled &&
                mFragmentCapabilitiesProvider.showImageReviewAnimation();
        if (showImageReviewAnimation) {
            boolean isImageProcessingAnimationAllowed = isPhotoHdrModeEnabled();
            mShutterView.animatePartialShutter(0, 50, isImageProcessingAnimationAllowed);
        } else {
            mShutterView.animateShutter();
        }
    }

    /**
     * Builds the JPEG callback for single and rewind captures. Each frame goes into a cache owned
     * by the consumer, a rewind cache or a memory cache. The listener reports metrics, marks the
     * intended rewind frame, and passes the preview bitmap to the click animation. When every
     * frame has arrived it posts handleClickCaptureComplete, which may continue into a burst.
     * Rewind callbacks are delivered on mHandler; single ones get a null handler.
     */
    private android.hardware.Camera.PictureCallback buildCachingPictureCallback(final SnapshotMetadataInfo snapshotInfo,
            final boolean isRewind, final int snapsPerShutter, final ClickOrBurstCaptureModel captureModel) {
        CachingFrameConsumer<Image> consumer;
        if (isRewind) {
            consumer = new RewindFrameConsumer(snapshotInfo);
        } else {
            consumer = new MemoryCacheFrameConsumer(snapshotInfo);
        }

        Handler handler = isRewind ? mHandler : null;
        AmazonJpegPictureCallback.ImageCaptureListener<CachingFrameConsumer<Image>> listener = 
                new AmazonJpegPictureCallback.ImageCaptureListener<CachingFrameConsumer<Image>>() {
    		@Override
    		public boolean requestsBitmapPreview(int frameNumber) {
    			return mFragmentCapabilitiesProvider.requiresBitmapPreview() || 
    					mIsImageReviewEnabled;
    		}
    		
    		@Override
            public void onFrameCaptured(final int frameNumber, final Bitmap framePreview,
                    final CachingFrameConsumer<Image> frameConsumer) {
                // Cancel the callback timeout.
                mHandler.removeMessages(NO_CAMERA_CALLBACK);
                // Selects the frame that counts as the user's picture in the onPictureTaken
                // metric: frame 2 for rewind and frame 1 for a single capture. In a rewind
                // capture, only frame 2 reports true.
                int targetFrameComparison;
                if (isRewind) {
                	targetFrameComparison = 2;
                } else {
                	targetFrameComparison = 1;
                }
                mMetrics.onPictureTaken(mCameraId,
                        snapshotInfo.isFaceDetectedInImage(),
                        snapshotInfo.getFocusType(),
                        frameNumber == targetFrameComparison,
                        snapshotInfo.getJpegOrientation());
                getCameraActivity().onPictureTaken();
                // In a rewind click, frame 2 is taken out of the cache and stored as the rewind
                // target. When no click is confirmed it stays in the cache that
                // handleClickCaptureComplete receives.
                if (isRewind) {
                    boolean isRewindSave =
                            captureModel.isCapturingClick() && frameNumber == 2;
                    if (isRewindSave) {
                        captureModel.setRewindTargetFrame(frameConsumer.removeIntendedFrameFromCache());
                    }
                    mMetrics.recordRewindSaveType(isRewindSave);
                }

                handleClickFrameCaptured(framePreview);
            }

            @Override
            public void onPictureCallback() {
                mCaptureMetricTracker.updatePictureCallbackMetric();
            }

            @Override
            public void onCaptureComplete(final CachingFrameConsumer<Image> frameConsumer) {
                mHandler.removeMessages(NO_CAMERA_CALLBACK);
                // The completion is posted to mHandler, so handleClickCaptureComplete runs on the
                // handler's thread and not on the camera callback thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleClickCaptureComplete(
                                frameConsumer.getImageCache(),
                                snapshotInfo.getLocation(),
                                isRewind, captureModel);
                    }
                });
            }

            @Override
            public int getFullResBitmapSize() {
                return DEFAULT_BITMAP_SIZE_LIMIT;
            }
        };

        return new AmazonJpegPictureCallback<CachingFrameConsumer<Image>>(
                listener, handler, consumer, snapsPerShutter);
    }

    /**
     * Stores the preview for image review at once, then decides on the handler thread which
     * animation to play. A confirmed click plays it now unless review will show the image. An
     * undecided capture stores the frame, so switchCaptureTypeToClick can play it later. A burst
     * does neither.
     */
    private void handleClickFrameCaptured(final Bitmap framePreview) {
        mSingleCapturePreviewFrame = framePreview;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mClickOrBurstCaptureModel != null) {
                    synchronized (mClickOrBurstCaptureModel) {
                        if (mClickOrBurstCaptureModel.isCapturingClick()) {
                            if (!mIsImageReviewEnabled) {
                                // Show capture animation
                                playCaptureAnimation(framePreview, getOrientationCompensation(), true);
                            }
                        } else if (!mClickOrBurstCaptureModel.isCapturingBurst()) {
                            mClickOrBurstCaptureModel.setClickCaptureAnimationFrame(framePreview);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs after the click or rewind frames are cached. It records EXIF metrics from the first
     * cached image, restarts preview and returns to IDLE. When storage allows a positive burst
     * length, it then starts a burst, unless the capture has already become a click or the shutter
     * has been released. The burst runs on a pool task that is created only while mPausedLock
     * shows the fragment active.
     */
    protected void handleClickCaptureComplete(
            final Queue<Image> imageCache, final Location loc, final boolean isRewind,
            final ClickOrBurstCaptureModel captureModel) {
        // Does nothing when paused or when no image was cached.
        if (!mPaused && imageCache != null && imageCache.size() >= 1) {
            mLastCaptureExifFlashON = imageCache.peek().getIsFlashImage();

            mMetrics.recordExifMetrics(mLastCaptureExifFlashON,
                    mCameraDevice.getCameraId(),
                    imageCache.peek().getIso(),
                    imageCache.peek().getExposureTime());

            if (isStorageLow()) {
                showLowStorageAlert();
            }

            if (captureModel != null) {
                final int imageCacheSize = imageCache.size();
                // The model takes the cached frames as its pre-burst frames. Their count,
                // imageCacheSize, offsets the burst frame numbers shown by the adorners.
                captureModel.setPreBurstCache(imageCache);
                if (!mPaused) {
                    // Image captured and paused not set so capture has not been aborted
                    if (!mFocusManager.isFocusOrExposureLocked()) {
                        mFocusManager.setTouchAutoFocus(false);
                    }

                    resumePreview();
                    setCameraState(CameraStateManager.CameraState.IDLE);
                    startFaceDetection(true);
                    mCameraOverride.onCaptureStopped();
                    checkStorage();

                    int numBurstCount;
                    // The burst length follows from free space in bytes. At or below 300 MiB
                    // (BURST_CAPTURE_LOW_STORAGE_THRESHOLD), it is (free − 50 MiB) / 3 MiB. For
                    // example, 200 MiB free gives (200 − 50) / 3 = 50 frames, and 300 MiB gives
                    // 83. Below 50 MiB the result is zero or negative, so no burst starts. Above
                    // 300 MiB the cap is 100 frames minus those already taken: 97 after a rewind
                    // capture, 99 after a single click.
                    if (mStorageProvider.getAvailableSpace() <=
                            StorageConstants.BURST_CAPTURE_LOW_STORAGE_THRESHOLD) {
                        // Limit the burst to what fits in the remaining storage.
                        numBurstCount = (int) (
                                (mStorageProvider.getAvailableSpace() -
                                        StorageConstants.LOW_STORAGE_WARNING) / 
                                StorageConstants.BURST_CAPTURE_PICTURE_SIZE);
                    }   else {
                        numBurstCount = CameraModel.BURST_CAPTURE_MAX - (isRewind ? 3 : 1);
                    }

                    if (numBurstCount > 0) {
                        synchronized (captureModel) {
                            // Holding the model lock stops the shutter listener from deciding
                            // click or burst halfway through this check. A confirmed click ends
                            // here. Otherwise updateStateToCapture must succeed again, because the
                            // state was set back to IDLE above.
                            if (captureModel.isCapturingClick() || !updateStateToCapture()) {
                                return;
                            }
                            if (captureModel.isCapturingBurst() && !mShutterPressed) {
                                // The shutter has already been released, so the burst is done.
                                stopBurstCapture();
                                return;
                            }

                            if (isRewindAvailable()) {
                                mCameraDevice.clearBurstCaptureParameters();
                            }
                            captureModel.setIsCollectingBurstFrames(true);
                            setCameraState(CameraStateManager.CameraState.SNAPSHOT_IN_PROGRESS);
                        }

                        // Save the orientation at the start of the burst.
                        mOrientationAtBurstCapture = mOrientationModel.getOrientation();

                        Log.i(TAG, "Set up burst capture parameters. The mJpegRotation is " + mJpegRotation);
                        // The burst parameters reuse the rotation computed in capture(), so the
                        // burst frames match the frames already taken.
                        mCameraDevice.setBurstCaptureParameters(mJpegRotation, loc, calculateBurstFrameIntervalOverride());

                        AmazonJpegPictureCallback.ImageCaptureListener<ClickOrBurstCaptureModel> burstListener = 
                                new AmazonJpegPictureCallback.ImageCaptureListener<ClickOrBurstCaptureModel>() {
    						@Override
    						public boolean requestsBitmapPreview(int frameNumber) {
    							return mFragmentCapabilitiesProvider.requestsBurstFramePreview(frameNumber);
    						}

                            @Override
                            public void onPictureCallback() {
                                mCaptureMetricTracker.updatePictureCallbackMetric();
                            }

                            @Override
                            public void onFrameCaptured(int frameNumber,
                                    Bitmap framePreview, ClickOrBurstCaptureModel frameConsumer) {
                                // Frames are shown only while the model reports a burst; frames
                                // that arrive while the type is still undecided are not animated.
                                if (captureModel.isCapturingBurst()) {
                                    handleBurstFrameCaptured(imageCacheSize, frameNumber, framePreview);
                                }
                            }

                            @Override
                            public void onCaptureComplete(ClickOrBurstCaptureModel frameConsumer) {
                                // stopBurstCapture also plays the click sound unless the capture
                                // turned into a single click.
                                stopBurstCapture(frameConsumer);
                            }

                            @Override
                            public int getFullResBitmapSize() {
                                return DEFAULT_BITMAP_SIZE_LIMIT;
                            }
                        };

                        // The burst callback writes into the capture model itself and delivers on
                        // mHandler; numBurstCount caps how many frames it takes.
                        final android.hardware.Camera.PictureCallback burstCallback = 
                                new AmazonJpegPictureCallback<ClickOrBurstCaptureModel>(
                                        burstListener, mHandler, captureModel, numBurstCount);

                        // Checked under mPausedLock, the same lock onPause holds while it cancels
                        // mBurstCaptureTask. Either the task exists before the pause and gets
                        // cancelled, or the pause comes first and the task is never created.
                        synchronized(FragmentBase.mPausedLock) {
                            if (!mPaused && mCameraDevice != null) {
                                mBurstCaptureTask = new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        mCameraDevice.takePicture( null, null, null, burstCallback);
                                        return null;
                                    }
                                };
                                mBurstCaptureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows one burst frame. It rotates the frame and mirrors it for the front camera, plays the
     * capture animation once per burst, and gives the adorner and thumbnail animator a running
     * number of imageCacheSize + frameNumber. With 3 cached rewind frames, burst frame 2 is shown
     * as picture 5.
     */
    private void handleBurstFrameCaptured(int imageCacheSize, int frameNumber,
            Bitmap framePreview) {
        Bitmap animationFrame = null;
        if (framePreview != null) {
            animationFrame = rotateBitmapAndMirrorIfFfc(
                        framePreview, getOrientationCompensation(), true);
        }

        if (!mClickOrBurstCaptureModel.isIfPlayedFirstCaputureAnimationInBurstMode() && animationFrame != null) {
            mClickOrBurstCaptureModel.setIfPlayedFirstCaputureAnimationInBurstMode();
            playCaptureAnimation(animationFrame, framePreview, false);
        }
        if (mBurstAdorner != null) {
            mBurstAdorner.onBurstImageAvailable(animationFrame, imageCacheSize + frameNumber);
        }
        if (mBurstThumbnailAnimatorView != null && animationFrame != null) {
            mBurstThumbnailAnimatorView.onBurstImageAvailable(animationFrame, imageCacheSize + frameNumber);
            mThumbnailView.setBitmap(framePreview, false);
        }
        mShutterView.animateBurstFrame();
    }

    /**
     * Builds the HDR callback. The keep-originals preference, with a resource default, decides
     * whether the unmerged frames are kept, and the hdr_original_image_callback integer is passed
     * through unchanged. Low storage during an HDR capture stops any burst and shows the alert.
     */
    protected android.hardware.Camera.PictureCallback buildMultiframeHdrJpegPictureCallback(
            SnapshotMetadataInfo snapshotInfo, int burstSnapNum) {
        int originalImageCbNumber =
                getActivity().getResources().getInteger(R.integer.hdr_original_image_callback);

        boolean keepOriginal = mPreferences.getBoolean(
                "pref_camera_keep_originals_key",
                    getResources().getBoolean(R.bool.keep_originals_default));

        MultiframeHdrJpegPictureCallback callback = new MultiframeHdrJpegPictureCallback(
                snapshotInfo,
                mStorageProvider,
                mCameraDevice,
                mMetrics,
                mFocusManager,
                mCameraStateManager,
                mOrientationModel,
                mPhotoSaver,
                tlog,
                new PreviewManager(),
                new SimpleImageSavedListener(),
                new ThumbnailCallbackAnimationListener(),
                getCameraActivity(),
                new SimpleImagePreviewListener(),
                new SingleJpegPictureCallback.LowStorageListener() {
            @Override
            public void onLowStorageDuringCapture() {
                stopBurstCapture();
                showLowStorageAlert();
            }
        },
        burstSnapNum,
        0,
        originalImageCbNumber,
        mIsImageReviewEnabled,
        keepOriginal);
        return new CameraCallbacks.PictureCallbackWrapper(callback);
    }

    /**
     * Builds the intent-mode callback. Its manager stores the JPEG, location and time for
     * doAttach, then either attaches at once (quick capture) or shows the retake/done review.
     */
    protected android.hardware.Camera.PictureCallback buildIntentSingleJpegPictureCallback(SnapshotMetadataInfo snapshotInfo) {
        SingleJpegIntentPictureCallback callback;
        callback = new SingleJpegIntentPictureCallback(snapshotInfo,
                mStorageProvider,
                mCameraDevice,
                mMetrics,
                mFocusManager,
                mCameraStateManager,
                mOrientationModel,
                mPhotoSaver,
                tlog,
                new PreviewManager(),
                new SimpleImageSavedListener(),
                new ThumbnailCallbackAnimationListener(),
                getCameraActivity(),
                new SingleJpegIntentPictureCallback.IntentManager() {
            @Override
            public void handleIntentCapture(byte[] jpegData, Location location) {
                mJpegImageData = jpegData;
                mIntentModeLocation = location;
                mIntentModeCaptureTime = mClock.getTime();
                if (mQuickCapture) {
                    doAttach();
                } else {
                    showPostCaptureAlert();
                }
            }
        });
        return new CameraCallbacks.PictureCallbackWrapper(callback);
    }

    /**
     * Changes the UI to match the current camera state.
     *
     * @param s the new camera state
     */
    @Override
    public synchronized void setCameraState(final CameraState s) {
        super.setCameraState(s);
        if (!mPaused) {
            // The UI changes are posted to the UI thread because setCameraState is also called
            // from background threads, such as the preview start task and the take-picture thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // PREVIEW_STOPPED and SWITCHING_CAMERA fall through into SNAPSHOT_IN_PROGRESS,
                    // so they disable the shutter and also turn off the other controls and zoom.
                    // IDLE re-enables the shutter, and restores the controls and zoom only when
                    // image review is off.
                    switch (s) {
                    case PREVIEW_STOPPED:
                    case SWITCHING_CAMERA:
                        if (mShutterButton != null) {
                            mShutterButton.setEnabled(false);
                        }
                    case SNAPSHOT_IN_PROGRESS:
                        toggleCameraControlAndZoom(false, false);
                        break;
                    case IDLE:
                        if (mShutterButton != null) {
                            mShutterButton.setEnabled(true);
                        }

                        if (!mIsImageReviewEnabled) {
                            toggleCameraControlAndZoom(true, true);
                        }
                        break;
                    default:
                        // Other states don't change the UI controls.
                        break;
                    }
                }
            });
        }
    }

    public boolean isCameraInIdleState() {
        return isCameraInState(CameraState.IDLE);
    }

    /**
     * @return true if the camera is idle, or if focus is idle and the camera is not being switched.
     */
    public boolean isCameraIdle() {
        return isCameraInIdleState() || (mFocusManager != null &&
                          mFocusManager.isFocusIdle() &&
                          !isCameraInState(CameraState.SWITCHING_CAMERA));
    }

    /**
     * Initiates the capture and save of a frame.
     *
     * The picture is taken on a background thread once any pending focus has completed.
     */
    public boolean capture() {
        // Wait for the previous capture to finish.
        if (mClickOrBurstCaptureModel != null){
            // Blocks the caller until the previous model has finished its saves, before a new
            // model replaces it.
            mClickOrBurstCaptureModel.waitUntilFinished();
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMediaCaptureActivityMetric.flagMediaCaptureAttempt();

                // Cleared so that an intent-mode attach cannot send data from an earlier capture.
                mJpegImageData = null;

                boolean isRewindAvailable = isRewindAvailable();
                boolean isHdrMode = isPhotoHdrModeEnabled();

                // Focus type for metrics: a held AE/AF lock wins, then continuous autofocus counts
                // as AUTO, and anything else counts as tap-to-focus.
                Metrics.FocusType focusType = Metrics.FocusType.TAP_TO_FOCUS;
                if (mFocusManager.isFocusOrExposureLocked()) {
                    focusType = Metrics.FocusType.AE_AF_LOCK;
                } else if (Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusManager.getFocusMode())) {
                    focusType = Metrics.FocusType.AUTO;
                }

                // The rotation is kept in mJpegRotation for the burst and doAttach, and the
                // orientation compensation is kept for the review image.
                int rotation = mJpegRotation = mOrientationModel.getMediaRotation(mCameraId);
                Location loc = mLocationDataManager.getCurrentLocation();
                Log.i(TAG, "Capture method got called. The mJpegRotation is " + mJpegRotation);

                mOrientationWhenPictureTaken = getOrientationCompensation();
                // Cleared before a path is chosen, so intent and HDR captures do not keep the
                // model of an earlier capture.
                mClickOrBurstCaptureModel = null;

                final Size pictureSize = mCameraDevice.getPictureSize();
                final SnapshotMetadataInfo snapshotInfo = new SnapshotMetadataInfo(loc,
                        pictureSize.width,
                        pictureSize.height,
                        mClock.getTime(),
                        mJpegRotation,
                        mFaceView.faceExists(),
                        focusType);
                toggleZoom(false);

                final android.hardware.Camera.PictureCallback jpegCallback;
                // Three paths: intent mode takes one JPEG for the caller, HDR takes a multi-frame
                // HDR capture, and otherwise a click-or-burst model is built. That model supports
                // rewind when isRewindAvailable returned true.
                if (mIsImageCaptureIntent) {
                    mCameraDevice.setSingleCaptureParameters(rotation, loc);
                    jpegCallback = buildIntentSingleJpegPictureCallback(snapshotInfo);
                } else if (isHdrMode) {
                    mCameraDevice.setHdrCaptureParameters(rotation, loc);
                    jpegCallback = buildMultiframeHdrJpegPictureCallback(snapshotInfo, mCameraDevice.getTotalSnapsPerShutter());
                } else {
                    ImageCaptureMetricRecorder recorder = new ImageCaptureMetricRecorder(mMetrics, mCameraId,
                            mFaceView.faceExists(), focusType, rotation);
                    final AmazonImageCaptureData.Photo.Builder metadataBuilder = AmazonImageCaptureData.Photo.newBuilder().setFacing(
                            mCameraDevice.getFacingEnum());
                    final ClickOrBurstCaptureModel captureModel;
                    if (isRewindAvailable) {
                        mCameraDevice.setRewindCaptureParameters(rotation, loc, calculateBurstFrameIntervalOverride());
                        captureModel = new RewindOrBurstCaptureModel(getActivity(),
                                mUtilitiesProvider, getSecureSession(),
                                recorder, mPhotoSaver, null, metadataBuilder, snapshotInfo);
                    } else {
                        mCameraDevice.setSingleCaptureParameters(rotation, loc);
                        captureModel = new ClickOrBurstCaptureModel(getActivity(),
                                mUtilitiesProvider, getSecureSession(),
                                recorder, mPhotoSaver,
                                null, metadataBuilder, snapshotInfo);
                    }

                    ImageSavedListener imageSavedListener = buildImageSavedListener(captureModel);
                    captureModel.setImageSavedListener(imageSavedListener);
                    // A capture started from mSnapshotOnIdle is marked as a click at once, so no
                    // hold or release decides its type.
                    if (mSnapshotOnIdle) {
                        captureModel.handleClickCapture();
                    }
                    jpegCallback = buildCachingPictureCallback(snapshotInfo, isRewindAvailable,
                            mCameraDevice.getTotalSnapsPerShutter(), captureModel);
                    mClickOrBurstCaptureModel = captureModel;
                }

                // Only one take-picture thread is kept. An older thread still waiting for focus is
                // cancelled, and it exits without calling takePicture.
                if (mTakePictureThread != null) {
                    mTakePictureThread.cancel();
                }

                Log.v(TAG, "Prepare Capture Thread");
                mTakePictureThread = new TakePictureWhenFocusedThread(jpegCallback);
                mTakePictureThread.start();
                // The pending capture has now been started.
                mSnapshotOnIdle = false;
            }
        });

        // Returns true unconditionally; the capture itself happens later on the UI thread and the
        // take-picture thread.
        return true;
    }

    private boolean isRewindImageType(ImageType imageType) {
        return ImageType.REWIND.equals(imageType) || ImageType.REWIND_EXTRA.equals(imageType);
    }

    /**
     * Builds the saved listener for one capture. A single save updates the thumbnail, waits
     * briefly for the preview frame and shows the review. After onBurstSaveStart, saves are
     * collected instead and handed over together in onBurstSaveComplete. Each model gets its own
     * listener, so this state never mixes captures.
     */
    private ImageSavedListener buildImageSavedListener(final ClickOrBurstCaptureModel captureModel) {
        return new ImageSavedListener() {
            private boolean mIsBurstSaving = false;
            private LinkedList<ImageDescriptor> mBurst = new LinkedList<ImageDescriptor>();
            SecureSession secureSession = getSecureSession();

            @Override
            public void onImageSaved(final ImageDescriptor image, final Uri uri, final String title) {
                List<? extends Future<Uri>> futureList = null;
                // For rewind images under review, the review also receives the pending uris of the
                // pre-burst images.
                if (mIsImageReviewEnabled && isRewindImageType(image.getImageType())) {
                    futureList = captureModel.getAllPreBurstImageUris();
                }
               
            	// Use the bitmap preview as the thumbnail if there is one; otherwise refresh it from the saved uri.
                if (!mIsBurstSaving) {
                    if (image.hasBitmapPreview()) {
                        onThumbnailLoaded(image.getUri(), image.getBitmapPreview(), true);
                    }   else {
                        refreshThumbnail(image.getUri());
                    }
                }

                // Wait briefly for the preview frame used by the image review.
                long endWaitingTime = mClock.getTime() + 500L;
                // Polls every 10 ms for at most 500 ms and stops as soon as the capture callback
                // has set the preview frame.
                while (mClock.getTime() < endWaitingTime && mIsImageReviewEnabled && !mIsBurstSaving && (mSingleCapturePreviewFrame == null)) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Only simple and rewind images are reviewed; intent mode and a queued snapshot
                // skip review.
                if(!mIsImageCaptureIntent && !mSnapshotOnIdle && isReviewImageType(image.getImageType())) {
                    if (mIsImageReviewEnabled) {
                        showImageReview(image, futureList);
                    } else {
                        mSingleCapturePreviewFrame = null;
                        toggleCameraControlAndZoom(true, true);
                    }
                }
                if (mIsBurstSaving) {
                    // Cloned, so the title and uri are set on a copy and not on the descriptor
                    // passed in.
                    ImageDescriptor burstImage = (ImageDescriptor) image.clone();
                    burstImage.setTitle(title);
                    burstImage.setUri(uri);
                    mBurst.add(burstImage);
                    secureSession.onNewContent(uri);
                }
                if (!mIsBurstSaving && !mPaused) {
                    if (mMissionControlInterface != null) {
                        mMissionControlInterface.onPictureTaken(image, uri, title, mIsImageReviewEnabled);
                    }
                }
            }

            private boolean isReviewImageType(final ImageType image) {
                return ImageType.SIMPLE.equals(image) || isRewindImageType(image);
            }

            // Takes the preview frame and clears the field at once, so the next capture cannot
            // show it. The review is set on the UI thread with the orientation saved at capture
            // time.
            private void showImageReview(final ImageDescriptor image, final List<? extends Future<Uri>> futureUriList) {
                if (Camera.this.isAdded()) {
                    final Bitmap reviewImageFrame = mSingleCapturePreviewFrame;
                    mSingleCapturePreviewFrame = null;
                    Runnable showReviewAction = new Runnable() {
                        @Override
                        public void run() {
                            mReviewImageControl.setReviewImage(reviewImageFrame, image, mOrientationWhenPictureTaken);
                            mReviewImageControl.addFutureUriList(futureUriList);
                        }
                    };
                    getActivity().runOnUiThread(showReviewAction);
                }
            }

            @Override
            public void onBurstSaveStart() {
                mIsBurstSaving = true;
            }

            // An empty burst does nothing. Otherwise the list goes to the mission-control
            // interface, the count description is written on the first image, the thumbnail shows
            // the last image, and persistence metrics are recorded.
            @Override
            public void onBurstSaveComplete() {
                if (mBurst.isEmpty()) {
                    return;
                }
                if (!mPaused && mMissionControlInterface != null && mIsBurstSaving) {
                    mMissionControlInterface.onBurstTaken(mBurst);
                }
                if (mIsBurstSaving) {
                    mStorageProvider.updateBurstImageCountDescription(mBurst.getFirst().getUri(), mBurst.size());
                }
                refreshThumbnail(mBurst.getLast().getUri());
                mMetrics.onBurstCapturePersistComplete(mBurst.size());

                if (mBurst.size() == 1 && mIsImageReviewEnabled && mClickOrBurstCaptureModel != null && !mIsImageCaptureIntent) {
                    // A burst of a single image is reviewed like a single capture.
                    showImageReview(mBurst.get(0), null);
                } else if (!mIsImageCaptureIntent) {
                    toggleCameraControlAndZoom(true, true);
                    mSingleCapturePreviewFrame = null;
                } else {
                    mSingleCapturePreviewFrame = null;
                }
            }
        };
    }

    /**
     * Inflates the layout and adds the intent review buttons when needed. The first-run delegate
     * is fetched from the service registry only after super.onCreateView has run, and its
     * orientation is set now if it is known.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "Camera view inflation beginning");
        mMyView = inflateLayoutRoot(inflater, container, getFragmentLayoutId());
        if (mIsImageCaptureIntent) {
            // Add the review buttons used by the image capture intent.
            ViewGroup shutterArea =
                    (ViewGroup) findViewById(R.id.control_panel);
            View.inflate(getActivity(), R.layout.review_control, shutterArea);
            setOnClickListeners(this, R.id.btn_done, R.id.btn_retake, R.id.btn_cancel);
        }
        setThumbnailGestureListener();
        initializeModeToggler();
        super.onCreateView(inflater, container, savedInstanceState);
        mFirstRunDelegate =
                ServiceRegistry.getService(CameraServiceRegistryKeys.FIRST_RUN_DELEGATE_FACTORY).getDelegate(
                        mMyView,
                        mPreferences);
        // The first-run views get an orientation only when the orientation is known, that is, not
        // ORIENTATION_UNKNOWN.
        if (super.mOrientationModel.getOrientation() != OrientationEventListener.ORIENTATION_UNKNOWN
                && mFirstRunDelegate != null) {
            mFirstRunDelegate.setOrientation(
                    super.mOrientationModel.getOrientation(),
                    false);
        }
        return mMyView;
    }

    /**
     * Prepares on screen toggler to switch to video mode
     */
    protected void initializeModeToggler() {
        mModeToggler = (ImageView) findViewById(R.id.mode_toggle);
        if (mModeToggler != null) {
            mModeToggler.setContentDescription(getResources().getString(R.string.accessibility_toggle_to_video));
            mModeToggler.setImageResource(R.drawable.btn_photo_mode);
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.camera;
    }

    /**
     * Handles clicking events on screen
     */
    @Override
    public void onClick(View v) {
        // Hides popups for every click, then dispatches by view id. The mode toggle shows an alert
        // instead of switching when video is unavailable.
        int id = v.getId();

        if (mMissionControlInterface != null) {
            mMissionControlInterface.onHidePopUps();
        }

        if (id == R.id.btn_done) {
            onReviewDoneClicked();
        } else if (id == R.id.btn_retake) {
            onReviewRetakeClicked();
        } else if (id == R.id.btn_cancel) {
            onReviewCancelClicked();
        } else if (id == R.id.mode_toggle) {
            if (mFragmentCapabilitiesProvider.isVideoAvailable()) {
                ModeToggleInterface toggleHandler = (ModeToggleInterface) mModeToggler;
                toggleHandler.animateToggleToVideo();
                modeToggle();
            } else {
                Log.w(TAG, "Video recording disabled.");
                mDialogController.showAlertDialog(getResources().
                        getString(R.string.alert_dialog_title),
                        getResources().
                        getString(R.string.video_disabled_alert_message),
                        getResources().
                        getString(R.string.dialog_ok),
                        null, null, null);
            }
        } else if (id == R.id.switch_camera_control_icon) {
            swapCameras();
        }
    }

    /**
     * Reads the intent action once; all later intent-mode checks use mIsImageCaptureIntent. The
     * key handler is installed only when key zoom is not available.
     */
    @Override
    public void onCreate(Bundle icicle) {
        Log.v(TAG, "in onCreate");
        super.onCreate(icicle);
        tlog.l(tlog.getTraceId("CameraAppOnCreate"));
        Log.v(TAG, "in onCreate, mCameraId is " + mCameraId);

        if (!mFragmentCapabilitiesProvider.isKeyZoomAvailable()) {
            mKeyHandler = new CamKeyHandler();
        }

        mIsImageCaptureIntent = isImageCaptureIntent();
    }

    /**
     * Binds the views and the intent controls. In intent mode it hides the mode toggle, home and
     * back, shifts views for a soft key bar, and hides mission control. Otherwise it shows the
     * mode toggle and hides mission control when it should not be enabled.
     */
    @Override
    public void onStart() {
        super.onStart();
        initializeMiscControls();
        Log.v(TAG, "Camera beginning of onStart(), setting up ui references");
        mCameraMetadataHandler = mFragmentCapabilitiesProvider.getMetadataHandler();
        mAccessibilityManager.addFragmentListener(mCameraMetadataHandler);

        mShutterView = (AnimatedShutterView) findViewById(R.id.shutter_view);

        initializeIntentDependentControls();

        mQuickCapture = getIntent().getBooleanExtra(EXTRA_QUICK_CAPTURE, false);

        Util.enterLightsOutMode(getWindow());

        mHdrAdorner = findViewById(R.id.hdr_adorner);
        mHdrRecommendation = findViewById(R.id.hdr_recommendation_adorner);
        mBurstAdorner = (AbstractBurstAdornment) findViewById(R.id.burst_adorner);
        mBurstThumbnailAnimatorView = (ThumbnailAnimiView) findViewById(R.id.thumbnail_animi_view);
        mFlashIndicatorControlView =
                (FlashIndicatorControlView) findViewById(R.id.flash_control);
        mSwitchCameraButton = findViewById(R.id.switch_camera_control_icon);
        mSettingsControl = (SettingsControl) findViewById(R.id.settings_control);
        mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        mSoftKeyBar = findViewById(R.id.system_control_panel);
        setOnClickListenerForHdrAdorner();

        // Show the next disclosure window outside of intent mode.
        if (!mIsImageCaptureIntent) {
            mFirstRunDelegate.displayNextCameraDisclosureWindow();
        }

        if (mIsImageCaptureIntent) {
            setViewsToGone(
                    mModeToggler,
                    mHomeButton,
                    mBackButton);
            if (deviceHasSoftKeybar()) {
                shiftViewsForSoftKeyBar();
            }
            if (mMissionControlLayout != null) {
                mMissionControlLayout.setShouldBeVisible(false);
            }
        } else {
            if (mModeToggler != null) {
                mModeToggler.setVisibility(View.VISIBLE);
                mModeToggler.setOnClickListener(this);
            }
            if (mMissionControlLayout != null) {
                if (!shouldEnableMissionControl()) {
                    mMissionControlLayout.setShouldBeVisible(false);
                }
            }
        }
        // Keep track of the number of times camera has been opened
        int numberCameraLaunches = mPreferences.getInt("pref_number_camera_launches",0);
        SharedPreferences.Editor preferenceEditor = mPreferences.edit();
        // The pre-increment stores the new count, so the first launch writes 1.
        preferenceEditor.putInt("pref_number_camera_launches", ++numberCameraLaunches);
        preferenceEditor.apply();

        Log.v(TAG, "Camera end of onStart(), camera set up successfully");
    }
    
    /**
     * Tapping the HDR adorner while idle or focusing turns HDR off, restores the rewind setting
     * that HDR overrode, resets the HDR recommendation and announces the change.
     */
    protected void setOnClickListenerForHdrAdorner() {
        mHdrAdorner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettingsControl.dismissSettingPopup();
                if (isCameraInState(
                        CameraStateManager.CameraState.IDLE,
                        CameraStateManager.CameraState.FOCUSING)) {
                    mSettingsModel.restorePreviousState(SettingsModelImpl.SettingType.REWIND);
                    mSettingsModel.setHdrEnabled(false);
                    setHdrAdornerVisibility(View.GONE);
                    mCameraMetadataHandler.resetHdrRecommendation();
                    mFirstRunDelegate.disableFirstRunHdrAdorner();
                    mHdrAdorner.announceForAccessibility(
                            getResources().getString(R.string.accessibility_hdr_mode_off));
                }
            }
        });
    }

    private void loadCameraPreferences() {
        CameraSettings ss = new CameraSettings(this, mCameraDevice);

        mPreferenceGroup = ss
                .getPreferenceGroup(R.xml.camera_preferences);
    }

    private void initializeSettingsControl() {
        if (!mPaused) {
            loadCameraPreferences();

            setUpSettingsModel();

            mSettingsControl.initialize(mSettingsModel, mIsImageCaptureIntent);
        }
    }

    /**
     * The settings model skips preview when an override supplies preview, in intent mode, or when
     * the device has no back camera.
     */
    protected void setUpSettingsModel() {
        boolean shouldSkipPreview = mCameraOverride.overridesPreview() || mIsImageCaptureIntent
                || !CameraHolder.instance().deviceHasBackCamera();   
        mSettingsModel = new SettingsModelImpl();
        mSettingsModel.initialize(getActivity(), mPreferenceGroup,
                false, shouldSkipPreview, mIsImageCaptureIntent,
                mFragmentCapabilitiesProvider, mCameraDevice);
        mSettingsModel.setListener(this);
    }

    /**
     * Wires the HDR preference, the recommendation and fps listeners, and the device metadata
     * callback, unless the override provides its own preview. When preview callback metrics are
     * supported, one buffer sized for a single preview frame is registered.
     */
    private void initializeCameraMetadataHandler() {
        if (!mCameraOverride.overridesPreview()) {
            mCameraMetadataHandler.setHdrPreference(mSettingsModel.getHdrPreference());
            mCameraMetadataHandler.setHdrRecommendationAcceptedListener(new CameraHdrRecommendationListener());
            mCameraMetadataHandler.setFpsListener(new CameraMetadataHandlerInterface.FpsListener() {

                @Override
                public void onFpsDataAvailable(float fpsValue) {
                    mCurrentFpsValue = fpsValue;
                    mMetrics.recordFpsData(fpsValue);
                }
            });

            if (mCameraDevice != null && mCameraMetadataHandler.getMetaDataCallback() != null) {
                if (mFragmentCapabilitiesProvider.supportsPreviewCallbackMetrics()) {
                    final byte[] buffer = new byte[getPreviewCallbackBufferSize(mCameraDevice.getParameters())];
                    mCameraDevice.addCallbackBuffer(buffer);
                    mCameraDevice.setPreviewCallbackWithBuffer(new PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] imageBuffer, android.hardware.Camera camera) {
                            if (!mFirstFrameReceived) {
                                mFirstFrameReceived = true;
                                tlog.l(tlog.getTraceId("E2EColdLaunchToFirstFrame"));
                                tlog.l(tlog.getTraceId("E2EWarmLaunchToFirstFrame"));
                            }
                            // With setPreviewCallbackWithBuffer, each buffer must be handed back
                            // after use. Otherwise the camera has no buffer for the next frame and
                            // stops delivering frames.
                            camera.addCallbackBuffer(buffer);
                        }
                    });
                }
                mCameraDevice.setMetaDataCallback(mCameraMetadataHandler.getMetaDataCallback());
            }
            mCameraMetadataHandler.resetHdrRecommendation();
        }
    }

    /**
     * Bytes in one preview frame: width x height x bits per pixel / 8. For example, 1280x720 in a
     * format reporting 12 bits per pixel needs 1280*720*12/8 = 1,382,400 bytes.
     */
    private static int getPreviewCallbackBufferSize(Parameters parameters) {
        Size size = parameters.getPreviewSize();
        int format = parameters.getPreviewFormat();
        int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
        return size.width * size.height * bitsPerPixel / 8;
    }

    /**
     * The saved flash preference is applied only when the device has a flash; onCameraChanged then
     * updates the view for the current device.
     */
    private void initializeFlashControl(SharedPreferences preferences) {
        if (!mPaused) {
            mFlashIndicatorControlView.initialize(0);
            mFlashIndicatorControlView.addListener(new CameraFlashChangeListener());

            // flash will be set to default
            String flashMode = preferences.getString(
                    "pref_camera_flashmode_key",
                    getString(R.string.pref_camera_flashmode_default));
            if (flashMode != null && mCameraDevice.supportsFlash()) {
                mFlashIndicatorControlView.setFlashControl(flashMode);
                mFlashIndicatorControlView.setEnabled(true);
            }

            mFlashIndicatorControlView.onCameraChanged(mCameraDevice);
        }
    }

    /**
     * The switch button is shown only on devices with both cameras, and is left disabled here.
     */
    private void initializeAndDisableCameraSwitchControl() {
        updateCameraFacingAccessibility(mCameraId);
        if (CameraHolder.instance().deviceHasFrontAndRearCameras()) {
            mSwitchCameraButton.setVisibility(View.VISIBLE);
            mSwitchCameraButton.setOnClickListener(this);
            mSwitchCameraButton.setEnabled(false);
        }
    }

    /**
     * These controls are shown and hidden together by toggleCameraControlAndZoom; the list cannot
     * be modified.
     */
    @Override
    protected void setToggleableControls() {
        List<View> toggleable = new ArrayList<View>();
        toggleable.add(mFlashIndicatorControlView);
        toggleable.add(mSettingsControl);
        toggleable.add(mModeToggler);
        toggleable.add(mThumbnailView);
        toggleable.add(mSwitchCameraButton);
        toggleable.add(mHdrAdorner);
        toggleable.add(mHdrRecommendation);
        mToggleableControls = Collections.unmodifiableList(toggleable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onShowMissionControl(boolean animate) {
        if (getActivity() != null) {
            super.onShowMissionControl(animate);
            mCaptureAnimation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.capture_animation_mc_photo);
            if (mResizablePreview != null) {
                resizeToMissionControl(animate);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onHideMissionControl(boolean animate) {
        if (getActivity() != null) {
            super.onHideMissionControl(animate);
            mCaptureAnimation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.capture_animation);
            if (mResizablePreview != null) {
                resizeToStandard(animate);
            }
        }
    }

    /**
     * Fits the preview between the mission-control offsets. The remaining vertical space sets one
     * side of the preview, and mAspectRatio sets the other. For a 1920x1080 display with offsets
     * of 80 and 100 and a ratio of 4/3: 1080-100-80 = 900, round(900*1.333) = 1200, and the side
     * margin is (1920-1200)/2 = 360. An animated resize disables the shutter until the animation
     * completes.
     */
    private void resizeToMissionControl(boolean animate) {
        int bottomMargin = mMissionControlInterface.getPreviewViewfinderBottomOffset();
        int topMargin = mMissionControlInterface.getPreviewViewfinderTopOffset();
        int effectiveDisplayWidth = mDisplaySize.y - bottomMargin - topMargin;
        int effectiveDisplayHeight = (int)(Math.round(effectiveDisplayWidth * mAspectRatio));
        int sideMargin = (mDisplaySize.x - effectiveDisplayHeight) / 2;
        if (animate) {
            mShutterButton.setEnabled(false);
            mResizablePreview.setResizeAnimationCompleteListener(new EnableShutterOnResizeCompleteListener());
            mResizablePreview.animateToMargins(
                    getActivity().getResources().getInteger(R.integer.mc_animation_duration),
                    topMargin, sideMargin, bottomMargin, sideMargin
            );
        } else {
            mResizablePreview.setMargins(topMargin, sideMargin, bottomMargin, sideMargin);
        }
    }

    /**
     * Same fit with no top or bottom offset. For 1920x1080 and a ratio of 4/3, round(1080*1.333) =
     * 1440 and the side margin is (1920-1440)/2 = 240.
     */
    private void resizeToStandard(boolean animate) {
        int sideMargin = (int)(mDisplaySize.x - Math.round(mDisplaySize.y * mAspectRatio)) / 2;
        if (animate) {
            mShutterButton.setEnabled(false);
            mResizablePreview.setResizeAnimationCompleteListener(new EnableShutterOnResizeCompleteListener());
            mResizablePreview.animateToMargins(
                    getActivity().getResources().getInteger(R.integer.mc_animation_duration),
                    0, sideMargin, 0, sideMargin
            );
        } else {
            mResizablePreview.setMargins(0, sideMargin, 0, sideMargin);
        }
    }

    /**
     * Sets the width of the review image box for the active camera.
     */
    private void setReviewImageBoxSize() {
        View reviewImageBox = getActivity().findViewById(R.id.review_image_box);
        if (reviewImageBox != null) {
            ViewGroup.LayoutParams params = reviewImageBox.getLayoutParams();
            int width;
            if (mCameraDevice.isRearFacing()) {
                width = (int) getResources().getDimension(R.dimen.rear_camera_review_image_width_camera);
            } else {
                width = (int) getResources().getDimension(R.dimen.front_camera_review_image_width_camera);
            }

            params.width = width;
            if (deviceHasSoftKeybar() && mIsImageCaptureIntent) {
                changeReviewBoxLocation(mCameraDevice.isRearFacing());
            }

            reviewImageBox.setLayoutParams(params);
        }
    }

    /**
     * After the base class changes the ratio, the margins are recomputed without animation for
     * whichever mission-control layout is showing.
     */
    @Override
    protected void setPreviewFrameLayoutAspectRatio(double aspectRatio) {
        super.setPreviewFrameLayoutAspectRatio(aspectRatio);
        if (mMissionControlInterface != null) {
            // Now that the aspect ratio was adjusted we may need to adjust the margins.
            if (mMissionControlInterface.isMissionControlVisible()) {
                resizeToMissionControl(false);
            } else {
                resizeToStandard(false);
            }
        }
    }

    @Override
    /**
     * Rotates the on screen controls, the review image and the preview to the given orientation.
     */
    protected void setOrientationIndicator(int orientation, boolean animation) {
        if (!mPaused) {
            mFragmentLayout.setOrientation(orientation, animation);

            // Inside the flippable component, the review uses the normalized orientation from
            // getFlippableComponentOrientation.
            if (mReviewInFlippableComponent) {
                int normalizedOrientation = getFlippableComponentOrientation(orientation);
                mFragmentLayout.rotateView((Rotatable) mReviewImageControl, normalizedOrientation, animation);
            } else {
                mFragmentLayout.rotateView((Rotatable) mReviewImageControl, orientation, animation);
            }

            if (mIsImageCaptureIntent) {
                // With a flip compensation layout, only rotate the buttons
                // by the angle between landscape and portrait.
                int correctedOrientation = mFlipCompensationLayout == null ?
                        orientation : orientation % 180;
                mFragmentLayout.rotateView(
                        (Rotatable) mIntentReviewDoneButton,
                        correctedOrientation,
                        animation);
                mFragmentLayout.rotateView(
                        (Rotatable) mIntentReviewRetakeButton,
                        correctedOrientation,
                        animation);
                mFragmentLayout.rotateView(
                        (Rotatable) mIntentReviewCancelButton,
                        correctedOrientation,
                        animation);
            }
            mFragmentLayout.rotateView(mFirstRunDelegate, orientation, animation);
            if (mResizablePreview != null) {
                mResizablePreview.setOrientation(orientation, false);
            }

            // The flip layout takes only 0 or 180. For orientation 270 it gets 180, while the
            // intent buttons get 270 % 180 = 90.
            if (mFlipCompensationLayout != null) {
                mFlipCompensationLayout.setOrientation(orientation >= 180 ? 180 : 0, false);
            }
        }
    }

    /**
     * Releases the client acquired by keepMediaProviderInstance, so the next initialization
     * acquires a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if( mMediaProviderClient != null ) {
            mMediaProviderClient.release();
            mMediaProviderClient = null;
        }
    }

    @OnClickAttr
    public void onThumbnailClicked() {
        if (isCameraIdle() || isCameraInState(CameraState.FOCUSING)) {
            handleThumbnailClicked();
        }
    }

    /**
     * Retake leaves the intent review and restarts preview only when the current state allows
     * capture.
     */
    public void onReviewRetakeClicked() {
        if (!mPaused && doesCurrentCameraStateAllowCapture()) {
            hidePostCaptureAlert();
            resumePreview();
            setCameraState(CameraState.IDLE);
            startFaceDetection();
        }
    }

    public void onReviewDoneClicked() {
        doAttach();
    }

    public void onReviewCancelClicked() {
        doCancel();
    }

    /**
     * Returns the intent-mode result. With returnUriAsResult, the JPEG is stored with capture
     * metadata and its uri returned. Without a crop value, it is written to the caller's save uri
     * or returned as a small rotated bitmap. With a crop value, it goes to a temp file and then to
     * the crop activity, whose result onActivityResult forwards. Each branch that finishes sets a
     * result first.
     */
    private void doAttach() {
        if (!mPaused) {
            byte[] data = mJpegImageData;

            if (data == null) {
                Log.e(TAG, "doAttach: mJpegImageData unexpectedly missing.");
                return;
            }

            if (mReturnUriAsResult) {
                String name = Util.createJpegName(mIntentModeCaptureTime);
                Size size = getCameraParameters().getPictureSize();

                // Swap width and height when the image is rotated by 90 or 270 degrees
                int orientation = Exif.getOrientation(data);
                int width;
                int height;
                // Width and height are swapped when the total rotation is a quarter turn. For a
                // 4000x3000 picture, rotation 90 with EXIF 0 gives 90 % 180 = 90 and is stored as
                // 3000x4000. Rotation 90 with EXIF 90 gives 180 and is stored as 4000x3000.
                if ((mJpegRotation + orientation) % 180 == 0) {
                    width = size.width;
                    height = size.height;
                } else {
                    width = size.height;
                    height = size.width;
                }

                AmazonJPEG outputJpeg = AmazonJPEG.build(data);
                outputJpeg.appendAmazonMetadata(AmazonImageCaptureData.Photo.CaptureMode.NONE, mCameraDevice.getFacingEnum());

                Uri fileUri = mStorageProvider.addImage(
                        name, mIntentModeCaptureTime, mIntentModeLocation,
                        orientation, outputJpeg, width, height, ImageType.SIMPLE);
                setResultEx(Activity.RESULT_OK, new Intent("inline-data")
                        .setData(fileUri));
                getActivity().finish();
            } else {
                if (mCropValue == null) {
                    // First handle the no crop case -- just return the value.
                    // If the caller specifies a "save uri" then write the data
                    // to its stream. Otherwise, pass back a scaled down version
                    // of the bitmap directly in the extras.
                    if (mSaveUri != null) {
                        OutputStream outputStream = null;
                        try {
                            outputStream = mContentResolver
                                    .openOutputStream(mSaveUri);
                            // A null stream cancels the result instead of finishing with OK.
                            if (outputStream != null) {
                                outputStream.write(data);
                                outputStream.close();

                                setResultEx(Activity.RESULT_OK);
                                getActivity().finish();
                            } else {
                                Log.e(TAG, "doAttach(): outputStream is NULL for save uri: " + mSaveUri);
                                setResultEx(Activity.RESULT_CANCELED);
                                getActivity().finish();
                            }
                        } catch (IOException ex) {
                            Log.e(TAG, "doAttach(): failed to write to save uri: " + mSaveUri, ex);
                            setResultEx(Activity.RESULT_CANCELED);
                            getActivity().finish();
                        } finally {
                            Util.closeSilently(outputStream);
                        }
                    } else {
                        int orientation = Exif.getOrientation(data);
                        Bitmap bitmap = Util.makeBitmap(data, 51200);
                        bitmap = Util.rotate(bitmap, orientation);
                        setResultEx(Activity.RESULT_OK, new Intent("inline-data")
                                .putExtra("data", bitmap));
                        getActivity().finish();
                    }
                } else {
                    // Save the image to a temp file and invoke the cropper
                    Uri tempUri = null;
                    FileOutputStream tempStream = null;
                    try {
                        File path = getActivity().getFileStreamPath(sTempCropFilename);
                        // Any earlier temp file is deleted first; MODE_PRIVATE keeps the file in
                        // the app's own files directory.
                        path.delete();
                        tempStream = getActivity().
                                openFileOutput(sTempCropFilename, Context.MODE_PRIVATE);
                        tempStream.write(data);
                        tempStream.close();
                        tempUri = Uri.fromFile(path);
                    } catch (FileNotFoundException ex) {
                        setResultEx(Activity.RESULT_CANCELED);
                        getActivity().finish();
                        return;
                    } catch (IOException ex) {
                        setResultEx(Activity.RESULT_CANCELED);
                        getActivity().finish();
                        return;
                    } finally {
                        Util.closeSilently(tempStream);
                    }

                    Bundle newExtras = new Bundle();
                    // A crop value of "circle" adds circleCrop. A save uri is passed on as
                    // EXTRA_OUTPUT; without one, the cropper is asked to return the data.
                    if (mCropValue.equals("circle")) {
                        newExtras.putString("circleCrop", "true");
                    }
                    if (mSaveUri != null) {
                        newExtras.putParcelable(MediaStore.EXTRA_OUTPUT, mSaveUri);
                    } else {
                        newExtras.putBoolean("return-data", true);
                    }
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");

                    cropIntent.setData(tempUri);
                    cropIntent.putExtras(newExtras);

                    startActivityForResult(cropIntent, REQUEST_CROP);
                }
            }
        }
    }

    private void doCancel() {
        setResultEx(Activity.RESULT_CANCELED, new Intent());
        getActivity().finish();
    }

    /**
     * Sets up the handler for the shutter button widget.
     */
    protected void setShutterButtonHandler() {
        mShutterButton.setOnShutterButtonListener(new CameraShutterListener());
    }

    /**
     * Ends a burst that a model drives. It finishes the model, decodes the last frame at the pixel
     * count of the animation view and plays the capture animation with it, plays the burst-end
     * shutter, and then resets the camera.
     */
    private void stopBurstCapture(ClickOrBurstCaptureModel clickOrBurstCaptureModel) {
        Log.i(TAG, "Stop burst capture model");

        clickOrBurstCaptureModel.finish();

        byte[] latestFrameData = clickOrBurstCaptureModel.getLatestFrameData();
        if (latestFrameData != null && mCaptureAnimationImageView != null) {
            // Decode the last frame at the size of the capture animation view.
            int maxNumPixels = mCaptureAnimationImageView.getWidth() * mCaptureAnimationImageView.getHeight();
            Bitmap framePreview = Util.makeBitmap(latestFrameData, maxNumPixels);
            Bitmap animationFrame = rotateBitmapAndMirrorIfFfc(
                        framePreview, getOrientationCompensation(), true);
            playCaptureAnimation(animationFrame, framePreview, true);
        }

        mShutterView.animateBurstEnd();

        stopBurstCapture();

        // Play a sound signifying completion of the capture
        if (!clickOrBurstCaptureModel.isCapturingClick()) {
            playSound(R.raw.camera_click);
        }
    }

    /**
     * Resets the device after a burst, or when the shutter was already released. It restarts
     * preview with the burst parameters cleared, returns to IDLE, re-attaches face detection,
     * metadata and the focus-moving callback, and ends the burst UI. Focus is reset unless the
     * user holds an AE/AF lock.
     */
    private void stopBurstCapture() {
        Log.i(TAG, "Reset after burst capture");
        mCameraDevice.stopPreview();
        mMetrics.onBurstCaptureEnded(mCameraId);

        if (!mFocusManager.isFocusOrExposureLocked()) {
            mFocusManager.setTouchAutoFocus(false);
            mFocusManager.resetTouchFocus();
            cancelAutoFocus();
        }
        if (mFragmentCapabilitiesProvider.isRewindAvailable()) {
            mCameraDevice.setStartPreviewParameters();
        }
        mCameraDevice.clearBurstCaptureParameters();
        mCameraDevice.startPreviewAsync();
        setCameraState(CameraState.IDLE);
        startFaceDetection(true);
        initializeCameraMetadataHandler();
        setAutoFocusMovingCallback(getCameraParameters().getFocusMode());

        mCameraOverride.onCaptureStopped();
        if (mBurstThumbnailAnimatorView != null) {
            mBurstThumbnailAnimatorView.onBurstEnd();
        }
        mBurstAdorner.onBurstCaptureEnded(mOrientationAtBurstCapture);

        // Re-apply the current orientation to the UI.
        setOrientationIndicator(mOrientationModel.getOrientationCompensation(), false);
    }

    /**
     * The ZSL flag follows the device setting on each capture. capture() runs only when a focus
     * manager exists, though by then the metrics have already started.
     */
    private void startImageCapture(boolean initiatedByHardwareButton) {
        startCaptureMetrics(initiatedByHardwareButton);

        Log.i(TAG, "Start Image Capture");
        if (mFocusManager != null) {
            if (mCameraDevice.isZslOn())
                mFocusManager.setZslEnable(true);
            else
                mFocusManager.setZslEnable(false);
            tlog.l(tlog.getTraceId("ShutterButtonPressed"));
            capture();
        }
    }

    /**
     * Starts the E2E metrics for the shutter events and updates the capture start times.
     *
     * @param initiatedByHardwareButton true if the capture was started by a hardware button
     */
    private void startCaptureMetrics(boolean initiatedByHardwareButton) {
        tlog.l(tlog.getTraceId("E2EShutterLag"), 1, 0, 0, 0);
        tlog.l(tlog.getTraceId("E2EShotToShot"), 1, 0, 0, 0);
        tlog.l(tlog.getTraceId("E2EShutterToThumb"), 1, 0, 0, 0);

        // The shot-to-shot metric needs the previous start time, which is passed only when
        // positive. HDR captures pass -1 for both times.
        long lastCaptureTakenTime = mCaptureMetricTracker.getCurrentCaptureStart();
        long previousCaptureTime = -1;
        long currentCaptureTime = -1;
        if (isPhotoHdrModeEnabled()) {
            mMetrics.onHdrCaptureStart();
        } else {
            mMetrics.onShutterButtonClicked(mCameraId, initiatedByHardwareButton);

            if (lastCaptureTakenTime > 0) {
                previousCaptureTime = lastCaptureTakenTime;
            }
            currentCaptureTime = SystemClock.uptimeMillis();
        }
        // Update the capture start metrics.
        mCaptureMetricTracker.updateCaptureStartTimes(previousCaptureTime, currentCaptureTime);
    }

    /**
     * Decides whether a shutter press may capture now. Low storage refuses and shows an alert. A
     * press during a snapshot, outside intent mode and not waiting for focus, sets mSnapshotOnIdle
     * and returns false, and resumePreview runs the capture later. Otherwise the state moves to
     * SNAPSHOT_IN_PROGRESS only from states that allow capture, and the return value reports
     * whether it moved.
     */
    private synchronized boolean updateStateToCapture() {
        boolean captured = false;
        if (mCameraDevice != null) {
            if (isStorageLow()) {
                showLowStorageAlert();
                Log.i(TAG, "Not enough space or storage not ready. remaining=" +
                        mStorageProvider.getAvailableSpace());
            } else if (isCameraInState(CameraStateManager.CameraState.SNAPSHOT_IN_PROGRESS) && 
                    !mIsImageCaptureIntent && !waitingForFocus()) {
                // Capture once the current snapshot has finished
                mSnapshotOnIdle = true;
                tlog.l(tlog.getTraceId("ShutterButtonPressedWhileBusy"));
            } else {
                captured = mCameraStateManager.verifyAndSetCameraState(
                        CameraStateManager.getStatesThatAllowPhotoCapture(),
                        CameraState.SNAPSHOT_IN_PROGRESS);
            }
        }
        return captured;
    }

    /**
     * The shutter button animation is added only when the button is visible and not in intent
     * mode, and it is posted to the UI thread.
     */
    @Override
    protected void playCaptureAnimation(Bitmap animationFrame, Bitmap thumbnailFrame,
            boolean isFinalAnimationForThisCapture) {
        super.playCaptureAnimation(animationFrame, thumbnailFrame, isFinalAnimationForThisCapture);
        if (mShutterButton.getVisibility() == View.VISIBLE && !isImageCaptureIntent()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mShutterButton.playShutterButtonAnimation();
                }
            });
        }
    }

    /**
     * Order matters on resume. The state becomes PREVIEW_STOPPED before focus and zoom are set up.
     * The controls stay disabled while finishCameraOnResumeAsync starts preview in the background,
     * and the settings, flash and switch controls are initialized on this thread in the meantime.
     */
    @Override
    protected void doOnResume() {
        mPaused = false;

        tlog.l(tlog.getTraceId("CameraAppOnResume"), 1, 0, 0, 0);

        mCameraDevice.clearExposurePreferences();

        // Intent mode does not show the thumbnail.
        if (!mIsImageCaptureIntent) {
            refreshThumbnail(false);
        }

        setCameraState(CameraState.PREVIEW_STOPPED);

        if (mFocusManager == null) {
            initializeFocusManager();
        } else {
            mFocusManager.resetTouchFocus();
            mFocusManager.setParameters(getCameraParameters());
        }

        initializeZoom(getCameraParameters());

        View modeSwitchAnimatedView = findViewById(R.id.mode_switch_view);
        if (modeSwitchAnimatedView != null) {
            if (mFragmentCapabilitiesProvider.showModeSwitchAnimation() && mPlayAnimationOnStart) {
                registerModeSwitchAnimationOnSurfaceShown(R.id.mode_switch_view);
            } else {
                modeSwitchAnimatedView.setVisibility(View.GONE);
            }
        }

        initializePreviewTexture();
        toggleCameraControlAndZoom(false, false);
        finishCameraOnResumeAsync();
        initializeSettingsControl();
        initializeFlashControl(mPreferences);
        setReviewImageBoxSize();

        initializeAndDisableCameraSwitchControl();
        updateUxDisplayOrientation();

        updateOnScreenIndicators();

        mReviewImageControl.refreshAccessibilityStatus();

        mUtilitiesProvider.fixBackgroundTileRepeat(
                getActivity(), R.id.app_root, R.id.top_chrome_container);

        tlog.l(tlog.getTraceId("CameraAppOnResume"));
    }

    /**
     * Starts preview off the UI thread. This task counts the latch down only when preview has
     * reached IDLE on an active fragment. The first resume posts FIRST_TIME_INIT; later resumes
     * run second-time setup and report ready at once.
     */
    private void finishCameraOnResumeAsync() {
        mStartPreviewLatch = new CountDownLatch(1);

        mStartPreviewTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                // mPausedLock is held while preview starts, so onPause cannot close the camera in
                // the middle; if a pause came first, this returns early. Waiting for idle happens
                // outside the lock, so the device settling does not block a pause.
                synchronized(mPausedLock) {
                    if (mPaused || mCameraDevice == null) {
                        return null;
                    }

                    setCameraState(CameraState.PREVIEW_STARTING);

                    startPreview();
                }

                // Wait for the camera to become idle.
                mCameraDevice.waitForIdle();
                return null;
            }

            @Override
            protected void onPostExecute(Void openReturn) {
                mStartPreviewTask = null;
                if (!mPaused && mCameraDevice != null) {
                    setCameraState(CameraState.IDLE);
                    initializeAfterCameraOpen();
                    startFaceDetection();
                    // FIRST_TIME_INIT runs initializeFirstTime on a later loop pass, after the
                    // current resume work has finished.
                    if (!mFirstTimeInitialized) {
                        // Initialize first time in the next round of the message queue.
                        mHandler.sendEmptyMessage(FIRST_TIME_INIT);
                    } else {
                        initializeSecondTime();
                        mFragmentEventListener.onCameraReady(mCameraId);
                    }

                    keepScreenOnAwhile();
                    PopupManager.getInstance(getActivity()).notifyShowPopup(null);
                    mMetrics.onCameraReady();
                    tlog.l(tlog.getTraceId("E2EModeTransition"));

                    setMetricsFlashMode();
                    if (mIsImageReviewEnabled) {
                        toggleCameraControlAndZoom(true, true);
                    }

                    mStartPreviewLatch.countDown();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Everything runs under mPausedLock, so background work that checks mPaused under the same
     * lock either finishes first or sees the pause. The order is: cancel the tasks, end any burst
     * UI and metrics, finish the capture model, close the camera, then reset preferences,
     * receivers and messages.
     */
    @Override
    public void onPause() {
        synchronized(mPausedLock) {
            mPaused = true;

            if (mStartPreviewTask != null) {
                mStartPreviewTask.cancel(false);
                mStartPreviewTask = null;
            }
            
            if (mBurstCaptureTask != null) {
                mBurstCaptureTask.cancel(false);
                mBurstCaptureTask = null;
            }

            if (mClickOrBurstCaptureModel != null) {
                if (mClickOrBurstCaptureModel.isCapturingBurst()) {
                    mBurstAdorner.onBurstCaptureEnded(mOrientationAtBurstCapture);
                    mMetrics.onBurstCaptureEnded(mCameraId);

                    mCameraOverride.onCaptureStopped();
                }
                mClickOrBurstCaptureModel.finish();
                // Wait for the pending image saves to complete.
                mClickOrBurstCaptureModel.waitUntilFinished();
            }

            if (mReviewImageControl != null && !mIsImageCaptureIntent) {
                setTopChromeVisiblity(View.VISIBLE);
                mReviewImageControl.dismissImageReview();
            }

            if (mFirstTimeInitialized) {
                if (mImageNamer != null) {
                    mImageNamer.finish();
                    mImageNamer = null;
                }
            }

            if (mFocusManager != null) {
                clearFocusAndExposureLocks();
            }

            if (mBurstThumbnailAnimatorView != null) {
                mBurstThumbnailAnimatorView.setImageDrawable(null);
                mBurstThumbnailAnimatorView.setVisibility(View.GONE);
            }

            closeCamera();
            super.onPause();
            // Turn burst off and restore the flash mode saved before the AE/AF lock.
            SharedPreferences.Editor e = mPreferences.edit();
            // Burst is switched off in the preferences on every pause.
            e.putString("pref_camera_burst_key", getString(R.string.pref_camera_burst_value_off));
            if (mPreAeAfLockFlashMode != null) {
                e.putString("pref_camera_flashmode_key", mPreAeAfLockFlashMode);
            }
            e.apply();

            resetScreenOn();
            collapseCameraControls();

            if (mFaceView != null) {
                mFaceView.clear();
            }

            unregisterMediaActionReceiver();

            mJpegImageData = null;

            // Remove the messages in the queue.
            mHandler.removeMessages(FIRST_TIME_INIT);
            mHandler.removeMessages(NO_CAMERA_CALLBACK);

            // -1 marks that no camera switch is pending.
            mPendingSwitchCameraId = -1;
            if (mFocusManager != null) {
                mFocusManager.removeMessages();
            }

            if (mHdrShutterAnimationCompleteListener != null) {
                mHdrShutterAnimationCompleteListener.cancelOrHidePostShutterDisplay();
            }
            mFirstFrameReceived = false;

            // Clear the metrics times for all the events.
            mCaptureMetricTracker.resetMetricTimes();
        }
    }

    private static class InvalidUriException extends Exception {
    }

    /**
     * In intent mode, an invalid save uri ends the activity with result code 2 before any capture.
     * Otherwise the thumbnail is shown, with a focus transparency listener when the device
     * supports it.
     */
    private void initializeIntentDependentControls() {
        if (mIsImageCaptureIntent) {
            try {
                parseIntentExtras();
            } catch (InvalidUriException e) {
                Log.w(TAG, "Received invalid Uri extra [" + mSaveUri.toString() + "]");
                getActivity().setResult(2);
                getActivity().finish();
                return;
            }

            mIntentReviewDoneButton = findViewById(R.id.btn_done);
            mIntentReviewRetakeButton = findViewById(R.id.btn_retake);
            mIntentReviewCancelButton = findViewById(R.id.btn_cancel);

            // The cancel button is always shown in intent mode.
            mIntentReviewCancelButton.setVisibility(View.VISIBLE);
            // Hide thumbnail in intent mode
            findViewById(R.id.thumbnail).setVisibility(View.GONE);

            if (mIntentReviewDoneButton instanceof TwoStateImageView) {
                ((TwoStateImageView) mIntentReviewDoneButton).enableFilter(false);
            }
        } else {
            mThumbnailView = (RotateImageView) findViewById(R.id.thumbnail);
            mThumbnailView.enableFilter(false);
            mThumbnailView.setVisibility(View.VISIBLE);

            if (mFragmentCapabilitiesProvider.shouldChangeThumbnailTransparencyOnFocus()) {
                mThumbnailView.setOnFocusChangeListener(mThumbnailFocusedTransparencyListener);
            }
        }
    }

    @Override
    protected String[] getDefaultFocusModes() {
        String overrideFM[] = mCameraOverride.getDefaultFocusModes();
        if (overrideFM == null) {
            overrideFM = getResources()
                        .getStringArray(R.array.pref_camera_focusmode_default_array);
        }

        return overrideFM;
    }

    /**
     * Inflates the review stub if it is still present; a ViewStub inflates only once and is then
     * removed from the hierarchy, so later lookups return null. In intent mode, on devices whose
     * resource asks for it, the review view moves into the preview frame, in front of it.
     */
    private void initializeMiscControls() {
        setSingleTapUpListener(mPreviewFrameLayout);
        // Inflate and set up the image review control.
        ViewStub imageReviewContainerStub = (ViewStub) getCameraActivity().findViewById(R.id.review_image_stub);
        setReviewImageInFlippableComponent(imageReviewContainerStub);

        if (imageReviewContainerStub != null) {
            imageReviewContainerStub.inflate();
        }
        mReviewImageControl = getReviewImageControl();
        mReviewImageControl.initialize(mMetrics, mUtilitiesProvider, mStorageProvider);
        mReviewImageControl.setListener(getImageReviewListener());
        if (mIsImageCaptureIntent && getResources().getBoolean(R.bool.should_change_image_review_parent)) {
            ViewParent viewParent = ((View) mReviewImageControl).getParent();
            ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView((View) mReviewImageControl);
            mPreviewFrameLayout.addView((View) mReviewImageControl);
            ((View) mReviewImageControl).bringToFront();
        }
    }

    protected ReviewImageLayoutInterface getReviewImageControl() {
        return (ReviewImageLayoutInterface) getCameraActivity().findViewById(R.id.review_image_container);
    }

    protected ReviewImageLayoutInterface.Listener getImageReviewListener() {
        return new ImageReviewCallback();
    }

    /**
     * Only the crop request is handled. Its extras are forwarded as this activity's result, the
     * activity finishes, and the temp crop file is deleted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_CROP:
            Intent intent = new Intent();
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }
            }
            setResultEx(resultCode, intent);
            getActivity().finish();

            File path = getActivity().getFileStreamPath(sTempCropFilename);
            path.delete();

            break;
        }
    }

    /**
     * Sets FOCUSING only when the state allows capture, so focus started during a snapshot does
     * not overwrite SNAPSHOT_IN_PROGRESS.
     */
    @Override
    public void autoFocus() {
        synchronized (this) {
            if (doesCurrentCameraStateAllowCapture()) {
                setCameraState(CameraState.FOCUSING);
            }
        }

        super.autoFocus();
    }

    /**
     * The lock request is copied into mShouldLockExposureOnPreviewRelease, so that releasing the
     * preview locks exposure. The lock adorner shows only when focus succeeded and a lock was
     * requested.
     */
    @Override
    public void onAutoFocus(boolean focused) {
        boolean lockFocus = mShouldLockFocusWhenAcquired;
        mShouldLockExposureOnPreviewRelease = lockFocus;
        if (focused && lockFocus) {
            findViewById(R.id.ae_af_locked_adorner).setVisibility(View.VISIBLE);
        }

        mFocusManager.onAutoFocus(focused, lockFocus);

        synchronized (this) {
            if (doesCurrentCameraStateAllowCapture()) {
                setCameraState(CameraState.IDLE);
            }
        }
    }

    /**
     * The lock is armed only when a long press asked for it and the device supports AE lock. Focus
     * messages are then removed so the held indicator stays on screen.
     */
    @Override
    public void onAEMeteringSet() {
        mShouldLockExposureOnPreviewRelease =
                mShouldLockFocusWhenAcquired &&
                getCameraParameters().isAutoExposureLockSupported();

        if (mShouldLockExposureOnPreviewRelease) {
            findViewById(R.id.ae_af_locked_adorner).setVisibility(View.VISIBLE);
            mFocusAreaIndicator.showStart();
            mFocusAreaIndicator.showSuccess(false, true);
            mFocusManager.removeMessages();
        } else {
            mFocusAreaIndicator.showMetering();
        }

        synchronized (this) {
            if (doesCurrentCameraStateAllowCapture()) {
                setCameraState(CameraState.IDLE);
            }
        }
    }

    /**
     * Autofocus is cancelled only while preview is active. The state goes back to IDLE whenever
     * the current state allows capture.
     */
    @Override
    public synchronized void cancelAutoFocus() {
        if (mCameraStateManager.isPreviewActive()) {
            super.cancelAutoFocus();
        }
        if (doesCurrentCameraStateAllowCapture()) {
            setCameraState(CameraState.IDLE);
        }
    }

    @Override
    public boolean wantsOnTouch(View v, MotionEvent e) {
        return mFirstTimeInitialized && doesCurrentCameraStateAllowTouchToFocus() && !mReviewImageControl.isVisible();
    }

    /**
     * A tap while the review shows dismisses it, except in intent mode, and does not focus.
     * Otherwise, after first-time init and in a state that allows capture, locks are cleared and
     * tap focus starts; true means the tap started focus.
     */
    @Override
    protected boolean onSingleTapUp(int x, int y) {
        if (mMissionControlInterface != null) {
            mMissionControlInterface.onHidePopUps();
        }

        if (mReviewImageControl.isVisible()) { // if the review image is shown
            if (!mIsImageCaptureIntent) {
                mReviewImageControl.dismissImageReview();
            }
        } else if (mFirstTimeInitialized &&
                   doesCurrentCameraStateAllowCapture()) {
            clearFocusAndExposureLocks();
            if (startTapToFocus(x, y)) {
                mMetrics.onTapToFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * Releases a focus lock if one is held, otherwise an AE lock, so at most one is released per
     * call; the adorner hides in either case.
     */
    private void clearFocusAndExposureLocks() {
        if (mFocusManager != null) {
            if (mFocusManager.isFocusLocked()) {
                mFocusManager.releaseFocusLock();
                findViewById(R.id.ae_af_locked_adorner).setVisibility(View.GONE);
            } else if (mFocusManager.isAeLocked()) {
                mFocusManager.unlockAeIfNeeded();
                findViewById(R.id.ae_af_locked_adorner).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The flag is armed before focus starts, so onAutoFocus sees it; if focus cannot start, it is
     * disarmed at once.
     */
    @Override
    protected void handlePreviewLongPress(int x, int y) {
        clearFocusAndExposureLocks();
        
        mShouldLockFocusWhenAcquired = true;

        if (!startTapToFocus(x, y)) {
            mShouldLockFocusWhenAcquired = false;
        }
    }

    /**
     * Locks exposure if the lock is armed. Once the device reports AE/AF locked, it saves the
     * flash mode and turns the flash off. In HDR mode the flash is left alone, and the saved mode
     * is read from the previous-flash preference instead. Always returns true.
     */
    @Override
    protected boolean handlePreviewReleased() {
        mShouldLockFocusWhenAcquired = false;

        if (mShouldLockExposureOnPreviewRelease) {
            mFocusManager.lockAeIfNeeded();
            mFocusAreaIndicator.showHeld();
            mMetrics.onAeAfLock();
            setFocusParameters();
            if (mCameraDevice.isAeAfLocked()) {
                if (isPhotoHdrModeEnabled()) {
                    SharedPreferences defaultSharedPrefs =
                            PreferenceManager.getDefaultSharedPreferences(getActivity());
                    mPreAeAfLockFlashMode = defaultSharedPrefs.getString(
                            "pref_prev_flash_state",
                            getString(R.string.pref_camera_flashmode_default));
                } else {
                    mPreAeAfLockFlashMode = mFlashIndicatorControlView.getCurrentFlashState();
                    mFlashIndicatorControlView.setFlashControl(Parameters.FLASH_MODE_OFF);
                    mSettingsModel.setFlashMode(Parameters.FLASH_MODE_OFF);

                    Parameters cameraParameters = getCameraParameters();
                    cameraParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    setCameraParameters(cameraParameters);
                }
            }
        }
        return true;
    }

    /**
     * Undoes the flash change made by a lock. Outside HDR, the saved mode is restored if the
     * device still supports it; in HDR, it is written to the previous-flash preference. The saved
     * mode is cleared in every case, and the method returns false.
     */
    @Override
    protected boolean handlePreviewOnDown() {
        mShouldLockExposureOnPreviewRelease = false;

        // The flash is turned off while AE/AF is locked; restore the mode saved before the lock.
        if (mCameraDevice.isAeAfLocked() && mPreAeAfLockFlashMode != null && !isPhotoHdrModeEnabled()) {
            String prevFlashMode = mPreAeAfLockFlashMode;
            Parameters params = getCameraParameters();
            List<String> flashModes = params.getSupportedFlashModes();
            if (isSupported(prevFlashMode, flashModes)) {
                mSettingsModel.setFlashMode(prevFlashMode);
                params.setFlashMode(prevFlashMode);
                setCameraParameters(params);
                mFlashIndicatorControlView.setFlashControl(prevFlashMode);
            }
        } else if (isPhotoHdrModeEnabled() && mPreAeAfLockFlashMode != null) {
            // In HDR mode, store the flash mode as the previous flash state.
            setPreviousFlashSharedPreference(mPreAeAfLockFlashMode);
        }

        mPreAeAfLockFlashMode = null;
        return false;
    }

    @Override
    public void onBackPressed() {
        // Only allow leaving while the camera is idle
        if (isCameraIdle()) {
            super.onBackPressed();
        }
    }

    /**
     * Cancels any take-picture thread still waiting for focus, so it exits without taking a
     * picture. Then it detaches the callbacks, stops preview, resets the device and drops the
     * reference.
     */
    @Override
    protected synchronized void closeCamera() {
        Log.v(TAG, "in closeCamera");
        if (mTakePictureThread != null) {
            mTakePictureThread.cancel();
        }

        if (mCameraDevice != null) {
            // Callbacks are cleared only when initializeCameraMetadataHandler could have installed
            // them, that is, when a metadata callback exists.
            if (mCameraMetadataHandler.getMetaDataCallback() != null) {
                mCameraDevice.setMetaDataCallback(null);
                mCameraDevice.setPreviewCallback(null);
            }

            stopPreview();
            mCameraDevice.reset();

            setCameraState(CameraState.PREVIEW_STOPPED);

            mCameraDevice = null;
            if (mFocusManager != null) {
                mFocusManager.onCameraReleased();
            }
        }
    }

    @Override
    protected void updateUxDisplayOrientation() {
        super.updateUxDisplayOrientation();
        if (mFaceView != null) {
            mFaceView.setDisplayOrientation(mDisplayOrientation);
        }
    }

    /**
     * Starts preview in order: error callback and surface, focus reset unless a queued snapshot is
     * pending, rewind parameters, zoom back to 0, then all parameter sets applied before
     * startPreviewAsync.
     */
    protected void startPreview() {
        tlog.l(tlog.getTraceId("CameraStartPreviewStart"));
        if (!mPaused && !getActivity().isFinishing()) {
            mCameraDevice.setErrorCallback(new CameraCallbacks.ErrorCallbackWrapper(this));
            setPreviewTexture(mSurfaceTexture);

            if (!mSnapshotOnIdle) {
                // If the focus mode is continuous autofocus, call cancelAutoFocus to resume it.
                if (Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusManager.getFocusMode())) {
                    mCameraDevice.cancelAutoFocus();
                }
                mFocusManager.setAeLock(mFocusManager.isFocusOrExposureLocked());
            }

            boolean isRewindEnabled = isRewindAvailable();
            mMetrics.initializeRewindState(isRewindEnabled);
            mCameraDevice.setRewindParams(isRewindEnabled);
            if (mFragmentCapabilitiesProvider.isRewindAvailable()) {
                mCameraDevice.setStartPreviewParameters();
            }
            // Zoom is set back to 0 under its lock on every preview start.
            synchronized (mZoomValueLock) {
                mZoomValue = 0;
            }
            // Update all parameter sets
            setCameraParameters(PhotoModel.UPDATE_PARAM_ALL);

            Log.v(TAG, "startPreview");
            mCameraDevice.startPreviewAsync();
            mFocusManager.onPreviewStarted();

            mCameraOverride.onPostStartPreview(mCameraDevice, getCameraParameters());

            tlog.l(tlog.getTraceId("CameraStarted"));
            tlog.l(tlog.getTraceId("E2ECo"
                    + "ldLaunch"));
            tlog.l(tlog.getTraceId("E2EWarmLaunch"));
        }
    }

    private void restartPreview() {
        stopPreview();

        resumePreview();

        mCameraOverride.onPostStartPreview(mCameraDevice, getCameraParameters());
    }

    /**
     * Restarts preview after a capture without reapplying all parameters. A capture queued during
     * the snapshot is posted once preview is running.
     */
    private void resumePreview() {
        if (!mPaused && !getActivity().isFinishing()) {
            if (!mFocusManager.isFocusOrExposureLocked()) {
                mFocusManager.resetTouchFocus();
                cancelAutoFocus();
            }

            if (!mSnapshotOnIdle && Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusManager.getFocusMode())) {
                mCameraDevice.cancelAutoFocus();
            }

            mCameraDevice.updateFocusParameters(mFocusManager);
            mCameraDevice.startPreviewAsync();
            mFocusManager.onPreviewStarted();

            tlog.l(tlog.getTraceId("E2EShotToShot"));

            if (mSnapshotOnIdle) {
                mHandler.post(mDoSnapRunnable);
            }
        }
    }

    /**
     * Skips the device calls when preview is already stopped, but still sets PREVIEW_STOPPED and
     * informs the focus manager.
     */
    public synchronized void stopPreview() {
        if (mCameraDevice != null && !isCameraInState(CameraState.PREVIEW_STOPPED)) {
            mCameraOverride.onPreStopPreview(mCameraDevice);
            Log.v(TAG, "stopPreview");
            mCameraDevice.cancelAutoFocus(); // Reset the focus.
            stopFaceDetection();
            mCameraDevice.stopPreview();
            mCameraOverride.onPostStopPreview();
        }
        setCameraState(CameraStateManager.CameraState.PREVIEW_STOPPED);
        if (mFocusManager != null) {
            mFocusManager.onPreviewStopped();
        }
    }

    /**
     * Rewind needs the capability, the rewind setting (or no settings model yet), more than the
     * minimum space in both the app data directory and photo storage, and no HDR, ZSL-disabled
     * override or intent mode. The call also runs checkStorage as a side effect.
     */
    private boolean isRewindAvailable() {
        boolean rewind = false;
        if (mFragmentCapabilitiesProvider.isRewindAvailable() && 
                ((mSettingsModel == null) || mSettingsModel.isRewindEnabled())) {
            if (mStorageProvider.getAvailableSpace(
                    getActivity().getApplicationInfo().dataDir) > 
                            StorageConstants.MIN_SPACE_REQUIRED_FOR_PEEK_REWIND) {
                checkStorage();
                rewind = (mStorageProvider.getAvailableSpace() > 
                        StorageConstants.MIN_SPACE_REQUIRED_FOR_PEEK_REWIND) &&
                        !isPhotoHdrModeEnabled();
                rewind = rewind && !mCameraOverride.requestsZSLDisabled();
                rewind = rewind && !mIsImageCaptureIntent;
            }
        }
        return rewind;
    }

    @Override
    protected void updateFocusParameters(Parameters parameters) {
        mCameraDevice.updateFocusParameters(mFocusManager);
    }

    private void setAutoFocusMovingCallback(String focusMode) {
        // Set a callback for auto focus moving if focus mode is CAF.
        if (focusMode.equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            mCameraDevice.setAutoFocusMoveCallback(mAutoFocusMoveCallback);
        } else {
            mCameraDevice.setAutoFocusMoveCallback(null);
        }
    }

    /**
     * Applies the chosen parameter sets and records whether preview must restart. Then it applies
     * overrides, refreshes the touch AF/AE flag and the focus-moving callback, and syncs the flash
     * control through a post to the flash view before writing the final parameters.
     */
    private void setCameraParameters(int updateSet) {
        Point displayDimension = Util.getActivityDisplaySize(getActivity());

        // While AE/AF is locked outside HDR mode, the previous flash state is stored as off.
        if (mCameraDevice.isAeAfLocked() && mPreAeAfLockFlashMode != null && !isPhotoHdrModeEnabled()) {
            setPreviousFlashSharedPreference(Parameters.FLASH_MODE_OFF);
        }

        // Remember whether the preview has to be restarted for the new parameters.
        boolean restartPreview = mCameraDevice.updateParameterSets(
                updateSet, mFocusManager, mZoomValue, mCameraOverride.requestsZSLDisabled(), displayDimension);
        // A restart is recorded only while preview is active.
        if (restartPreview && mCameraStateManager.isPreviewActive()) {
            mRestartPreview = restartPreview;
        }

        if (mFragmentCapabilitiesProvider.isRewindAvailable()) {
            mCameraDevice.setStartPreviewParameters();
        }

        // Now polish them up using our overrides
        Parameters param = getCameraParameters();
        mCameraOverride.overrideParameters(param);

        mTouchAfAeFlag = mCameraDevice.isTouchAfAeOn();
        setAutoFocusMovingCallback(param.getFocusMode());

        // Update the flash control to match the parameters
        final String flashMode = param.getFlashMode();
        if (mFlashIndicatorControlView != null && flashMode != null) {
            mFlashIndicatorControlView.post(
                new Runnable() {
                    public void run() {
                        mFlashIndicatorControlView.setFlashControl(flashMode);
                        mFlashIndicatorControlView.setEnabled(true);
                    }
                }
            );
        }
        setCameraParameters(param);
    }

    /**
     * The idle test is isCameraIdle, which also accepts idle focus outside a camera switch. Queued
     * parameters can therefore apply while the state is not IDLE, as long as focus is idle.
     */
    private void setCameraParametersWhenIdle(int additionalUpdateSet) {
        mUpdateSet |= additionalUpdateSet;
        if (mCameraDevice == null) {
            // We will update all the parameters when we open the device, so
            // we don't need to do this.
            mUpdateSet = 0;
        } else if (isCameraIdle()) {
            setCameraParameters(mUpdateSet);
            if (mRestartPreview && !isCameraInState(CameraState.PREVIEW_STOPPED)) {
                Log.v(TAG, "Restarting Preview...");
                restartPreview();
                setCameraState(CameraState.IDLE);
            }
            mRestartPreview = false;
            mUpdateSet = 0;
        } else {
            // Retry once the camera is idle.
            if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                // At most one retry (SET_CAMERA_PARAMETERS_WHEN_IDLE) is queued. It fires after
                // 1 s and calls back here with 0, applying whatever bits accumulated in the
                // meantime.
                mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    private boolean isImageCaptureIntent() {
        String action = getIntent().getAction();
        return (MediaStore.ACTION_IMAGE_CAPTURE.equals(action));
    }

    private void parseIntentExtras() throws InvalidUriException {
        Bundle myExtras = getIntent().getExtras();
        if (myExtras != null) {
            mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (mSaveUri != null) {
                // The output URI is opened once up front to confirm it is writable. An unwritable
                // URI, or one in the camera's own data folder, aborts intent mode before any capture.
                if (Util.isAppPrivateUri(getActivity(), mSaveUri) || !isProvidedUriValid()) {
                    throw new InvalidUriException();
                }
            }
            mCropValue = myExtras.getString("crop");
            mReturnUriAsResult = myExtras.getBoolean("android.intent.extra.returnUriAsResult", false);
        }
    }

    /**
     * Opening an output stream is the test: a FileNotFoundException means invalid, and the stream
     * is closed either way.
     */
    private boolean isProvidedUriValid() {
        OutputStream out = null;
        try {
            out = mContentResolver.openOutputStream(mSaveUri);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            Util.closeSilently(out);
        }
    }

    /**
     * Intent-mode review: shows the decoded JPEG, fades out the capture controls, fades in retake
     * and done, turns off touch focus and moves focus to the done button.
     */
    private void showPostCaptureAlert() {
        if (mIsImageCaptureIntent) {
            showReviewImageView(mJpegImageData);
            Util.fadeOut(mSettingsControl);
            Util.fadeOut(mShutterButton);
            Util.fadeOut(mFlashIndicatorControlView);
            if (mSwitchCameraButton != null) {
                Util.fadeOut(mSwitchCameraButton);
            }
            Util.fadeIn(mIntentReviewRetakeButton);
            Util.fadeIn(mIntentReviewDoneButton);

            // Disallow touch-to-focus after image capture
            mTouchAfAeFlag = false;
            mIntentReviewDoneButton.requestFocus();
        }
    }

    /**
     * The reverse of showPostCaptureAlert. Settings, flash and switch fade back in only where the
     * settings and the device support them.
     */
    private void hidePostCaptureAlert() {
        if (mIsImageCaptureIntent) {
            hideReviewImageView();
            Util.fadeOut(mIntentReviewRetakeButton);
            Util.fadeOut(mIntentReviewDoneButton);
            mShutterButton.setImageResourceForIntentMode(Mode.CAMERA);
            Util.fadeIn(mShutterButton);
            if (mSettingsModel != null && mSettingsModel.hasSettingsMenuItems()) {
                Util.fadeIn(mSettingsControl);
            }
            if (mFlashIndicatorControlView != null
                    && CameraHolder.instance().isBackCameraActive()
                    && mCameraDevice.supportsFlash()) {
                Util.fadeIn(mFlashIndicatorControlView);
            }
            if (mSwitchCameraButton != null && !mUtilitiesProvider.isFfcOnlyDevice()) {
                Util.fadeIn(mSwitchCameraButton);
            }

            // Allow touch-to-focus again
            mTouchAfAeFlag = mCameraDevice.isTouchAfAeOn();
        }
    }

    /**
     * Decodes at half size, rotates for the current orientation, then hands the bitmap to the
     * review control.
     */
    private void showReviewImageView(byte[] jpegData) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = REVIEW_IMAGE_DOWN_SCALE_VALUE;
        mReviewImageBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, bitmapOptions);
        int rotation = getNeededRotation(getOrientationCompensation(), mReviewInFlippableComponent);
        mReviewImageBitmap = Util.rotate(mReviewImageBitmap, rotation);

        mReviewImageControl.setIntentReviewImage(mReviewImageBitmap);
        mAccessibilityManager.disableAsyncAnnouncements();
    }

    private void hideReviewImageView() {
        mReviewImageControl.dismissImageReview();
        mReviewImageBitmap = null;
        mAccessibilityManager.enableAsyncAnnouncements();
    }

    @Override
    protected void shutDownSavingInProgress() {
        mHandler.removeMessages(FIRST_TIME_INIT);
        if (mFocusManager != null) {
            clearFocusAndExposureLocks();
        }
    }

    @Override
    protected View getModeSwitchView() {
        return findViewById(R.id.mode_switch_view);
    }

    /** Switches to video mode. */
    public boolean modeToggle() {
        tlog.l(tlog.getTraceId("E2EModeTransition"), 1, 0, 0, 0);
        mFragmentEventListener.onModeToggled(Mode.VIDEO);
        mModeToggler.announceForAccessibility(getResources().getString(R.string.accessibility_video_mode));
        return switchToOtherMode(Mode.VIDEO);
    }

    /**
     * A rewind toggle updates metrics and the device at once. Any change cancels a focus in
     * progress and queues the preference parameters, then refreshes the shutter handler, the
     * review flag and the indicators.
     */
    @Override
    public void onSharedPreferenceChanged(ListPreference preference, boolean enabled) {
        if (!mPaused) {
            if (preference.getKey().equals("pref_camera_rewind")) {
                mMetrics.onRewindToggle(enabled);
                mCameraDevice.setRewindParams(enabled);
            }
            if(isCameraInState(CameraState.FOCUSING)) {
                cancelAutoFocus();
            }

            // Applies UPDATE_PARAM_PREFERENCE now, or when the camera becomes idle.
            setCameraParametersWhenIdle(PhotoModel.UPDATE_PARAM_PREFERENCE);
            setShutterButtonHandler();
            setImageReviewFlag();

            updateOnScreenIndicators();
        }
    }

    /**
     * Switches to mPendingSwitchCameraId. It closes the current device, switches the provider and
     * the local preferences, opens the new camera, and returns early if that fails. The rest
     * repeats resume setup for the new device: mirroring, focus, preview, IDLE, face detection,
     * flash, settings, metadata, zoom and the HDR splash; onCameraSwapComplete runs last.
     */
    @Override
    protected void switchCamera() {
        if (mPaused) {
            return;
        }

        mMetrics.onCameraSwitchStart();
        Log.v(TAG, "Start to switch camera. id=" + mPendingSwitchCameraId);
        mCameraId = mPendingSwitchCameraId;
        mPendingSwitchCameraId = -1;
        closeCamera();
        resetFocusGates();
        mCameraDeviceProvider.switchToCamera(mCameraId);
        mCameraOverride.updateCameraId(mCameraId);
        collapseCameraControls();
        if (mFaceView != null) {
            mFaceView.clear();
        }
        if (mFocusManager != null) {
            mFocusManager.removeMessages();
        }
        mPreferences.setLocalId(getActivity(), mCameraId);
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());

        openCamera();

        if (mOpenCameraFail) {
            handleCameraOpenFailed();
            return;
        }

        onSuccessfulCameraOpen();

        // Mirroring is looked up by the new id in the holder's camera info array.
        android.hardware.Camera.CameraInfo[] info = CameraHolder.instance().getCameraInfo();
        boolean mirror = shouldMirror(info[mCameraId]);
        mFocusManager.setMirror(mirror);
        clearFocusAndExposureLocks();
        mFocusManager.setParameters(getCameraParameters());
        mFocusManager.resetTouchFocus();
        cancelAutoFocus();
        mCameraOverride.onCameraStart(info[mCameraId]);

        setShutterButtonHandler();
        startPreview();
        setPreviewFrameLayoutAspectRatio();
        updateOnScreenIndicators();

        setCameraState(CameraState.IDLE);
        if (mIsImageReviewEnabled) {
            toggleCameraControlAndZoom(true, true);
        }

        startFaceDetection();
        initializeFlashControl(mPreferences);
        initializeSettingsControl();
        initializeCameraMetadataHandler();
        setReviewImageBoxSize();
        setOrientationIndicator(getOrientationCompensation(), false);

        initializeZoom(getCameraParameters());
        resetZoom();
        setImageReviewFlag();

        updateOnScreenIndicators();
        initializeHdrSplashScreen();
        mMetrics.onCameraSwitchStop();

        setMetricsFlashMode();
        tlog.l(tlog.getTraceId("E2ECameraTransition"), 0, mCameraId, 0 ,0);

        onCameraSwapComplete();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        keepScreenOnUnlessFinishing();
    }

    @Override
    public void onOverriddenPreferencesClicked() {
        if (!mPaused) {
            if (mNotSelectableToast == null) {
                String str = getResources().getString(R.string.not_selectable_in_scene_mode);
                mNotSelectableToast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
            }
            mNotSelectableToast.show();
        }
    }

    /**
     * Set the image review flag based on most recently selected options.
     */
    protected void setImageReviewFlag() {
        mIsImageReviewEnabled = shouldEnableImageReview();
    }

    /**
     * Returns true if image review should be enabled.
     *
     * This function is overriden when necessary.
     */
    protected boolean shouldEnableImageReview() {
        // Intent mode turns review off; otherwise the preference string is compared with the
        // resource value for on.
        return isImageCaptureIntent() ? 
                false : 
                mPreferences.getString(
                        "pref_camera_image_review_key",
                        getString(R.string.pref_camera_image_review_default))
                .equals(getResources().getString(R.string.pref_camera_image_review_on));
    }

    /**
     * Calculates and sets the preview frame layout aspect ratio based on
     * the size of the current picture.
     */
    void setPreviewFrameLayoutAspectRatio() {
        // For example, a 4000x3000 picture gives a ratio of 1.333.
        if (!mPaused) {
            Size size = getCameraParameters().getPictureSize();
            setPreviewFrameLayoutAspectRatio((double) size.width / size.height);
        }
    }

    /**
     * Only panorama and the two lenticular modes switch here; other modes are ignored.
     */
    @Override
    public void onCameraModeChange(Mode cameraMode) {
        if (Mode.PANORAMA.equals(cameraMode)) {
            switchToOtherMode(Mode.PANORAMA);
        } else if (Mode.VIDEO_LENTICULAR.equals(cameraMode)) {
            switchToOtherMode(Mode.VIDEO_LENTICULAR);
        } else if (Mode.LENTICULAR.equals(cameraMode)) {
            switchToOtherMode(Mode.LENTICULAR);
        }

    }

    private void setThumbnailGestureListener() {
        if (mThumbnailView == null) {
            mThumbnailView = (RotateImageView) findViewById(R.id.thumbnail);
        }
        mThumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onThumbnailClicked();
            }
        });
    }

    /**
     * Sets the visibility of the settings and flash controls in the top chrome.
     *
     * @param visibility One of View.VISIBLE, View.INVISIBLE, or View.GONE.
     */
    private void setTopChromeVisiblity(int visibility) {
        mSettingsControl.setVisibility(visibility);
        if (mCameraDevice != null && mCameraDevice.supportsFlash()) {
            mFlashIndicatorControlView.setVisibility(visibility);
        }
    }

    /**
     * Shutter events set the type of the current model. Press reserves the capture state and
     * starts capture. Click marks a click, hold starts a burst, and release turns an undecided
     * capture into a click and ends a running burst. Click, hold and release make their decisions
     * while holding the model's lock.
     */
    protected class CameraShutterListener implements ShutterButton.OnShutterButtonListener {

        protected boolean shouldIgnoreShutterEvents() {
            return (mCameraDevice == null || mPaused || isCameraInState(CameraState.PREVIEW_STOPPED));
        }

        @Override
        public void onShutterButtonPressed() {
            // Any review is dismissed first, even when the event is then ignored.
            if (mReviewImageControl.isVisible()) {
                mReviewImageControl.dismissImageReview();
            }

            if (shouldIgnoreShutterEvents()) {
                return;
            }

            collapseCameraControls();

            // HDR captures get the splash listener on the shutter view; other captures clear it,
            // so no splash shows.
            if (!mIsImageCaptureIntent && isPhotoHdrModeEnabled()) {
                mShutterView.setListener(mHdrShutterAnimationCompleteListener);
            } else {
                mShutterView.setListener(null);
            }

            // Locks the fragment, like setCameraState and updateStateToCapture do, so the state
            // check and the state change happen together.
            synchronized (Camera.this) {
                if (!updateStateToCapture()) {
                    return;
                }
            }

            if (isStorageLow()) {
                showLowStorageAlert();
                Log.i(TAG, "Not enough space or storage not ready. remaining=" +
                        mStorageProvider.getAvailableSpace());
                return;
            }

            mCameraOverride.onCaptureStarted();

            // Stays true until release; handleClickCaptureComplete reads it to decide whether a
            // burst may start.
            mShutterPressed = true;
            startImageCapture(mShutterButton.getHwButtonPress());
        }

        /**
         * Marks a click only outside intent mode and while the type is undecided. The shutter
         * animation plays now if the shutter callback has already come.
         */
        @Override
        public void onShutterButtonClick(boolean hwButton) {
            if (mClickOrBurstCaptureModel != null) {
                synchronized (mClickOrBurstCaptureModel) {
                    // Not in intent mode and only while the capture type is still undetermined
                    if (!mIsImageCaptureIntent && !mClickOrBurstCaptureModel.isCaptureTypeDefined()) {
                        switchCaptureTypeToClick();
                        if (mClickOrBurstCaptureModel.getShutterOccurredBeforeTypeDetermined()) {
                            animateShutter();
                        }
                    }
                }
            }
        }

        /**
         * Plays the frame that handleClickFrameCaptured stored while the type was undecided,
         * skipping a recycled bitmap.
         */
        protected void switchCaptureTypeToClick() {
            Bitmap animationFrame = mClickOrBurstCaptureModel.getClickCaptureAnimationFrame();
            if (animationFrame != null && !animationFrame.isRecycled()) {
                playCaptureAnimation(animationFrame, getOrientationCompensation(), true);
            }
            mClickOrBurstCaptureModel.handleClickCapture();
        }

        /**
         * Holding the shutter before the type is decided starts the burst UI and metrics. The
         * burst-start animation plays now if the shutter callback has already come.
         */
        @Override
        public void onShutterButtonHeld() {
            if (mClickOrBurstCaptureModel != null) {
                synchronized (mClickOrBurstCaptureModel) {
                    if (!mClickOrBurstCaptureModel.isCaptureTypeDefined()) {
                        // Give the user interface indication that we are in burst mode!
                        mBurstAdorner.onBurstCaptureInitiated();

                        if (mBurstThumbnailAnimatorView != null) {
                            mBurstThumbnailAnimatorView.reset();
                        }
                        mClickOrBurstCaptureModel.handleBurstCapture();
                        mMetrics.onBurstCaptureStarted(false, mCameraId);

                        if (mClickOrBurstCaptureModel.getShutterOccurredBeforeTypeDetermined()) {
                            mShutterView.animateBurstStart();
                        }
                    }
                }
            }
        }

        /**
         * On release, an undecided capture becomes a click. A capture that is collecting burst
         * frames is stopped, unless it is a burst that has already finished.
         */
        @Override
        public void onShutterButtonReleased() {
            if (shouldIgnoreShutterEvents()) {
                return;
            }

            if (mClickOrBurstCaptureModel != null) {
                synchronized (mClickOrBurstCaptureModel) {
                    if (!mClickOrBurstCaptureModel.isCapturingBurst() && !mClickOrBurstCaptureModel.isCapturingClick()) {
                        // Released before the capture type was determined, so treat it as a click.
                        Log.i(TAG, "Single item burst Detected");
                        switchCaptureTypeToClick();
                    }

                    mShutterPressed = false;
                }
                if (mClickOrBurstCaptureModel.isCollectingBurstFrames()) {
                    if (mClickOrBurstCaptureModel.isCapturingBurst() && mClickOrBurstCaptureModel.isFinished()) {
                        // The burst has already finished.
                    } else {
                        stopBurstCapture(mClickOrBurstCaptureModel);
                    }
                }
            }

            mCameraOverride.onCaptureStopped();
        }
    }

    private class EnableShutterOnResizeCompleteListener implements ResizablePreview.OnResizeAnimationCompleteListener {
        @Override
        public void onResizeAnimationComplete() {
            mShutterButton.setEnabled(true);
        }
    }

    /**
     * Waits for focus, then takes one picture. It waits on the tap gate for up to 1700 ms and on
     * the focus-moving gate for up to 2000 ms. A cancel during the wait makes it exit. Otherwise,
     * under mPausedLock, it sets SNAPSHOT_IN_PROGRESS, calls takePicture and arms the callback
     * timeout.
     */
    private class TakePictureWhenFocusedThread extends Thread {
        private final Object mCanceledLock = new Object();
        private boolean mCanceled = false;
        private final android.hardware.Camera.PictureCallback mJpegCallback;

        public TakePictureWhenFocusedThread(android.hardware.Camera.PictureCallback jpegCallback) {
            if (jpegCallback == null) {
                throw new IllegalArgumentException("jpegCallback is null");
            }
            mJpegCallback = jpegCallback;
        }

        public void cancel() {
            synchronized (mCanceledLock) {
                mCanceled = true;
            }
        }

        @Override
        public void run() {
            if (waitingForFocus()) {
                mMetrics.onWaitingForFocusBeforeCaptureStart(waitingForTapFocus());
            }

            try {
                // Each gate is read once into a local, because AutoFocusMoveCallback replaces
                // mAutoFocusMovingGate when focus starts moving. Counting down after the wait lets
                // later waiters pass at once, even after a timeout.
                CountDownLatch autoFocusTapGate = mAutoFocusTapGate;
                if (autoFocusTapGate != null) {
                    autoFocusTapGate.await(1700L, TimeUnit.MILLISECONDS);
                    autoFocusTapGate.countDown();
                }

                CountDownLatch autoFocusMovingGate = mAutoFocusMovingGate;
                if (autoFocusMovingGate != null) {
                    autoFocusMovingGate.await(2000L, TimeUnit.MILLISECONDS);
                    autoFocusMovingGate.countDown();
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } finally {
                mMetrics.onWaitingForFocusBeforeCaptureStop();
            }

            synchronized (mCanceledLock) {
                if (mCanceled) {
                    return;
                }
            }
            synchronized(FragmentBase.mPausedLock) {
                if (!mPaused && mCameraDevice != null) {
                    setCameraState(CameraState.SNAPSHOT_IN_PROGRESS);
                    mCaptureMetricTracker.setTakePictureMetricTimer();
                    mCameraDevice.takePicture(
                            new CameraCallbacks.ShutterCallbackWrapper(mShutterCallback),
                            new CameraCallbacks.PictureCallbackWrapper(mRawPictureCallback),
                            new CameraCallbacks.PictureCallbackWrapper(mPostViewPictureCallback),
                            mJpegCallback);
                    synchronized (mCaptureMetricTracker) {
                        mMetrics.recordTakePictureCall(mCaptureMetricTracker.getCurrentTakePictureStart());
                    }
                    // Fail if the platform never delivers a callback.
                    mHandler.sendEmptyMessageDelayed(NO_CAMERA_CALLBACK, CALLBACK_DELAY);
                    // Once the picture is requested, the zoom control hides after its visible
                    // time.
                    if (mZoomIndicator != null) {
                        mHandler.sendEmptyMessageDelayed(HIDE_ZOOM_CONTROL,
                                ZOOM_CONTROL_VISIBLE_MSECS);
                    }
                }
            }
        }
    }

    /**
     * Key handling while the review shows: key up on a hardware key only dismisses the review, and
     * key down is swallowed. Volume keys shoot on key down only after first-time init and in a
     * state that allows capture. The camera key is consumed without action.
     */
    private class CamKeyHandler extends PhotoModeKeyHandler {

        @Override
        public boolean handleKeyUp(final int keyCode, final KeyEvent keyEvent) {
            boolean result = true;

            if (mCameraOverride.requestsShutterButtonDisabled() || mReviewImageControl == null || mShutterButton == null) {
                return false;
            }

            if (mReviewImageControl.isVisible() && isHardwareKeyEvent(keyCode)) {
                if (!mIsImageCaptureIntent) {
                    mReviewImageControl.dismissImageReview();
                }
                return result;
            } else {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        super.handleKeyUp(keyCode, keyEvent);
                        break;
                    case KeyEvent.KEYCODE_INFO:
                        collapseCameraControls();
                        if (mFirstTimeInitialized && doesCurrentCameraStateAllowCapture()) {
                            super.handleKeyUp(keyCode, keyEvent);
                            mFirstRunDelegate.disableFirstRunShutter();
                        }
                        break;
                    default:
                        result = super.handleKeyUp(keyCode, keyEvent);
                        break;
                }
            }
            return result;
        }

        @Override
        public boolean handleKeyDown(int keyCode, KeyEvent keyEvent) {
            boolean result = true;

            if (mCameraOverride.requestsShutterButtonDisabled()|| mReviewImageControl == null || mShutterButton == null) {
                return false;
            }

            if (mFirstRunDelegate.onKeyEvent()
                || (mReviewImageControl.isVisible() && isHardwareKeyEvent(keyCode))) {
                return result;
            } else {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        collapseCameraControls();
                        if (mFirstTimeInitialized && doesCurrentCameraStateAllowCapture()) {
                            super.handleKeyDown(keyCode, keyEvent);
                            mFirstRunDelegate.disableFirstRunShutter();
                        }
                        break;
                    case KeyEvent.KEYCODE_CAMERA:
                        break;
                    default:
                        result = false;
                        break;
                }
            }
            return result;
        }
    }

    /**
     * Showing the review hides the capture controls, the top chrome and async announcements, and
     * makes the shutter unfocusable; hiding the review restores them. Accepting an image registers
     * the uri with the secure session, refreshes the thumbnail and broadcasts it.
     */
    public class ImageReviewCallback implements ReviewImageLayoutInterface.Listener {
        @Override
        public void onDeleteImage(Uri uri) {
            refreshThumbnail();
            if (mMissionControlInterface != null) {
                mMissionControlInterface.onTrashed(uri);
            }

            if (!mIsImageCaptureIntent) {
                setTopChromeVisiblity(View.VISIBLE);
            }
        }

        @Override
        public void onAcceptImage(Uri uri) {
            getSecureSession().onNewContent(uri);
            refreshThumbnail(uri);
            mUtilitiesProvider.broadcastNewPicture(getActivity(), uri);
            if (!mIsImageCaptureIntent) {
                setTopChromeVisiblity(View.VISIBLE);
            }
        }

        @Override
        public void onReviewImageShown() {
            mShutterView.clearShutterAnimation();
            toggleCameraControlAndZoom(false, false);
            mAccessibilityManager.disableAsyncAnnouncements();
            mShutterButton.setFocusable(false);
            if (!mIsImageCaptureIntent) {
                setTopChromeVisiblity(View.GONE);
            }
        }

        @Override
        public void onImageReviewHide() {
            if (!mPaused) {
                toggleCameraControlAndZoom(true, true);
                mAccessibilityManager.enableAsyncAnnouncements();
                mShutterButton.setFocusable(true);
                if (!mIsImageCaptureIntent) {
                    setTopChromeVisiblity(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Returns at once if paused. It plays the click sound itself when rewind is available. With a
     * model, a click animates the shutter, a burst starts the burst animation, and an undecided
     * type records that the shutter came first, so click or hold can play the matching animation
     * later.
     */
    private final class ShutterCallbackImpl implements android.hardware.Camera.ShutterCallback {
        @Override
        public void onShutter() {
            synchronized(mPausedLock) {
                if (mPaused) {
                    return;
                }
            }
            tlog.l(tlog.getTraceId("ShutterCallback"));
            tlog.l(tlog.getTraceId("E2EShutterLag"));
            if (isPhotoHdrModeEnabled()) {
                mMetrics.onStartHdrGeneration();
            } else {
                mMetrics.onShutterCallback(mCameraId,
                        mCaptureMetricTracker.getCurrentCaptureStart());
            }
            mMetrics.onCaptureFeedback(mCameraId);

            // isRewindAvailable also runs checkStorage on each shutter callback.
            if (isRewindAvailable()) {
                playSound(R.raw.camera_click);
            }

            if (mClickOrBurstCaptureModel == null) {
                animateShutter();
            } else {
                synchronized (mClickOrBurstCaptureModel) {
                    if (mClickOrBurstCaptureModel.isCapturingClick()) {
                        animateShutter();
                    } else if (mClickOrBurstCaptureModel.isCapturingBurst()) {
                        mShutterView.animateBurstStart();
                        mFirstRunDelegate.disableFirstRunBurst();
                    } else {
                        mClickOrBurstCaptureModel.setShutterOccurredBeforeTypeDetermined();
                    }
                }
            }
        }
    }

    /**
     * Handles first time initialization, deferred parameter updates and the
     * platform callback timeout.
     */
    private class MainHandler extends MainFragmentHandler {
        @Override
        public void handleMessage(Message msg) {
            // All messages, including the callback timeout, are dropped while the fragment is
            // paused or not added.
            if (!mPaused && isAdded()) {
                switch (msg.what) {

                    case FIRST_TIME_INIT: {
                        initializeFirstTime();
                        break;
                    }

                    // The take-picture thread posts NO_CAMERA_CALLBACK fifteen seconds after
                    // takePicture. Every platform callback (raw, postview, the first frame,
                    // capture complete) removes it. If none arrives while the fragment is active
                    // and added, the exception ends the process rather than leaving the camera
                    // stuck in SNAPSHOT_IN_PROGRESS.
                    case NO_CAMERA_CALLBACK: {
                        if (!mPaused) {
                            throw new RuntimeException("No callback recieved from platform");
                        }
                        break;
                    }

                    case SET_CAMERA_PARAMETERS_WHEN_IDLE: {
                        setCameraParametersWhenIdle(0);
                        break;
                    }

                    default: {
                        super.handleMessage(msg);
                        break;
                    }
                }
            }
        }
    }

    private final class RawPictureCallback implements android.hardware.Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] rawData, android.hardware.Camera camera) {
            tlog.l(tlog.getTraceId("PictureTakenCallbackRaw"));
            // Remove the callback timeout when the callback happens
            mHandler.removeMessages(NO_CAMERA_CALLBACK);
        }
    }

    private final class PostViewPictureCallback implements android.hardware.Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
            tlog.l(tlog.getTraceId("PictureTakenCallbackPostview"));
            // Remove the callback timeout when the callback happens
            mHandler.removeMessages(NO_CAMERA_CALLBACK);
        }
    }

    /**
     * Handles focus-moving events from continuous autofocus. When focus starts moving, the gates
     * are reset and a new moving gate is created, which the take-picture thread waits on; when it
     * stops, that gate is counted down. The focus UI and the FOCUSING/IDLE state change are both
     * skipped while the review shows.
     */
    private final class AutoFocusMoveCallback
            implements android.hardware.Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean moving, android.hardware.Camera camera) {
            if (!mPaused) {
                if (moving) {
                    updateGatesForNewFocus();
                    mAutoFocusMovingGate = new CountDownLatch(1);
                    mMetrics.onFocusStart(false);
                } else {
                    if (mAutoFocusMovingGate != null) {
                        mAutoFocusMovingGate.countDown();
                    }
                    mMetrics.onFocusCallback();
                }
                // Update the focus UI unless the review image is showing
                if (mReviewImageControl == null || !mReviewImageControl.isVisible()) {
                    final boolean shouldShowFocus = moving;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mFocusManager != null) {
                                mFocusManager.onAutoFocusMoving(shouldShowFocus,
                                        mSettingsControl == null || mSettingsControl.isPopupHidden());
                            }
                            if (!shouldShowFocus) {
                                mMetrics.onFocusStop();
                            }
                        }
                    });

                    mCameraStateManager.verifyAndSetCameraState(
                        CameraStateManager.getStatesThatAllowPhotoCapture(),
                        moving ? CameraState.FOCUSING : CameraState.IDLE);
                }
            }
        }
    }

    /**
     * Accepting the recommendation while idle or focusing enables HDR, overrides rewind when it is
     * available, and hides the recommendation adorner.
     */
    private class CameraHdrRecommendationListener implements CameraMetadataHandlerInterface.HdrRecommendationListener {
        @Override
        public void onHdrRecommendationAdornerClicked(View adorner) {
            mSettingsControl.dismissSettingPopup();
            if (isCameraInState(
                    CameraState.IDLE,
                    CameraState.FOCUSING)) {
                mMetrics.onHdrRecommendationAccepted();

                if (mSettingsModel.isRewindAvailable()) {
                    mSettingsModel.overrideType(SettingsModelImpl.SettingType.REWIND);
                }
                mSettingsModel.setHdrEnabled(true);
                mFirstRunDelegate.disableFirstRunHdrRecommended();

                adorner.announceForAccessibility(getString(R.string.accessibility_hdr_mode_on));
                adorner.setVisibility(View.GONE);
            }
        }

        @Override
        public void onHdrRecommendationTriggered(boolean recommended) {
            mMetrics.onHdrRecommendationTriggered();
            mFirstRunDelegate.setFirstRunHdrRecommendedVisiblity(View.VISIBLE);
        }
    }

    /**
     * Used by the HDR callback to pass its preview to the review on the UI thread. A dependent uri
     * tells the review that this image depends on another image's save.
     */
    private class SimpleImagePreviewListener implements SingleJpegPictureCallback.ImagePreviewListener {
        @Override
        public void prepareImageReview(final Bitmap imgBitmap, final ImageDescriptor image, final Uri dependentImageUri) {
            if (mIsImageReviewEnabled && !mPaused) {
                // Let the image review know that this image depends on another image's save.
                if(dependentImageUri != null) {
                    mReviewImageControl.addDependentUri(dependentImageUri);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mPaused) {
                            mReviewImageControl.setReviewImage(imgBitmap, image, mOrientationWhenPictureTaken);
                        }
                    }
                });
            }
        }
    }

    private class SimpleImageSavedListener extends OnImageSavedListener {
        @Override
        public void onImageSaved(ImageDescriptor image, Uri uri, String title) {
            super.onImageSaved(image, uri, title);
            if (mMissionControlInterface != null && !mIsImageCaptureIntent) {
                mMissionControlInterface.onPictureTaken(image, uri, title, mIsImageReviewEnabled);
            }

            getSecureSession().onNewContent(uri);
            refreshThumbnail(uri);
        }
    }

    private class ThumbnailCallbackAnimationListener implements SingleJpegPictureCallback.CallbackAnimationListener {
        @Override
        public void playAnimation(byte[] image, int jpegOrientation) {
            startCaptureAnimation(image, jpegOrientation);
        }
    }

    /**
     * Called when an HDR or intent capture finishes: hides the HDR splash, and outside intent mode
     * resumes preview and returns to IDLE. In intent mode preview is not resumed here; only the
     * state returns to IDLE.
     */
    private class PreviewManager implements SingleJpegPictureCallback.PreviewManager {
        @Override
        public void restartPreviewAfterCapture() {
            mHdrShutterAnimationCompleteListener.cancelOrHidePostShutterDisplay();
            if (!mIsImageCaptureIntent) {
                if (!mFocusManager.isFocusOrExposureLocked()) {
                    mFocusManager.setTouchAutoFocus(false);
                }
                resumePreview();
                setCameraState(CameraState.IDLE);
                startFaceDetection(true);
                mCameraOverride.onCaptureStopped();
            } else {
                setCameraState(CameraState.IDLE);
            }
            setOrientationIndicator(
                    mOrientationModel.getOrientationCompensation(),
                    false);
        }
    }

    /**
     * A flash change releases any AE/AF lock and restores the saved flash first. In HDR mode
     * outside intent, choosing a flash saves it as the previous state, turns HDR off and restores
     * rewind.
     */
    private class CameraFlashChangeListener extends FlashChangeListener {
        @Override
        public void onFlashPreferenceChanged(String value) {
            if (mCameraDevice != null) {
                if (mCameraDevice.isAeAfLocked()) {
                    clearFocusAndExposureLocks();
                    handlePreviewOnDown();
                }

                if (isPhotoHdrModeEnabled() && !mIsImageCaptureIntent) {
                    mSettingsControl.dismissSettingPopup();
                    setPreviousFlashSharedPreference(value);
                    mSettingsModel.setHdrEnabled(false);
                    mSettingsModel.restorePreviousState(SettingsModelImpl.SettingType.REWIND);
                    setHdrAdornerVisibility(View.GONE);
                    mFirstRunDelegate.setFirstRunHdrAdornerVisibility(View.GONE);
                }

                mCameraMetadataHandler.resetHdrRecommendation();
                super.onFlashPreferenceChanged(value);
                mFlashIndicatorControlView.setFlashControl(value);
            }
        }
    }

    /**
     * Stored in the default shared preferences, not mPreferences, which is where
     * handlePreviewReleased reads it in HDR mode.
     */
    private void setPreviousFlashSharedPreference(String newSetting) {
        ArgumentValidationUtils.validateNotNull(newSetting, "newSetting", Camera.class);
        SharedPreferences defaultSharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor defaultSharedPrefsEditor = defaultSharedPrefs.edit();
        defaultSharedPrefsEditor.putString("pref_prev_flash_state", newSetting);
        defaultSharedPrefsEditor.apply();
    }

    protected boolean isPhotoHdrModeEnabled() {
        return mCameraDevice.isPhotoHdrModeEnabled();
    }

    /**
     * Thumbnail broadcasts are ignored while a capture that is not a click collects burst frames,
     * so the burst frames drive the thumbnail.
     */
    @Override
    protected boolean shouldIgnoreBroadcastThumbnailRefresh() {
        return mClickOrBurstCaptureModel != null &&
                mClickOrBurstCaptureModel.isCollectingBurstFrames() &&
                !mClickOrBurstCaptureModel.isCapturingClick();
    }

    /**
     * Both timings are read together under the tracker lock; values that are not positive are not
     * recorded.
     */
    @Override
    protected void updateThumbnailMetrics() {
        long shutterToThumbTime;
        long takePictureStartTimeMetric;
        synchronized (mCaptureMetricTracker) {
            shutterToThumbTime = mCaptureMetricTracker.calculateShutterToThumbTime();
            takePictureStartTimeMetric = mCaptureMetricTracker.retrieveCorrectTakePictureStartTime();
        }
        if (shutterToThumbTime > 0) {
            mMetrics.recordShutterToThumbTime(shutterToThumbTime, mLastCaptureExifFlashON, mCameraId);
        }

        if (takePictureStartTimeMetric > 0) {
            mMetrics.recordTakePictureToThumb(takePictureStartTimeMetric, mLastCaptureExifFlashON, mCameraId);
        }
        tlog.l(tlog.getTraceId("E2EShutterToThumb"));
    }

    @Override
    protected CountDownLatch stopPreviewAndAnimateModeSwitch(View modeToggler, Mode transitionToMode) {
        CountDownLatch stopPreviewExecutedLatch =
                    super.stopPreviewAndAnimateModeSwitch(modeToggler, transitionToMode);
        setChromeBackground();
        return stopPreviewExecutedLatch;
    }

    protected void setChromeBackground() {
        View controlPanel = findViewById(R.id.control_panel);
        View topChromeContainer = findViewById(R.id.top_chrome_container);
        if (controlPanel != null) {
            controlPanel.setBackgroundResource(R.drawable.background_gradient_bottom);
        }

        if (topChromeContainer != null) {
            topChromeContainer.setBackgroundResource(R.drawable.camera_gradient_background);
        }
    }

    /**
     * In the event of a thermal error we cancel the pending take picture thread.
     */
    @Override
    protected void onThermalError() {
        if (mTakePictureThread != null) {
            mTakePictureThread.cancel();
        }
        super.onThermalError();
    }

    @Override
    protected Metrics.MetricsSession getMetricsSessionType() {
        return Metrics.MetricsSession.CAMERA_SESSION;
    }

    protected void setImageReviewEnabledFlag(boolean flag) {
        mIsImageReviewEnabled = flag;
    }
}
