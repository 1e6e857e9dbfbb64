/*
 * Drives the tablet panorama capture feedback: a fill image that tracks the farthest completion
 * reached, a border and prompt when panning too fast, and a directional prompt when the camera
 * drifts off the target path. onFinishInflate binds the views. initializeProgressIndicator must
 * then run before any update, because it sets the panning direction, resets the farthest
 * completion and orients the fill. Each updateCaptureProgressUi call advances the fill if
 * completion grew. It then shows at most one error message, and a too-fast error takes priority
 * over an off-track one.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.camera.Panorama.PanningDirection;
import com.amazon.camera.common.R;

/**
 * The panorama progress bar for tablet-sized devices.
 */
public class TabletPanoCapProgressBar extends RelativeLayout implements PanoCapProgressBar {

    /** The max number of pixels the indicator dot can move left/right (from center). */
    private static final int MAX_MINOR_ANGLE_DEVIATION_PIXELS = 69;
    /** The max number of degrees from the major axis the indicator dot can be before an error is
     * shown. */
    private static final float MAX_MINOR_ANGLE_DEVIATION_DEGREES = 11.670191F;
    /** The number of pixels allotted for the progress bar. */
    private static final int PANO_PROGRESS_FILLAREA_WIDTH = 946;
    /** Pixels per major-axis degree. */
    private static final float PIXELS_PER_DEGREE = PANO_PROGRESS_FILLAREA_WIDTH / 160f;

    /**
     * Prompt strings are loaded once from resources in the constructor.
     */
    private final String mTooFastPrompt;
    private PanningDirection mPanningDirection;
    private StartingPoint mStartAlignment;

    // UI element references
    private View mOffAxisErrorLine;
    private TextView mErrorTextView;
    private View mTooFastBorder;
    private RotateImageView mFillProgressImageView;

    private final String mMoveUpPrompt;
    private final String mMoveDownPrompt;
    private final String mMoveRightPrompt;
    private final String mMoveLeftPrompt;
    /**
     * Off-track limit in degrees, computed from the indicator circle diameter in pixels.
     */
    private final float mMinorAngleErrorThreshhold;
    private boolean mIsRightOrBottom;
    /**
     * Highest completion seen since the last initialization; the fill never moves back below it.
     */
    private float mFarthestCompletionReached;

    public TabletPanoCapProgressBar(final Context context, final AttributeSet attrSet) {
        super(context, attrSet);
        mTooFastPrompt = getResources().getString(R.string.pano_too_fast_prompt);
        mMoveUpPrompt = getResources().getString(R.string.pano_move_up_error);
        mMoveDownPrompt = getResources().getString(R.string.pano_move_down_error);
        mMoveLeftPrompt = getResources().getString(R.string.pano_move_left_error);
        mMoveRightPrompt = getResources().getString(R.string.pano_move_right_error);
        // PIXELS_PER_DEGREE is 946 / 160 = 5.9125. A 59-pixel diameter would therefore give a
        // threshold of about 9.98 degrees.
        mMinorAngleErrorThreshhold = getResources().getDimensionPixelSize(
                R.dimen.pano_indicator_circle_diameter) / PIXELS_PER_DEGREE;
    }

    @Override
    protected void onFinishInflate() {
        mTooFastBorder = findViewById(R.id.pano_capture_error_border);
        mOffAxisErrorLine = findViewById(R.id.pano_off_axis_error_line);
        mErrorTextView = (TextView) findViewById(R.id.pano_error_text_view);
        mFillProgressImageView = (RotateImageView) findViewById(R.id.pano_capture_progress_fill);
    }

    @Override
    public void initializeProgressIndicator(
            final PanningDirection panningDirection, final boolean shortEdgeDown) {
        mPanningDirection = panningDirection;
        mStartAlignment = getStartingPoint(mPanningDirection);
        mFarthestCompletionReached = 0;
        // For pans that start on the right, the fill image is turned 180 degrees; otherwise it
        // keeps its normal orientation.
        if (mStartAlignment == StartingPoint.BEGIN_RIGHT) {
            mFillProgressImageView.setOrientation(180, false);
        } else {
            mFillProgressImageView.setOrientation(0, false);
        }
        invalidate();
    }

    private StartingPoint getStartingPoint(final PanningDirection panningDirection) {
        // RIGHT and DOWN begin at the left; any other direction begins at the right.
        if (panningDirection == PanningDirection.RIGHT
                || panningDirection == PanningDirection.DOWN) {
            return StartingPoint.BEGIN_LEFT;
        } else {
            return StartingPoint.BEGIN_RIGHT;
        }
    }

    @Override
    public void hide() {
        // Not used on tablet, but required by the interface.
    }

    @Override
    public void updateCaptureProgressUi(final float completionPercentage,
            final float minorDegreesFromTargetPath, final float panRate) {
        
        // Only a larger value advances the fill, so moving backwards never shrinks it. The level
        // is Math.round(100 * completion), so 42.5 gives 4250.
        if (completionPercentage > mFarthestCompletionReached) {
            // Advance the progress fill.
            mFillProgressImageView.setImageLevel(Math.round(100 * completionPercentage));
            mFarthestCompletionReached = completionPercentage;
        }

        // Stays null unless a too-fast or off-track check produces a message.
        String errorMessage = null;

        // Check for too fast.
        if (isTooFast(panRate)) {
            errorMessage = mTooFastPrompt;
            // The border is shown only while the pan is too fast and is hidden again on the next
            // slower update.
            mTooFastBorder.setVisibility(View.VISIBLE);
        } else {
            mTooFastBorder.setVisibility(View.GONE);
        }

        // Check for off track.
        if (errorMessage == null) {
            // Checked only when the pan is not too fast, so one message shows at a time.
            errorMessage = getOffTrackErrorString(minorDegreesFromTargetPath);
        }

        // Update the displayed error string, if necessary.
        if (errorMessage != null) {
            mErrorTextView.setText(errorMessage);
            mErrorTextView.setVisibility(View.VISIBLE);
            // Announced on every update while an error shows, not only when it first appears.
            announceForAccessibility(errorMessage);
        } else {
            mErrorTextView.setVisibility(View.GONE);
        }

        invalidate();
    }

    private float getDotTranslationFromCompletionPercent(final float completionPercent) {
        float translationPercent = 0;
        if (mStartAlignment == StartingPoint.BEGIN_RIGHT) {
            translationPercent = 100 - completionPercent;
        } else {
            translationPercent = completionPercent;
        }
        final int translationOffset = mIsRightOrBottom ? -3 : 26;

        return (PANO_PROGRESS_FILLAREA_WIDTH * translationPercent / 100) + translationOffset;
    }

    private int getErrorLineHeightFromCompletionPercent(final double completionPercent) {
        // Quartic polynomial fit of the error line height over the completion percentage.
        final double lineHeightAdjustedToFit = -3.2e-06 * Math.pow(completionPercent, 4)
                + 0.00064 * Math.pow(completionPercent, 3)
                - 0.0236 * Math.pow(completionPercent, 2)
                - 0.84 * completionPercent + 184;
        final int lineHeightRoundedToInt = (int) Math.round(lineHeightAdjustedToFit);
        return lineHeightRoundedToInt;
    }

    private boolean isTooFast(final float panRate) {
        // Rates strictly above 25 count as too fast; exactly 25 does not.
        return panRate > 25f;
    }

    /**
     * Past +threshold, horizontal pans get the move-up prompt and vertical pans the move-left
     * prompt. Past -threshold, they get move-down and move-right. Within the threshold, inclusive,
     * it returns null. For example, with a 10-degree threshold, +12 on a RIGHT pan gives the
     * move-up prompt.
     */
    private String getOffTrackErrorString(final float minorDegreesFromTargetPath) {
        String errorString = null;
        if (minorDegreesFromTargetPath > mMinorAngleErrorThreshhold) {
            errorString = ((mPanningDirection == PanningDirection.RIGHT)
                    || (mPanningDirection == PanningDirection.LEFT)) ? mMoveUpPrompt : mMoveLeftPrompt;
        } else if (minorDegreesFromTargetPath < -mMinorAngleErrorThreshhold) {
            errorString = ((mPanningDirection == PanningDirection.RIGHT)
                    || (mPanningDirection == PanningDirection.LEFT)) ? mMoveDownPrompt : mMoveRightPrompt;
        }
        return errorString;
    }
}
