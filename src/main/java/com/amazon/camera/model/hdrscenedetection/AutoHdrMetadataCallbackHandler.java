package com.amazon.camera.model.hdrscenedetection;

import com.amazon.camera.callback.CameraMetadataListener;
import com.amazon.camera.model.PhotoModel;
import com.amazon.camera.model.hdrscenedetection.BacklightSeverityCalculator.SeverityRating;
import com.amazon.camera.ui.FadableView;
import com.amazon.camera.utils.ArgumentValidationUtils;

import java.util.Map;

/**
 * This class is responsible for handling the processing of the metadata from the camera prepares the required values
 * and publishes them to registered listeners from the metadata refresh,
 * and also sets the UI components depending on when metadata.
 * <p/>
 * It registers itself as a SeverityChangedListener with a
 * BacklightSeverityCalculator to calculate the valid HDR scene info from the
 * {@link #onCameraMetadata(java.util.Map)}.
 */
public class AutoHdrMetadataCallbackHandler implements CameraMetadataListener.MetadataHandler,
        BacklightSeverityCalculator.SeverityChangedListener {

    /** The last flash needed state received by this handler. */
    private boolean mFlashNeeded;

    /**
     * The last {@link SeverityRating} received by this handler. This field is
     * null until this handler has seen at least one severity update.
     */
    private SeverityRating mLatestSeverityRating;

    /**
     * Object to keep backlight severity scores and calculate current situation
     * based on setup.
     */
    private final BacklightSeverityCalculator mSeverityCalculator;

    /** The model in which to store the auto HDR trigger state. */
    private final PhotoModel mPhotoModel;

    /** The UI element indicating that auto HDR is triggered. */
    private final FadableView mActiveAdorner;

    /** The UI element indicating that auto HDR is not triggered. */
    private final FadableView mInactiveAdorner;

    /**
     * Constructor
     *
     * @param severityCalculator
     *            The severity calculator to use.
     * @param photoModel
     *            The {@link PhotoModel} to use.
     * @param activeAutoAdorner
     *            The view to present if auto hdr is firing.
     * @param inactiveAutoAdorner
     *            The view to present if auto hdr is not firing.
     */
    public AutoHdrMetadataCallbackHandler(final BacklightSeverityCalculator severityCalculator,
            final PhotoModel photoModel, final FadableView activeAutoAdorner,
            final FadableView inactiveAutoAdorner) {
        // All four collaborators are checked before any field is assigned or the handler is
        // registered.
        ArgumentValidationUtils.validateNotNull(severityCalculator, "severityCalculator",
                AutoHdrMetadataCallbackHandler.class);
        ArgumentValidationUtils.validateNotNull(photoModel, "photoModel",
                AutoHdrMetadataCallbackHandler.class);
        ArgumentValidationUtils.validateNotNull(activeAutoAdorner, "activeAutoAdorner",
                AutoHdrMetadataCallbackHandler.class);
        ArgumentValidationUtils.validateNotNull(inactiveAutoAdorner, "inactiveAutoAdorner",
                AutoHdrMetadataCallbackHandler.class);

        this.mSeverityCalculator = severityCalculator;
        this.mPhotoModel = photoModel;
        this.mActiveAdorner = activeAutoAdorner;
        this.mInactiveAdorner = inactiveAutoAdorner;

        // This runs last so that every field is set before a callback can arrive. The calculator
        // keeps one listener, so this replaces any listener registered on it before.
        this.mSeverityCalculator.setSeverityChangedListener(AutoHdrMetadataCallbackHandler.this);
    }

    /**
     * This runs on the thread that evaluated the severity. When that thread is inside
     * onCameraMetadata on this handler, the reentrant monitor lets it proceed, and the flash state
     * it sees is the one just read from the same metadata.
     */
    @Override
    public synchronized void onSeverityRatingChanged(final SeverityRating newRating) {
        this.mLatestSeverityRating = newRating;

        updateHdrAutoStateForSceneValues(newRating, this.mFlashNeeded);
    }

    /**
     * Sets the auto HDR state in the model and displays the proper adorner
     * based on the provided values.
     *
     * @param sceneBacklightSeverity
     *            The current backlight severity of the preview.
     * @param sceneNeedsFlash
     *            True: the camera has determined that a flash is needed,
     *            False otherwise.
     */
    private void updateHdrAutoStateForSceneValues(final SeverityRating sceneBacklightSeverity,
            final boolean sceneNeedsFlash) {
        // Flash takes precedence, so a scene that needs flash never fires auto HDR. A null rating,
        // which is the value before any update and after clear, never equals HIGH and also gives
        // false.
        boolean shouldFire = false;

        /*
         * Determine if we think HDR shutter should fire automatically using if
         * the camera has determined that a flash is needed and if the severity
         * rating from the SeverityChangedListener#onSeverityRatingChanged
         * callback is high
         */
        if(!sceneNeedsFlash && SeverityRating.HIGH.equals(sceneBacklightSeverity)) {
            shouldFire = true;
        }

        this.mPhotoModel.setHdrAutoShouldFire(shouldFire);

        showAutoHdrAdornerForSceneType(shouldFire);
    }

    /**
     * Sets the correct view to be visible depending on if we are going to fire
     * in HDR or not.
     *
     * @param isHdrScene
     *            the state of whether we are in an HDR scene or not.
     */
    private void showAutoHdrAdornerForSceneType(final boolean isHdrScene) {
        if(isHdrScene) {
            this.mActiveAdorner.fadeIn();
            this.mInactiveAdorner.fadeOut();
        } else {
            this.mActiveAdorner.fadeOut();
            this.mInactiveAdorner.fadeIn();
        }
    }

    @Override
    public synchronized void onCameraMetadata(final Map<String, Object> metadataMap) {
        // Each metadata value must be an Integer, or the cast throws ClassCastException. A missing
        // key gives null.
        final Integer flashNeededFlag = (Integer)metadataMap.get("aec_flash_needed");
        // The flash state is stored before the severity is evaluated, so a rating change fired
        // from evaluateNewSeverityData uses this frame's flash state.
        this.mFlashNeeded = checkIfFlashIsNeeded(flashNeededFlag);

        final Integer backlightSeverity = (Integer)metadataMap
                .get("histo_backlight_scene_severity");
        if (backlightSeverity != null) {
            this.mSeverityCalculator.evaluateNewSeverityData(backlightSeverity);
        }

        // A rating change already updates the model through the listener. This call applies a new
        // flash flag even when the rating is unchanged. A frame with neither key leaves the model
        // and adorners as they are.
        if (flashNeededFlag != null) {
            updateHdrAutoStateForSceneValues(this.mLatestSeverityRating, this.mFlashNeeded);
        }
    }

    /**
     * Check if the flashNeededFlag represents the camera flash is needed to
     * take photo.
     *
     * @param flashNeededFlag
     *            the metadata flag from camera metadata.
     * @return true if the camera flash is needed to take photo.
     */
    private boolean checkIfFlashIsNeeded(final Integer flashNeededFlag) {
        // if flash needed flag is null, just use previously cached value.
        final boolean needFlash;
        if(null == flashNeededFlag) {
            needFlash = this.mFlashNeeded;
        } else {
            // Any positive value means flash is needed. Zero and negative values mean it is not.
            needFlash = (flashNeededFlag.intValue() > 0);
        }

        return needFlash;
    }

    @Override
    public synchronized void clear() {
        // This restores the construction-time state: no rating, no flash, not firing. The adorners
        // keep what they last showed until the next update.
        this.mFlashNeeded = false;
        this.mLatestSeverityRating = null;
        this.mPhotoModel.setHdrAutoShouldFire(false);
        // After the reset, the calculator's last rating is UNKNOWN. The next evaluation that
        // yields HIGH or LOW therefore reports a change and refreshes the adorners.
        this.mSeverityCalculator.reset();
    }

}
