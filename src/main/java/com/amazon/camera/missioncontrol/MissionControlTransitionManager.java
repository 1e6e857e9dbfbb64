/*
 * Holds the state shared by MissionControl transition managers and enforces their call order.
 * onAttach supplies the context and the MissionControl interface, and initializeDisplay supplies
 * the preview, display size and aspect ratio; only then may showMissionControl or
 * hideMissionControl run. Each transition hands the margin work to a subclass and then records the
 * layout orientation, which the next transition reads.
 */
package com.amazon.camera.missioncontrol;

import android.content.Context;
import android.graphics.Point;

import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.stubs.StubMissionControlInterface;
import com.amazon.camera.ui.ResizablePreview;
import com.amazon.camera.utils.ArgumentValidationUtils;
import com.amazon.camera.utils.Ratio;

/**
 * Base class for MissionControl transition managers. Performs initialization and
 * a few other common tasks.
 */
public abstract class MissionControlTransitionManager {

    // Layout orientation at the last show/hide transition; -1 until the first transition.
    protected int mOrientationAtLastTransition = -1;
    protected final OrientationModel mOrientationModel;
    protected StubMissionControlInterface mMissionControlInterface;
    protected ResizablePreview mResizablePreview;
    protected Point mDisplaySize;
    protected Ratio mAspectRatio;
    protected Context mContext;

    /**
     * Set by onAttach and initializeDisplay respectively; nothing in these classes clears them.
     */
    private boolean mAttached;
    private boolean mInitialized;

    public MissionControlTransitionManager(final OrientationModel orientationModel) {
        ArgumentValidationUtils.validateNullArg(orientationModel, "orientationModel", getClass());
        this.mOrientationModel = orientationModel;
    }

    public void onAttach(final Context context, final StubMissionControlInterface missionControlInterface) {
        ArgumentValidationUtils.validateNullArg(context, "context", getClass());
        ArgumentValidationUtils.validateNullArg(missionControlInterface,
                "missionControlInterface", getClass());

        this.mContext = context;
        this.mMissionControlInterface = missionControlInterface;
        this.mAttached = true;
    }

    /**
     * The orientation is recorded after resizing, so the subclass sees the orientation from the
     * previous transition. Before the first transition that value is -1, unless a constructor
     * preset it.
     */
    public void showMissionControl(final boolean animate) {
        validateReadyForTransition();
        resizePreviewToMissionControl(animate);
        mOrientationAtLastTransition = mOrientationModel.getLayoutOrientation();
    }

    public void hideMissionControl(final boolean animate) {
        validateReadyForTransition();
        resizePreviewToDefault(animate);
        mOrientationAtLastTransition = mOrientationModel.getLayoutOrientation();
    }

    /**
     * Initializes the MissionControlTransitionManager with display information and UI object
     * references.
     */
    protected void initializeDisplay(final ResizablePreview resizablePreview,
                                     final Point displaySize,
                                     final Ratio aspectRatio) {

        ArgumentValidationUtils.validateNullArg(displaySize, "displaySize", getClass());
        ArgumentValidationUtils.validateNullArg(resizablePreview, "resizablePreview", getClass());
        ArgumentValidationUtils.validateNullArg(aspectRatio, "aspectRatio", getClass());

        this.mResizablePreview = resizablePreview;
        this.mDisplaySize = displaySize;
        this.mAspectRatio = aspectRatio;
        // Calling this again replaces the views and sizes, so new views can be supplied without
        // attaching again.
        this.mInitialized = true;
    }

    /**
     * Checks attachment first and initialization second, so when both are missing the attach
     * failure is the one reported as IllegalStateException.
     */
    private void validateReadyForTransition() {
        if (!mAttached) {
            throw new IllegalStateException(
                    "Transition manager has not been attached");
        }

        if (!mInitialized) {
            throw new IllegalStateException(
                    "Transition manager has not been initialized with the latest views");
        }
    }

    /**
     * Subclasses read the fields set above; show and hide call these only after
     * validateReadyForTransition passes.
     */
    protected abstract void resizePreviewToDefault(final boolean animate);
    protected abstract void resizePreviewToMissionControl(final boolean animate);
}
