/*
 * Shows a captured sequence of bitmaps as a frame-flipping lenticular image and lets the user save
 * it or return to capture. The constructor keeps only the non-null frames and their matching JPEG
 * data. onCreateView inflates and orients the layout, and doOnStart wires the buttons and the hint
 * text. onResume then builds the saver and picks a controller: auto-play when touch-to-explore is
 * on, otherwise a motion tracker. Rotation events update the shared OrientationModel, the view's
 * orientation override and the text gravity. onPause saves unless the user left with the back
 * button, and the saved URI goes either to the calling activity or to the mission control stub.
 */
package com.amazon.camera.lenticular;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.amazon.boombox.widget.LenticularView;
import com.amazon.boombox.widget.controller.AutoPlayLenticularViewController;
import com.amazon.boombox.widget.controller.LenticularViewController;
import com.amazon.boombox.widget.controller.MotionTrackingLenticularViewController;
import com.amazon.camera.CameraActivity;
import com.amazon.camera.TouchToExploreInfoProvider;
import com.amazon.camera.TouchToExploreInfoProviderImpl;
import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.common.R;
import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.storage.AsyncPhotoSaver;
import com.amazon.camera.storage.PhotoSaver;
import com.amazon.camera.stubs.StubMissionControlInterface;
import com.amazon.camera.view.FragmentContainerLayout;
import com.amazon.camera.view.RotationEventListener;
import com.amazon.image.AmazonJPEG;
import com.ixtator.identifies.ServiceRegistry;

import java.util.ArrayList;

public class LenticularPreview extends Fragment
        implements RotationEventListener.RotationChangedListener, LenticularSaver.LenImageSavedCallback, LenticularView.FrameListener {

    private static final String TAG = LenticularPreview.class.getSimpleName();

    /**
     * Frames shown by the view, index-aligned with mData because the constructor adds to both
     * together; both lists are cleared in onPause once the fragment is exiting.
     */
    protected ArrayList<Bitmap> mPics = new ArrayList<Bitmap>();
    /**
     * JPEG data handed to the saver in one call; its size is reported to the photo metrics as the
     * frame count.
     */
    private ArrayList<AmazonJPEG> mData = new ArrayList<AmazonJPEG>();
    protected LenticularView mLenticularImageView;

    /**
     * Replaced on each resume and on each touch-to-explore toggle, and stopped in onPause.
     */
    protected LenticularViewController mLenticularController;

    /**
     * Loaded in doOnStart only when the hint text view exists; when it ends, the text is hidden.
     */
    Animation mFadeOutTextAnimation;

    /**
     * Makes onFrameChange treat the first frame change differently from the second: the first only
     * lowers sensitivity, and the second fades the hint.
     */
    private boolean mIsFirstFrame = true;

    /**
     * Layout Id of layout resource for fragment view
     */
    private int mLayoutId;
    /**
     * Flag to indicate when the exit button is clicked
     */
    protected boolean mClickExit;
    /**
     * Flag to indicate when this Lenticular image is saved
     */
    protected boolean mLentSaved;
    // LenticularSaver
    protected LenticularSaver mLentSaver;
    /**
     * Asynchronous saver that is resumed in onResume, suspended in onPause and passed to the
     * LenticularSaver when that is created.
     */
    protected PhotoSaver mPhotoSaver;
    // Interface to talk with calling class
    private LenCallback mLenCallback;

    /**
     * Filled in doOnStart with the default factory if nothing was set before; it supplies the
     * motion-tracking controller.
     */
    protected LenticularMotionTrackerFactory mLenticularMotionTrackerFactory;

    protected UtilitiesProvider mUtilitiesProvider;

    // flag set once the preview has been started
    private boolean mPreviewRestarted = false;
    // need to remember the default camera mode
    private Mode mDefaultCameraMode;
    // the widget view that exits Lenticular mode ("Exit Lenticular")
    private View mExitButton;
    // the widget view that saves the lenticular image
    private View mSaveButton;
    // back to capture mode button and back button
    private View mBackButton;
    // text preview
    private TextView mTextPreview;
    // the OrientationModel which synchronizes the device orientations
    protected OrientationModel mOrientationModel;
    /**
     * Root container of the inflated layout; set in onCreateView and rotated on each orientation
     * change.
     */
    protected FragmentContainerLayout mFragmentLayout;

    /**
     * Created on the first resume and reused after that; enabled on each resume and disabled on
     * each pause.
     */
    private RotationEventListener mRotationEventListener;
    // the secure session
    private SecureSession mSecureSession;
    // flag that the current intent is from Capture Lenticular
    private boolean mIsLenticularCaptureIntent;
    /**
     * Set by exit() and by the back listener; tells onPause to clear the frame lists.
     */
    private boolean mIsExiting = false;

    // Metrics Interface
    private Metrics mMetrics;
    // Platform Metrics Interface
    private Metrics mPhotoMetrics;

    /**
     * The Mission Control Interface
     */
    protected StubMissionControlInterface mStubMissionControlInterface;

    /**
     * Reports whether touch-to-explore is on and notifies the fragment when it toggles; the
     * listener is removed in onDestroy.
     */
    private TouchToExploreInfoProvider mTouchToExploreInfoProvider;

    /*
     * Constructor Initialize values
     */
    public LenticularPreview(Bitmap[] pics, AmazonJPEG[] data, SecureSession secureSession, LenCallback cb, Metrics metrics, Metrics photoMetrics,
            OrientationModel orientationModel, Mode defaultCameraMode, boolean isLenticularCaptureIntent, int layoutId,
            StubMissionControlInterface stubMissionControlInterface) {

        // Stores the injected collaborators as given; the utilities provider is always the default
        // one.
        mDefaultCameraMode = defaultCameraMode;
        mLenCallback = cb;
        mMetrics = metrics;
        mPhotoMetrics = photoMetrics;
        mUtilitiesProvider = new UtilitiesProvider.DefaultUtilitiesProvider();
        mOrientationModel = orientationModel;
        mSecureSession = secureSession;
        mLayoutId = layoutId;
        mIsLenticularCaptureIntent = isLenticularCaptureIntent;
        mStubMissionControlInterface = stubMissionControlInterface;

        // A null frame is dropped together with the data at the same index, so data must be at
        // least as long as pics; for example, pics [a, null, c] keeps data[0] and data[2].
        for (int i = 0; i < pics.length; i++) {
            if (pics[i] != null) {
                mPics.add(pics[i]);
                mData.add(data[i]);
            }
        }

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The storage provider factory comes from the service registry; the saver must exist
        // before onResume calls resume on it.
        mPhotoSaver = new AsyncPhotoSaver(ServiceRegistry.getService(CameraServiceRegistryKeys.STORAGE_PROVIDER_FACTORY), mUtilitiesProvider);

        mTouchToExploreInfoProvider = new TouchToExploreInfoProviderImpl(getActivity());

        // A touch-to-explore toggle rebuilds the controller only after onResume has created the
        // first one. Before that, the null check makes these callbacks no-ops. The old controller
        // is stopped, and the new one runs at once while resumed, else from the next onResume.
        mTouchToExploreInfoProvider.setTouchToExploreChangeListener(new TouchToExploreInfoProvider.TouchToExploreChangeListener() {
            @Override
            public void onTouchToExploreEnabled() {
                if (mLenticularController != null) {
                    mLenticularController.stop();
                    initializeControlsForAccessibility();
                    if (isResumed()) {
                        mLenticularController.start();
                    }
                }
            }
            @Override
            public void onTouchToExploreDisabled() {
                if (mLenticularController != null) {
                    mLenticularController.stop();
                    initializeControlsNoAccessibility();
                    if (isResumed()) {
                        mLenticularController.start();
                    }
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        doOnStart();
    }

    /**
     * Looks up views in the fragment's root view, so it only works once onCreateView has returned
     * a view.
     */
    private View findViewById(int id) {
        return getView().findViewById(id);
    }

    /**
     * Start Lenticular Preview
     */
    public void doOnStart() {
        // Update secure state
        if (mPreviewRestarted) {
            // On each start after the first, a switch into secure mode is reported to the caller
            // and the preview exits; the rest of this method still runs.
            if (mSecureSession.inSecureMode()) {
                mLenCallback.onChangeToSecureMode();
                exit();
            }
        }
        // Marks that the first start has happened, so only later starts check secure mode.
        mPreviewRestarted = true;

        mLenticularImageView = (LenticularView) findViewById(R.id.image_preview);
        if (mLenticularMotionTrackerFactory == null) {
            mLenticularMotionTrackerFactory = new LenticularMotionTrackerFactory.DefaultLenticularMotionTrackerFactory();
        }
        // ensure exit lenticular button is handled gracefully by checking for NULL
        mExitButton = findViewById(R.id.exit_button);
        if (mExitButton != null) {
            mExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Assumes the host is a CameraActivity; switches to the remembered default
                    // mode without setting mClickExit, so onPause will still save.
                    CameraActivity camActivity = (CameraActivity) getActivity();
                    camActivity.switchToMode(mDefaultCameraMode);
                }
            });
        }

        mBackButton = findViewById(R.id.btn_lenticular_return_to_capture);

        // system back button
        View mSystemBackButton = findViewById(R.id.btn_back);

        // Shared by the on-screen return button and the back button. mClickExit makes onPause skip
        // its forced save, and mIsExiting makes it free the frame lists.
        View.OnClickListener backButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Records the return without a save; saveLenticular records the same event with
                // true.
                mMetrics.onLenBackToCapture(false);
                mClickExit = true;
                mIsExiting = true;

                if (mLentSaved) {
                    // if the lenticular was saved, and user requests to exit without saving,
                    // delete the last lenticular saved
                    mLentSaver.deleteLastLenticular();
                }
                exit();
            }
        };

        if (mBackButton != null) {
            mBackButton.setOnClickListener(backButtonClickListener);
        }

        if (mSystemBackButton != null) {
            mSystemBackButton.setOnClickListener(backButtonClickListener);
        }

        mSaveButton = findViewById(R.id.save_btn);
        // Saves at most once, announces success and notifies the caller. Under a capture intent it
        // does not exit; the activity is finished from onLenticularImageSaved instead.
        View.OnClickListener saveButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLenticular();
                mSaveButton.announceForAccessibility(getResources().getString(R.string.accessibility_lenticular_save_success));
                mLenCallback.onLenticularSaved();
                if (!mIsLenticularCaptureIntent) {
                    exit();
                }
            }
        };
        // mSaveButton is used without a null check, so the layout must contain save_btn.
        mSaveButton.setOnClickListener(saveButtonClickListener);

        // Sets focus on the save button for accessibility users so that the order in which views are focused is predictable
        mSaveButton.requestFocus();

        mTextPreview = (TextView) findViewById(R.id.text_preview);
        // Called before the null check below; setPreviewTextGravity checks for null itself.
        setPreviewTextGravity();

        if (mTextPreview != null) {
            mFadeOutTextAnimation = AnimationUtils.loadAnimation(
                    mTextPreview.getContext(),
                    R.anim.fadeout_background);
            mFadeOutTextAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mTextPreview.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void onRotationChanged(int rotation) {
        // The model is written only when the value changed, but the view override and the UI
        // update run on every event.
        if (rotation != mOrientationModel.getOrientation()) {
            mOrientationModel.setOrientation(rotation);
        }
        setTrackingOrientationOverride();
        updateUiForNewOrientation();
    }

    private void setTrackingOrientationOverride() {
        // Rotations 0 and 180 count as portrait, and 90 and 270 as landscape; for example, 270 %
        // 180 = 90, which gives landscape.
        if (mOrientationModel.getOrientation() % 180 == 0) {
            mLenticularImageView.setOrientationOverride(Configuration.ORIENTATION_PORTRAIT);
        }
        else {
            mLenticularImageView.setOrientationOverride(Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Rotates the whole layout by the model's compensation with animation, unlike the unanimated
     * first set in onCreateView.
     */
    protected void updateUiForNewOrientation() {
        if (mFragmentLayout != null) {
            mFragmentLayout.setOrientation(mOrientationModel.getOrientationCompensation(), true);
        }
        setPreviewTextGravity();
    }

    /**
     * Set the orientation of Lenticular preview text
     */
    public void setPreviewTextGravity() {
        if (mTextPreview != null) {
            // Despite its name, this variable holds the vertical gravity: top in portrait, bottom
            // otherwise.
            int landscape = Gravity.TOP;
            if (mOrientationModel.getOrientation() % 180 != 0) {
                landscape = Gravity.BOTTOM;
            }

            // The vertical gravity is combined with CENTER; for example, orientation 90 gives
            // BOTTOM | CENTER.
            mTextPreview.setGravity(landscape | Gravity.CENTER);
            mTextPreview.invalidate();
        }

    }
    /**
     * Sets up the OrientationEventListener to make the UI react to device rotation.
     */
    protected void setupOrientationListener() {
        // The listener is reused across resumes; enable registers this fragment to receive
        // onRotationChanged.
        if (mRotationEventListener == null) {
            mRotationEventListener = new RotationEventListener(getActivity());
        }
        mRotationEventListener.enable(this);
    }

    /**
     * Saves the Lenticular image once.
     */
    public void saveLenticular() {
        // Saves a Lenticular
        if (!mLentSaved) {
            // mLentSaved guards against double saves, because both the save button and onPause
            // call here; the metrics fire only on the first call.
            mMetrics.onLenPhotoSave();
            mMetrics.onLenBackToCapture(true);
            mPhotoMetrics.onLenSave(mData.size());
            mPhotoMetrics.onPause();

            // LenticularSaver receives all the JPEG data and later reports the result through
            // onLenticularImageSaved.
            mLentSaver.saveImage(mData);

            // Also lets the back listener delete this save through deleteLastLenticular.
            mLentSaved = true;
        }

    }

    public void exit() {
        Log.i(TAG, "Exit Lenticular preview");
        mIsExiting = true;
        // Removes this fragment by popping the back stack; mIsExiting is set first, so the onPause
        // that follows clears the frame lists.
        getFragmentManager().popBackStack();
    }

    /**
     * Inflates the fragment layout and applies the initial orientation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(mLayoutId, container, false);
        mFragmentLayout = (FragmentContainerLayout) v.findViewById(R.id.app_root);
        // An unknown orientation falls back to zero compensation; both branches set the
        // orientation without animation because the view is new.
        if (mOrientationModel.getOrientation() != OrientationEventListener.ORIENTATION_UNKNOWN) {
            mFragmentLayout.setOrientation(mOrientationModel.getOrientationCompensation(), false);
        } else {
            mFragmentLayout.setOrientation(0, false);
        }

        return v;

    }

    /**
     * Called when the fragment resumes.
     * Initializes the Lenticular saver, view and orientation listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The photo saver is resumed before the LenticularSaver that wraps it is built, and the
        // view set up below was found by doOnStart during onStart.
        mPhotoSaver.resume(getActivity());
        initializeLenticularSaver();
        initializeLenticularView();
        mMetrics.onLenPreviewResume();
        setupOrientationListener();
        mUtilitiesProvider.fixBackgroundTileRepeat(getActivity(), R.id.top_chrome_container, R.id.control_panel);
    }

    protected void initializeLenticularSaver() {
        // Created once and kept across pauses, so mLentSaved and deleteLastLenticular refer to the
        // same saver.
        if (mLentSaver == null) {
            mLentSaver = new LenticularSaver(getActivity(), mSecureSession, mPhotoSaver, this);
        }

    }

    private void initializeLenticularView() {
        // Chooses and assigns the controller first, because start() below needs it.
        initializeAccessibilityDependentComponents();

        mLenticularImageView.setBitmaps(mPics);

        setTrackingOrientationOverride();
        updateUiForNewOrientation();
        mLenticularController.start();
        mLenticularImageView.announceForAccessibility(getResources().getString(R.string.accessibility_lenticular_preview));
    }

    private void initializeAccessibilityDependentComponents() {
        if (mTouchToExploreInfoProvider.isTouchToExploreEnabled()) {
            initializeControlsForAccessibility();
        } else {
            initializeControlsNoAccessibility();
        }
    }

    /**
     * Touch-to-explore path: frames play on their own and the hint text is hidden, and no frame
     * listener is added here.
     */
    private void initializeControlsForAccessibility() {
        mLenticularController = new AutoPlayLenticularViewController();
        if (mTextPreview != null) {
            mTextPreview.setVisibility(View.GONE);
        }
        mLenticularController.setView(mLenticularImageView);
        logSelectedController();
    }

    private void initializeControlsNoAccessibility() {
        // Motion-tracking path: the hint text is shown, and this fragment listens for frame
        // changes so it can fade the text.
        mLenticularController = mLenticularMotionTrackerFactory.createLenticularMotionTracker(getActivity());
        if (mTextPreview != null) {
            mTextPreview.setVisibility(View.VISIBLE);
        }
        mLenticularImageView.addFrameListener(this);
        mLenticularController.setView(mLenticularImageView);
        logSelectedController();
    }

    @Override
    public void onPause() {
        // Playback and rotation handling stop before any save is forced.
        mLenticularController.stop();
        mRotationEventListener.disable();

        if (!mClickExit) {
            // force a save if not selected
            saveLenticular();
        }

        // Clear a bunch of data if we are exiting
        if(mIsExiting) {
            mPics.clear();
            mData.clear();
        }

        // Suspended only after the forced save has been handed to the saver.
        mPhotoSaver.suspend();

        super.onPause();
    }

    // Exits Lenticular Mode, and return to registered caller
    private void doReturnToCaller(Uri lastImageUri) {
        // Returns the saved image URI with RESULT_OK and finishes the host activity.
        Intent resultIntent = new Intent();
        resultIntent.setData(lastImageUri);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }


    @Override
    public void onLenticularImageSaved(ImageDescriptor imageDescriptor, Uri uri, String message) {
        // If we are in an "Lenticular capture intent" environment, which means we were invoked by the camera intent,
        // return the image URI to the caller.
        // Otherwise, notify the mission control interface.
        if (mIsLenticularCaptureIntent) {
            doReturnToCaller(uri);

        } else {
            // Without a capture intent and without the stub, the saved result is not passed on.
            if (mStubMissionControlInterface != null) {
                mStubMissionControlInterface.onLenticularTaken(imageDescriptor, uri, message);
            }
        }

    }

    @Override
    public void onFrameChange(int currentFrame) {
        // Acts only while the hint is visible and its fade has not started. The first change
        // lowers motion sensitivity; the next starts the fade, removes this listener so later
        // frames are ignored, and restores normal sensitivity.
        if (mFadeOutTextAnimation != null && mTextPreview != null) {
            if (!mFadeOutTextAnimation.hasStarted() && mTextPreview.getVisibility() != View.GONE) {
                if (mIsFirstFrame) {
                    toggleLowSensitivity(true);
                    mIsFirstFrame = false;
                } else {
                    mTextPreview.startAnimation(mFadeOutTextAnimation);
                    mLenticularImageView.removeFrameListener(this);
                    toggleLowSensitivity(false);
                }
            }
        }
    }

    /**
     * Switches low sensitivity on the motion tracking controller, if one is in use.
     */
    private void toggleLowSensitivity(boolean lowSensitivity) {
        // Only the motion-tracking controller has a sensitivity setting; other controllers are
        // left unchanged.
        if (mLenticularController instanceof MotionTrackingLenticularViewController) {
            ((MotionTrackingLenticularViewController) mLenticularController).setIsLowSensitivity(lowSensitivity);
        }
    }

    private void logSelectedController() {
        if (mLenticularController != null) {
            Log.i(TAG, "Control playback with " + mLenticularController.getClass().getSimpleName());
        } else {
            Log.i(TAG, "No controller selected.");
        }
    }

    /**
     * Callbacks to the calling class for secure mode changes and saved lenticulars.
     */
    public interface LenCallback {
        /**
         * onChangeToSecureMode fires from doOnStart just before exiting; onLenticularSaved fires
         * from the save button after saving.
         */
        public void onChangeToSecureMode();
        public void onLenticularSaved();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the toggle listener so its callbacks no longer rebuild the controller after
        // destroy.
        mTouchToExploreInfoProvider.removeTouchToExploreChangeListener();
    }

}
