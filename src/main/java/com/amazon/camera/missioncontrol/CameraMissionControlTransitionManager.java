/*
 * Computes and applies preview margins for the photo camera as MissionControl is shown or hidden,
 * relying on the base class's attach and initialization checks and on its record of the
 * orientation at the last transition. Showing MissionControl shrinks the preview along the
 * screen's long axis by the two viewfinder offsets and centers it across the other axis. Hiding it
 * restores a preview that fills the width or height and is centered by the aspect ratio. When
 * animated, the shutter button stays disabled until the preview reports that its resize animation
 * is complete.
 */
package com.amazon.camera.missioncontrol;

import android.graphics.Point;

import com.amazon.camera.R;
import com.amazon.camera.ShutterButton;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.ui.ResizablePreview;
import com.amazon.camera.utils.ArgumentValidationUtils;
import com.amazon.camera.utils.Ratio;

/**
 * Specialization of {@link com.amazon.camera.missioncontrol.MissionControlTransitionManager} to provide handling
 * for the transition between Camera and MissionControl.
 */

public class CameraMissionControlTransitionManager extends MissionControlTransitionManager {
    private ShutterButton mShutterButton;

    public CameraMissionControlTransitionManager(final OrientationModel orientationModel) {
        super(orientationModel);
    }

    /**
     * Package private constructor that presets the orientation at the last transition.
     */
    CameraMissionControlTransitionManager(final OrientationModel orientationModel,
                                          final int orientationAtLastTransition) {
        super(orientationModel);
        mOrientationAtLastTransition = orientationAtLastTransition;
    }

    public void initializeDisplay(final ResizablePreview previewContainer,
                                  final Point displaySize,
                                  final Ratio aspectRatio,
                                  final ShutterButton shutterButton) {

        ArgumentValidationUtils.validateNullArg(shutterButton, "shutterButton", getClass());
        super.initializeDisplay(previewContainer, displaySize, aspectRatio);
        this.mShutterButton = shutterButton;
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

            if (isMcOnLeftSideOfScreen) {
                leftMargin = mMissionControlInterface.getPreviewViewfinderBottomOffset();
                rightMargin = mMissionControlInterface.getPreviewViewfinderTopOffset();

                // With a 1080x1920 display, a bottom offset of 200, a top offset of 100 and an
                // aspect ratio whose asDouble is 1.5, width is 1080 - 300 = 780, height is
                // round(780 * 1.5) = 1170 and each vertical margin is (1920 - 1170) / 2 = 375.
                width = mDisplaySize.x - leftMargin - rightMargin;
                height = (int) Math.round(width * mAspectRatio.asDouble());

                // Both margins get the same halved value, so an odd leftover height loses one
                // pixel to integer division.
                topMargin = bottomMargin = (int) (mDisplaySize.y - height) / 2;
            } else {
                // Mirrored case: the bottom offset goes on the right instead of the left, and
                // width and height come out the same as above.
                rightMargin = mMissionControlInterface.getPreviewViewfinderBottomOffset();
                leftMargin = mMissionControlInterface.getPreviewViewfinderTopOffset();

                width = mDisplaySize.x - rightMargin - leftMargin;
                height = (int) Math.round(width * mAspectRatio.asDouble());

                topMargin = bottomMargin = (int) (mDisplaySize.y - height) / 2;
            }
        } else {
            // Landscape: the offsets apply to top and bottom. For example, a 1920x1080 display
            // with offsets of 100 and 200 gives height 780, width round(780 * 1.5) = 1170 and side
            // margins of 375 each.
            bottomMargin = mMissionControlInterface.getPreviewViewfinderBottomOffset();
            topMargin = mMissionControlInterface.getPreviewViewfinderTopOffset();

            height = mDisplaySize.y - bottomMargin - topMargin;
            width = (int) Math.round(height * mAspectRatio.asDouble());

            leftMargin = rightMargin = (int) (mDisplaySize.x - width) / 2;
        }

        if (animate) {
            // The shutter stays disabled until the listener registered next fires at the end of
            // the animation; the non-animated branch leaves its enabled state unchanged.
            mShutterButton.setEnabled(false);
            mResizablePreview.setResizeAnimationCompleteListener(new EnableShutterOnResizeCompleteListener());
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
        final int topBottomMargin;
        final int leftRightMargin;

        // The default layout fills the display's width in portrait layout and its height
        // otherwise, and centers the other dimension. For example, 1080x1920 with ratio 1.5 gives
        // height 1620 and top and bottom margins of 150.
        if (mOrientationModel.isPortraitLayout()) {
            final int width = mDisplaySize.x;
            final int calculatedHeight = (int) Math.round(width * mAspectRatio.asDouble());
            topBottomMargin = (int) (mDisplaySize.y - calculatedHeight) / 2;
            leftRightMargin = 0;

        } else {
            final int height = mDisplaySize.y;
            final int calculatedWidth = (int) Math.round(height * mAspectRatio.asDouble());
            leftRightMargin = (int) (mDisplaySize.x - calculatedWidth) / 2;
            topBottomMargin = 0;
        }

        if (animate) {
            mShutterButton.setEnabled(false);
            mResizablePreview.setResizeAnimationCompleteListener(new EnableShutterOnResizeCompleteListener());
            mResizablePreview.animateToMargins(
                    mContext.getResources().getInteger(R.integer.mc_animation_duration),
                    topBottomMargin,
                    leftRightMargin,
                    topBottomMargin,
                    leftRightMargin);
        } else {
            mResizablePreview.setMargins(
                    topBottomMargin,
                    leftRightMargin,
                    topBottomMargin,
                    leftRightMargin);
        }
    }

    /**
     * Re-enables the shutter when a resize animation ends; both animated resizes register it.
     */
    private class EnableShutterOnResizeCompleteListener implements ResizablePreview.OnResizeAnimationCompleteListener {
        @Override
        public void onResizeAnimationComplete() {
            mShutterButton.setEnabled(true);
        }
    }
}
