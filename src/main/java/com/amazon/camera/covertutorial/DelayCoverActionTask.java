package com.amazon.camera.covertutorial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.amazon.android.os.MultipleProfileHelper;
import com.amazon.camera.CameraActivity;
import com.amazon.camera.covertutorial.CoverActionManager.CoverAction;
import com.amazon.camera.freetime.FreeTimeUtils;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.utils.MultiProfileHelper;
import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.policy.PolicyAttribute;

/**
 * Processes a cover action after an optional delay: records the cover state, launches the
 * camera when the lens was just exposed, and broadcasts the action to the active profile.
 * The action is dropped if the task is cancelled before the delay has passed.
 */
public class DelayCoverActionTask extends AsyncTask<Long, Integer, Boolean> {
    private static final String TAG = "DelayCoverActionTask";
    private static final String CAMERA_INTENT = "android.media.action.STILL_IMAGE_CAMERA";
    private static final int FFC_ID = 0;
    private static final int RFC_ID = 1;

    private final Context mContext;
    private final CoverAction mCoverAction;
    private final CoverAction mPreviousCoverAction;
    private final Metrics mMetrics;
    private final OobeChecker mOobeChecker;
    private final int mActiveProfileId;
    private final AmazonPolicyManager mPolicyManager;
    private final boolean mIsChildProfile;
    private final MultiProfileHelper mMultiProfileHelper;

    public CoverAction getCoverAction() {
        return mCoverAction;
    }

    public DelayCoverActionTask(CoverAction coverAction,
            CoverAction previousCoverAction,
            Context context) {
        // The foreground profile id and child status are captured here, at event time. Launch and
        // broadcast target that profile even if it changes during the delay.
        this(coverAction,
            previousCoverAction,
            context,
            new Metrics(Metrics.MetricsSession.CAMERA_SESSION,
                null,
                context,
                0,
                1),
            new OobeChecker(context),
            MultipleProfileHelper.getForegroundProfileId(),
            AmazonPolicyManager.newInstance(context),
            new MultiProfileHelper.DefaultMultiProfileHelper());
    }

    DelayCoverActionTask(CoverAction coverAction, CoverAction previousCoverAction, Context context,
            Metrics metrics, OobeChecker oobeChecker, int activeProfileId,
            AmazonPolicyManager policyManager, MultiProfileHelper multiProfileHelper) {
        mCoverAction = coverAction;
        mPreviousCoverAction = previousCoverAction;
        mContext = context;
        mMetrics = metrics;
        mOobeChecker = oobeChecker;
        mActiveProfileId = activeProfileId;
        mPolicyManager = policyManager;
        mMultiProfileHelper = multiProfileHelper;
        mIsChildProfile = FreeTimeUtils.isForegroundProfileAChild(mContext, mMultiProfileHelper);
    }

    @Override
    protected Boolean doInBackground(Long ... delays) {
        boolean isDelayCompleted = false;
        // Only the first argument is read. An empty argument list throws
        // ArrayIndexOutOfBoundsException, and a null delay throws on unboxing.
        Long delay = delays[0];

        if (delay < 0) {
            throw new IllegalArgumentException("Negative Delay Provided to Task");
        }
        try {
            // cancel(true) interrupts this sleep. The interrupt flag is restored and the
            // isCancelled() check below decides the result.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // True only when not cancelled. A cancelled task also gets onCancelled instead of
        // onPostExecute.
        if (!isCancelled()) {
            isDelayCompleted = true;
        }

        return isDelayCompleted;
    }

    @Override
    protected void onPostExecute(Boolean processAction) {
        if (processAction) {
            // Only a slide down counts as covered. Slide up and cover removal both record the lens
            // as uncovered.
            boolean cameraCovered = (CoverAction.DEVICE_SLID_DOWN == mCoverAction) ? true : false;
            // Persisted before the launch check. CoverActionManager reads this key to seed its
            // previous action, and SlideCoverTutorial reads a key of the same name as its lens
            // state.
            updateCoverState(cameraCovered);

            if (shouldLaunchCamera()) {
                launchCameraForActiveUser();
            } else if (wasCameraExposed()) {
                mMetrics.onCoverSlidUpAppAlreadyRunning();
            }

            // Child profiles get neither the camera launch nor the broadcast.
            if (!mIsChildProfile) broadcastActionToActiveUser();

            mMetrics.publishMetrics();
        }
    }

    /**
     * Launches the Camera for the Active User
     */
    private void launchCameraForActiveUser() {
        Log.i(TAG, "Launching camera from sliding the cover");
        mMetrics.onLaunchFromCover();
        // The lock-screen and cover-launch extras are set on every cover launch.
        Intent intent = new Intent(CAMERA_INTENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.amazon.camera.extra.LOCK_SCREEN_OK", true);
        intent.putExtra("com.amazon.camera.extra.COVER_LAUNCH", true);
        mMultiProfileHelper.startActivityForProfile(mContext, intent, mActiveProfileId);
    }

    /**
     * Broadcasts the CoverEvent for the active user profile
     *
     * Internally, we only handle camera launch behavior to process the cover action for the
     * currently active user. This method broadcasts the cover action to the current profile,
     * allowing other profile's apps to handle the cover action.
     *
     * Receivers must hold the permission given by
     * CoverActionManager.COVER_EVENT_RECEIVER_PERMISSION.
     */
    private void broadcastActionToActiveUser() {
        String action = null;
        switch (mCoverAction) {
        case DEVICE_SLID_UP:
            action = CoverActionManager.COVER_EVENT_INTENT_ACTION_SLIDE_UP;
            break;
        case DEVICE_SLID_DOWN:
            action = CoverActionManager.COVER_EVENT_INTENT_ACTION_SLIDE_DOWN;
            break;
        case COVER_REMOVED:
            action = CoverActionManager.COVER_EVENT_INTENT_ACTION_COVER_REMOVED;
            break;
        default:
            // Cannot broadcast this event.
            return;
        }

        Intent intent = new Intent(action);
        // Delivered only to the profile captured at construction, and only to receivers holding
        // the cover event permission.
        mMultiProfileHelper.sendBroadcastToProfile(mContext, intent, mActiveProfileId,
                CoverActionManager.COVER_EVENT_RECEIVER_PERMISSION);
    }

    /**
     * Persists the Camera Cover state to the default shared preferences
     *
     * @param cameraCovered Determines whether or not the camera lens is covered
     */
    private void updateCoverState(boolean cameraCovered) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putBoolean("pref_neptune_cover_state", cameraCovered);
        // commit() writes synchronously, so the new state is stored before the launch and
        // broadcast that follow.
        settingsEditor.commit();
        Log.i(TAG, "Setting cover state as: Camera " + (cameraCovered? "Covered" : "Uncovered"));
    }

    /**
     * The camera was exposed if it was previously covered and just uncovered
     *
     * @return If the camera was previously covered
     */
    private boolean wasCameraExposed() {
        return (mCoverAction == CoverAction.DEVICE_SLID_UP) &&
                (mPreviousCoverAction == CoverAction.DEVICE_SLID_DOWN);
    }

    /**
     * Determines if the camera app should be launched, from cover
     *
     * @return If <code>true</code>, the camera should launch. <code>False</code>, otherwise.
     */
    private boolean shouldLaunchCamera() {
        // isCameraDeviceInUse comes last because it opens the camera. Short-circuiting means it is
        // reached only when every other condition passes.
        return (wasCameraExposed()
                && CameraActivity.canActivityLaunchFromCover()
                && !mIsChildProfile
                && !mOobeChecker.isOobeActive()
                && !isCameraDeviceInUse());
    }

    /**
     * Determines whether or not the camera device is 'currently in use'
     *
     * @return If <code>true</code>, the camera device is currently in use. <code>False</code>,
     *         otherwise.
     */
    private boolean isCameraDeviceInUse() {
        // Starts as in use, so an exception from Camera.open() or a null result counts as in use
        // and blocks the launch.
        boolean isInUse = true;
        if (!isCameraDisabled()) {
            Camera openCamera = null;
            boolean openCameraSuccess = false;
            try {
                // Camera.open() returns null when there is no back-facing camera.
                openCamera = Camera.open();
                openCameraSuccess = openCamera != null;
                isInUse = !openCameraSuccess;
            } catch (Exception e) {
                Log.e(TAG, "Failed to open camera: " + e.toString());
            } finally {
                if (openCameraSuccess) {
                    // Released at once so the camera activity about to launch can open it.
                    openCamera.release();
                }
            }
        } else {
            // When policy disables the camera it is reported as not in use, without trying to open
            // it.
            isInUse = false;
        }
        return isInUse;
    }


    private boolean isCameraDisabled() {
        // A missing policy or a missing DISABLE attribute counts as not disabled.
        Policy cameraPolicy = mPolicyManager.getPolicy("POLICY_CAMERA");
        boolean cameraForcedOff = false;
        if (cameraPolicy != null) {
            PolicyAttribute cameraDisabledAttr = cameraPolicy.getAttribute("DISABLE");
            cameraForcedOff = (cameraDisabledAttr != null && cameraDisabledAttr.getBoolean());
        }
        return cameraForcedOff;
    }

    public static class OobeChecker {
        private static final String OOBE_ACTIVE = "isOOBEActive";
        private final Context mContext;

        public OobeChecker(Context context) {
            mContext = context;
        }

        /**
         * Any stored value other than 1 counts as setup finished.
         */
        public boolean isOobeActive() {
            // OOBE is treated as active when the setting is missing
            return Settings.Secure.getInt(mContext.getContentResolver(), OOBE_ACTIVE, 1) == 1;
        }
    }
}
