/*
 * Computes and applies preview margins for the video camera as MissionControl is shown or hidden,
 * sharing the base class's call-order checks and last-transition orientation. The MissionControl
 * layout matches the photo camera's: the preview shrinks by the viewfinder offsets along the long
 * axis and is centered across the other. The default layout instead insets the preview by the
 * letterbox height on two sides and asks the LetterboxManager to show the letterbox. The vidsnap
 * button is disabled while an animation runs, and a pause flag guarded by this object's lock keeps
 * the default-layout completion from touching the UI.
 */
package com.amazon.camera.missioncontrol;

import android.graphics.Point;
import android.widget.ImageView;

import com.amazon.camera.R;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.ui.LetterboxManager;
import com.amazon.camera.ui.ResizablePreview;
import com.amazon.camera.utils.ArgumentValidationUtils;
import com.amazon.camera.utils.Ratio;

/**
 * Specialization of {@link com.amazon.camera.missioncontrol.MissionControlTransitionManager} to provide handling
 * for the transition between the video camera and MissionControl.
 */
public class VideoCameraMissionControlTransitionManager extends MissionControlTransitionManager {

    private final LetterboxManager mLetterboxManager;
    private ImageView mVidsnapButton;
    /**
     * Written by onPause and onResume and read by the default-layout completion listener, all
     * under this object's monitor.
     */
    private boolean mPaused;

    public VideoCameraMissionControlTransitionManager(final OrientationModel orientationModel,
                                                      final LetterboxManager letterboxManager) {
        super(orientationModel);
        ArgumentValidationUtils.validateNullArg(letterboxManager, "letterboxManager", getClass());

        this.mLetterboxManager = letterboxManager;
    }

    /**
     * Package private constructor that presets the orientation at the last transition.
     */
    VideoCameraMissionControlTransitionManager(final OrientationModel orientationModel,
                                               final LetterboxManager letterboxManager,
                                               final int orientationAtLastTransition) {
        super(orientationModel);
        ArgumentValidationUtils.validateNullArg(letterboxManager, "letterboxManager", getClass());

        this.mLetterboxManager = letterboxManager;
        mOrientationAtLastTransition = orientationAtLastTransition;
    }

    public void initializeDisplay(final ResizablePreview previewContainer,
                                  final Point displaySize,
                                  final Ratio aspectRatio,
                                  final ImageView vidsnapButton) {

        ArgumentValidationUtils.validateNullArg(vidsnapButton, "vidsnapButton", getClass());
        super.initializeDisplay(previewContainer, displaySize, aspectRatio);
        this.mVidsnapButton = vidsnapButton;
    }

    /**
     * Synchronized with the listener's check, so any completion callback that runs after a pause
     * sees it.
     */
    public synchronized void onResume() {
        mPaused = false;
    }

    public synchronized void onPause() {
        mPaused = true;
    }

    @Override
    protected void resizePreviewToMissionControl(boolean animate) {
        int topMargin;
        int rightMargin;
        int bottomMargin;
        int leftMargin;
        int height;
        int width;

        if (mOrientationModel.isPortraitLayout()) {
            // Mission control is on the left side when the last transition happened at 90 degrees
            // and the layout is now portrait, or at 270 degrees and it is now reverse portrait.
            boolean isMcOnLeftSideOfScreen = (mOrientationAtLastTransition == 90 && mOrientationModel.isPortrait()) ||
                    (mOrientationAtLastTransition == 270 && mOrientationModel.isReversePortrait());

            // For example, a 1080x1920 display with offsets of 200 and 100 and ratio 1.5 gives
            // width 780, height 1170, and top and bottom margins of 375 each.
            if (isMcOnLeftSideOfScreen) {
                leftMargin = mMissionControlInterface.getPreviewViewfinderBottomOffset();
                rightMargin = mMissionControlInterface.getPreviewViewfinderTopOffset();

                width = mDisplaySize.x - leftMargin - rightMargin;
                height = (int) Math.round(width * mAspectRatio.asDouble());

                topMargin = bottomMargin = (int) (mDisplaySize.y - height) / 2;
            } else {
                rightMargin = mMissionControlInterface.getPreviewViewfinderBottomOffset();
                leftMargin = mMissionControlInterface.getPreviewViewfinderTopOffset();

                width = mDisplaySize.x - rightMargin - leftMargin;
                height = (int) Math.round(width * mAspectRatio.asDouble());

                topMargin = bottomMargin = (int) (mDisplaySize.y - height) / 2;
            }
        } else {
            // Landscape: the offsets go on top and bottom, and width follows from the ratio. The
            // leftover width is split evenly between the sides.
            bottomMargin = mMissionControlInterface.getPreviewViewfinderBottomOffset();
            topMargin = mMissionControlInterface.getPreviewViewfinderTopOffset();

            height = mDisplaySize.y - bottomMargin - topMargin;
            width = (int) Math.round(height * mAspectRatio.asDouble());

            leftMargin = rightMargin = (int) (mDisplaySize.x - width) / 2;
        }

        if (animate) {
            // Vidsnap stays disabled until the completion listener re-enables it; this path does
            // not consult the pause flag, so it re-enables the button in every case.
            mVidsnapButton.setEnabled(false);
            mResizablePreview.setResizeAnimationCompleteListener(new ResizablePreview.OnResizeAnimationCompleteListener() {
                @Override
                public void onResizeAnimationComplete() {
                    mVidsnapButton.setEnabled(true);
                }
            });
            mResizablePreview.animateToMargins(
                    mContext.getResources().getInteger(R.integer.mc_animation_duration),
                    topMargin,
                    rightMargin,
                    bottomMargin,
                    leftMargin);
        } else {
            mResizablePreview.setMargins(
                    topMargin,
                    rightMargin,
                    bottomMargin,
                    leftMargin);
        }
    }

    @Override
    protected void resizePreviewToDefault(final boolean animate) {
        int topMargin;
        int leftMargin;
        int bottomMargin;
        int rightMargin;

        // In portrait layout the letterbox height insets left and right, and otherwise top and
        // bottom. getDimension returns a float and the cast truncates it, so 40.7 px becomes 40.
        if (mOrientationModel.isPortraitLayout()) {
            rightMargin = leftMargin = (int) mContext.getResources().getDimension(R.dimen.letterbox_height);
            topMargin = bottomMargin = 0;
        } else {
            bottomMargin = topMargin = (int) mContext.getResources().getDimension(R.dimen.letterbox_height);
            leftMargin = rightMargin = 0;
        }

        if (animate) {
            mVidsnapButton.setEnabled(false);
            mResizablePreview.setResizeAnimationCompleteListener(new ResizablePreview.OnResizeAnimationCompleteListener() {
                @Override
                public void onResizeAnimationComplete() {

                    // Leave the UI untouched once paused.
                    synchronized (VideoCameraMissionControlTransitionManager.this) {
                        if (mPaused) {
                            return;
                        }
                    }

                    // The letterbox is shown only after the preview has reached its default
                    // margins, and vidsnap is re-enabled after that.
                    mLetterboxManager.showLetterbox();

                    mVidsnapButton.setEnabled(true);
                }
            });
            mResizablePreview.animateToMargins(
                    mContext.getResources().getInteger(R.integer.mc_animation_duration),
                    topMargin,
                    leftMargin,
                    bottomMargin,
                    rightMargin);
        } else {
            mResizablePreview.setMargins(
                    topMargin,
                    leftMargin,
                    bottomMargin,
                    rightMargin);

            // Without animation the margins apply at once, so the letterbox is shown immediately
            // and vidsnap's enabled state is left as it was.
            mLetterboxManager.showLetterbox();
        }
    }
}
