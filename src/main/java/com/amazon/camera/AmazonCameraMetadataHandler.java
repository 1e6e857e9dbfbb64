package com.amazon.camera;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.amazon.camera.model.hdrscenedetection.HdrSceneDetectionModel;

import java.util.Map;

/**
 * AmazonCameraMetadataHandler handles metadata received from the camera driver.
 *
 */
public class AmazonCameraMetadataHandler implements CameraMetadataHandlerInterface {
    private final View mViewRoot;
    private final Handler mHandler;
    private final Context mContext;
    private ListPreference mHdrPreference;
    private View mHdrRecommendationAdorner;
    /**
     * Set when the user taps the visible adorner; while set, recommendations no longer show or
     * hide it until HDR is turned off or the recommendation is reset.
     */
    private boolean mHdrRecommendationAccepted = false;

    private boolean mAnnounceAccessibility = true;
    private boolean mEnableHdrRecommendation = true;

    private final String HDR_PREFERENCE_ON;
    private final String HDR_PREFERENCE_OFF;

    private final EnhancedCamera.MetadataCallback mCameraMetaDataCallback;
    private HdrRecommendationListener mHdrRecListener = null;
    private HdrSceneDetectionModel mHdrSceneDetectionModel;
    private FpsListener mFpsListener = null;

    // Use 2000ms as anti-jitter architecture for HDR recommendation.
    private static final long HDR_RECOMMENDATION_UPDATE_INTERVAL = 2000;
    /**
     * Time of the last positive result or last hide. A negative result hides the adorner only 2000
     * ms after that, e.g. positive at t=0, negative at t=1500 is ignored, negative at t=2000 hides
     * it.
     */
    private long mPreviousHdrUpdateTime = 0;

    private static final String KEY_METADATA_BACKLIGHT_SEVERITY = "histo_backlight_scene_severity";

    private static final String KEY_METADATA_FRAME_RATE = "frame_rate";
    /**
     * A frame rate below 0.1 resets the counter, and FPS is reported only after 20 consecutive
     * valid readings.
     */
    private static final float MINIMUM_THRESHOLD_FOR_VALID_FRAMERATE = 0.1f;
    private static final int NUM_FRAMES_FOR_FPS_CONVERGENCE = 20;
    private int mFrameCounter = 0;

    /**
     * Reads the HDR on/off values from resources and looks up the adorner, so viewRoot must
     * already contain the inflated layout.
     */
    AmazonCameraMetadataHandler(final Context context, final View viewRoot,
            final Handler handler, final HdrSceneDetectionModel hdrSceneDetectionModel) {
        mContext = context;
        mViewRoot = viewRoot;
        mHandler = handler;

        HDR_PREFERENCE_ON =
                mContext.getString(com.amazon.camera.common.R.string.pref_camera_ae_bracket_hdr_value_hdr);
        HDR_PREFERENCE_OFF =
                mContext.getString(com.amazon.camera.common.R.string.pref_camera_ae_bracket_hdr_value_off);
        mCameraMetaDataCallback = new CameraMetaDataCallback();
        mHdrSceneDetectionModel = hdrSceneDetectionModel;

        initializeHdrRecommendationAdorner();
    }

    /**
     * Constructor to be used for unit testing of methods NOT requiring application context
     *
     * @param context A mock or test context.
     * @param hdrOn A HDR_PREFERENCE String value to be used as the HDR on parameter value.
     * @param hdrOff A HDR_PREFERENCE String value to be used as the HDR off parameter value.
     * @param metaDataCallback A MetadataCallback to be used for testing this class.
     */
    AmazonCameraMetadataHandler(final Context context, final String hdrOn, final String hdrOff,
            final EnhancedCamera.MetadataCallback metaDataCallback, View viewRoot,
            HdrSceneDetectionModel hdrSceneDetectionModel) {
        mContext = context;
        mViewRoot = viewRoot;
        // Without a handler, recommendations run synchronously on the thread delivering metadata.
        mHandler = null;

        HDR_PREFERENCE_ON = hdrOn;
        HDR_PREFERENCE_OFF = hdrOff;
        mCameraMetaDataCallback = metaDataCallback;
        // The adorner is not looked up here; it stays null, and display steps are skipped, until
        // initializeHdrRecommendationAdorner is called.
        mHdrSceneDetectionModel = hdrSceneDetectionModel;
    }

    /*
     * HDR Recommendation methods/classes
     */

    /* (non-Javadoc)
     * @see com.amazon.camera.CameraMetadataHandlerInterface#getMetaDataCallback()
     */
    @Override
    public EnhancedCamera.MetadataCallback getMetaDataCallback() {
        // Callers get null until setHdrPreference has been given a non-null preference.
        return mHdrPreference == null ? null : mCameraMetaDataCallback;
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.CameraMetadataHandlerInterface#resetHdrRecommendation()
     */
    @Override
    public void resetHdrRecommendation() {
        mHdrRecommendationAccepted = false;
        if (mHdrRecommendationAdorner != null) {
            mHdrRecommendationAdorner.setVisibility(View.GONE);
        }
        // The model is dereferenced unchecked, so it must be non-null when this is called.
        mHdrSceneDetectionModel.resetHdrModel();
    }

    /**
     * Setup the display and listener based on the current HDR recommendation.
     *
     * @param recommended If the recommendation is true or not
     */
    protected synchronized void onHdrRecommended(boolean recommended) {
        // Synchronized with enable/disable so the flag cannot change partway through an update.
        if (mEnableHdrRecommendation && mHdrPreference != null) {
            // Turning HDR off clears an earlier acceptance, so the adorner can be shown again.
            if (HDR_PREFERENCE_OFF.equals(mHdrPreference.getValue())) {
                mHdrRecommendationAccepted = false;
            }

            // There is no reason to do any display stuff if preference was already set
            if (!mHdrRecommendationAccepted && mHdrRecommendationAdorner != null
                    && !HDR_PREFERENCE_ON.equals(mHdrPreference.getValue())) {

                if (recommended) {
                    // Every positive result restarts the anti-jitter window, even while the
                    // adorner is already visible.
                    mPreviousHdrUpdateTime = System.currentTimeMillis();
                    // The announcement and listener call happen only on the hidden-to-visible
                    // transition, not on each positive frame.
                    if (mHdrRecommendationAdorner.getVisibility() != View.VISIBLE) {
                        mHdrRecommendationAdorner.setVisibility(View.VISIBLE);
                        if (mAnnounceAccessibility) {
                            mHdrRecommendationAdorner.announceForAccessibility(mContext
                                    .getString(com.amazon.camera.common.R.string.accessibility_hdr_recommendation_triggered));
                        }

                        if (mHdrRecListener != null) {
                            mHdrRecListener.onHdrRecommendationTriggered(recommended);
                        }
                    }

                } else {
                    // Anti-jitter architecture
                    if (System.currentTimeMillis() - mPreviousHdrUpdateTime >=
                            HDR_RECOMMENDATION_UPDATE_INTERVAL) {
                        mPreviousHdrUpdateTime = System.currentTimeMillis();

                        if (mHdrRecommendationAdorner.getVisibility() == View.VISIBLE) {
                            if (mAnnounceAccessibility) {
                                mHdrRecommendationAdorner.announceForAccessibility(mContext
                                        .getString(com.amazon.camera.common.R.string.accessibility_hdr_recommendation_canceled));
                            }
                            mHdrRecommendationAccepted = false;
                            if (mHdrRecommendationAdorner != null) {
                                mHdrRecommendationAdorner.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Computes if HDR should be recommended and updates UI with the recommendation
     *
     * @param metadataMap metadataMap from which HDR recommendation is inferred
     */
    private void runHdrRecommendation(final Map<String, Object> metadataMap) {
        // The runnable reads metadataMap when it runs; with a handler that is after this method
        // returns, so later changes to the map are seen.
        Runnable onRecommendationRunnable = new Runnable() {
            @Override
            public void run() {
                onHdrRecommended(shouldRecommendHdr(metadataMap));
            }
        };

        if (mHandler != null) {
            mHandler.post(onRecommendationRunnable);
        } else {
            onRecommendationRunnable.run();
        }
    }

    /**
     * Processes the camera metadata for FPS information.
     *
     * @param metadataMap metadataMap from which metrics data is taken
     */
    private void processFpsData(final Map<String, Object> metadataMap) {
        // A missing key is ignored; a value that is not a Float throws ClassCastException.
        final Float framerate = (Float) metadataMap.get(KEY_METADATA_FRAME_RATE);
        if (framerate != null) {
            if (framerate < MINIMUM_THRESHOLD_FOR_VALID_FRAMERATE) {
                mFrameCounter = 0;
            } else if (mFrameCounter < NUM_FRAMES_FOR_FPS_CONVERGENCE) {
                // Just keep track of the frame counter, the value will be discarded if not converged
                ++mFrameCounter;
            }

            // Once converged, every valid frame is reported; one invalid frame resets the count
            // and 20 more are needed.
            if (mFpsListener != null && mFrameCounter >= NUM_FRAMES_FOR_FPS_CONVERGENCE) {
                mFpsListener.onFpsDataAvailable(framerate);
            }
        }
    }

    /**
     * Decision to invoke the HDR recommendation
     *
     * @param metadataMap metadataMap from which HDR recommendation is inferred
     * @return boolean that is whether to recommend HDR
     */
    private boolean shouldRecommendHdr(final Map<String, Object> metadataMap) {
        return isRecommendationConfident(metadataMap);
    }

    /**
     * Check the confidence of the HDR recommendation from histogram metadata callback
     *
     * @param metadataMap metadataMap from which HDR recommendation is inferred
     * @return boolean indicating whether to recommend HDR i.e. confidence is high
     */
    private boolean isRecommendationConfident(final Map<String, Object> metadataMap) {
        boolean confidence = false;
        // Without a severity value, HDR is never recommended for this frame.
        if (metadataMap.get(KEY_METADATA_BACKLIGHT_SEVERITY) == null) {
            confidence = false;
        } else {
            // The severity value must be an Integer or this cast throws.
            int severity = (Integer) metadataMap.get(KEY_METADATA_BACKLIGHT_SEVERITY);
            confidence = mHdrSceneDetectionModel.isRecommendationConfident(severity);
        }

        return confidence;
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.CameraMetadataHandlerInterface#setHdrPreference(com.amazon.camera.ListPreference)
     */
    @Override
    public void setHdrPreference(final ListPreference hdrPreference) {
        mHdrPreference = hdrPreference;
    }

    /**
     * Initializes the HDR recommendation adorner. Override if adorner location is different
     */
    public void initializeHdrRecommendationAdorner() {
        // If the layout has no adorner view, no click handling is installed.
        mHdrRecommendationAdorner =
                mViewRoot.findViewById(com.amazon.camera.common.R.id.hdr_recommendation_adorner);
        if (mHdrRecommendationAdorner != null) {
            mHdrRecommendationAdorner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mHdrRecListener == null) {
                        // A tap fails unless setHdrRecommendationAcceptedListener has been called
                        // first.
                        throw new IllegalStateException(
                                "PremiumCameraMetadataHandler HdrRecommendationListener cannot be null");
                    }
                    // Taps while the adorner is hidden are ignored and do not mark acceptance.
                    if (mHdrRecommendationAdorner.getVisibility() == View.VISIBLE) {
                        mHdrRecListener.onHdrRecommendationAdornerClicked(mHdrRecommendationAdorner);
                        mHdrRecommendationAccepted = true;
                    }
                }
            });
        }
    }

    /**
     * Sets a HdrRecommendationListener listener for {@link onHdrRecommendationAdornerClicked} event.
     *
     * @param listener The HdrRecommendationListener to be set.
     */
    @Override
    public void setHdrRecommendationAcceptedListener(HdrRecommendationListener listener) {
        mHdrRecListener = listener;
    }

    @Override
    public void setFpsListener(FpsListener fpsListener) {
        mFpsListener = fpsListener;
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.CameraMetadataHandlerInterface#enableAsyncAccessibilityAnnoucements()
     */
    @Override
    public void enableAsyncAccessibilityAnnoucements() {
        mAnnounceAccessibility = true;
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.CameraMetadataHandlerInterface#disableAsyncAccessibilityAnnoucements()
     */
    @Override
    public void disableAsyncAccessibilityAnnoucements() {
        mAnnounceAccessibility = false;
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.CameraMetadataHandlerInterface#enableHdrRecommendation()
     */
    @Override
    public synchronized void enableHdrRecommendation() {
        // Synchronized so the change is ordered against a running onHdrRecommended.
        mEnableHdrRecommendation = true;
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.CameraMetadataHandlerInterface#disableHdrRecommendation()
     */
    @Override
    public synchronized void disableHdrRecommendation() {
        mEnableHdrRecommendation = false;
    }

    /**
     * Internal implementation of the MetadataCallback, protected because if derived from to add
     * functionality, we also usually need a method to turn it on and off in order to make sure we
     * remove it if the feature using it is turned off.
     */
    protected class CameraMetaDataCallback implements EnhancedCamera.MetadataCallback {

        @Override
        public void onCameraMetadata(final Map<String, Object> dataMap,
                final android.hardware.Camera camera) {
            // The recommendation is queued or run inline before FPS processing, which always runs
            // on the calling thread.
            runHdrRecommendation(dataMap);
            processFpsData(dataMap);
        }
    }
}
