package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.camera.Panorama;
import com.amazon.camera.common.R;

/**
 * Panorama capture progress indicator. The box trails the farthest completion reached, the arrows
 * follow the current completion, and the arrows shift across the track by the off-track angle.
 */
public class PanoCapProgressUi extends RelativeLayout implements PanoCapProgressBar {

// Background drawables
    private Drawable mWhiteLTArrow;
    private Drawable mWhiteRBArrow;
    
// Instance variables
    private Panorama.PanningDirection mPanningDirection;
    private StartingPoint mStartAlignment;
    private int mPixelsPerDegree;
    private float mFarthestCompletionReached;
    private Drawable mArrowClip;

    /**
     * True when progress starts at the right or bottom edge; progress translations then run
     * negative.
     */
    boolean mIsRightOrBottom;
// Progress bar heights and widths.
    private int mArrowHeightPixels;
    private int mArrowWidthPixels;

//Members to have initialized subviews
    private LinearLayout mProgressIndicatorBox;
    private RotateImageView mProgressRedArrow;
    private RotateImageView mProgressWhiteArrow;
    private TextView mErrorTextView;
    
//Original transformations for the progress bar
    private int mOriginalTranslation;
    private int mArrowOriginalTranslation;
    
    private int mWidth;
    /**
     * When true, the injected views, width and threshold are kept: layout lookups and
     * initializeDimens are skipped.
     */
    private boolean mIsWidthInjected;

// Deviation from the baseline in degrees beyond which an off-track error is shown.
    private float mMinorErrorThresholdDegrees; 
    private boolean mIsInErrorState;
    private boolean mIsVertical;


//Views
    private PanoCapProgressBaseline mProgressBaseline;
    private RelativeLayout mProgressContainer;

//True if initializeProgressIndicator has successfully run.
    private boolean mIsInitialized = false;

    /**
     * Subviews are not inflated here; initializeProgressIndicator inflates them the first time it
     * runs.
     */
    public PanoCapProgressUi(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    
        mIsWidthInjected = false;
        mWhiteLTArrow = getContext().getResources()
                .getDrawable(R.drawable.white_arrow_left);
        mWhiteRBArrow = getContext().getResources().getDrawable(
                R.drawable.white_arrow_right);
        mArrowHeightPixels = getResources().getDimensionPixelSize(
                R.dimen.pano_indicator_arrow_height);
        mArrowWidthPixels = getResources().getDimensionPixelSize(
                R.dimen.pano_indicator_arrow_width);
    }

    /**
     * Constructor for test case with injected dimension member variables.
     */
    PanoCapProgressUi(Context context, LinearLayout progressBox,
            View nonUsedProgressContainer, int width,
            int pixelsPerDegree, TextView errorTextView, float err,
            RotateImageView arrow) {
        super(context);

        mProgressIndicatorBox = progressBox;
        mWidth = width;
        mIsWidthInjected = true;

        // Pixels per degree here is mWidth / 40, while initializeDimens uses / 160. Both arrow
        // fields point to the single injected view.
        mPixelsPerDegree = mWidth / 40;
        mMinorErrorThresholdDegrees = err;
        mProgressWhiteArrow = arrow;
        mProgressRedArrow = arrow;
        mErrorTextView = errorTextView;
    }

    /**
     * The indicator is shown, and the panning direction and
     * orientation, which are used to set the baseline location, are injected.
     */
    @Override
    public void initializeProgressIndicator(Panorama.PanningDirection direction,
                                               boolean isWide) {
        // Inflation runs once per show. Only hide() clears mIsInitialized, so the error-text
        // layout chosen for the first direction stays until hide() is called. Later calls only
        // reset the progress state below.
        if (!mIsInitialized) {
            TextView tmpTextView;
            LayoutInflater.from(getContext()).inflate(R.layout.pano_indicator,
                    this, true);
            View progressIndicatorPadder = findViewById(R.id.pano_indicator_padder);
			
            // Pad the indicator by the indicator bar height, on the top or on the right
            // depending on the orientation.
			if (isWide) {
				progressIndicatorPadder.setPadding(progressIndicatorPadder.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.indicator_bar_height),
						progressIndicatorPadder.getPaddingRight(), progressIndicatorPadder.getPaddingBottom());
			}
			else {
				progressIndicatorPadder.setPadding(progressIndicatorPadder.getPaddingLeft(), progressIndicatorPadder.getPaddingTop(),
						getResources().getDimensionPixelSize(R.dimen.indicator_bar_height), progressIndicatorPadder.getPaddingBottom());
			}
			progressIndicatorPadder.requestLayout();
			
                mProgressBaseline = (PanoCapProgressBaseline) findViewById(R.id.pano_capture_baseline);
                mProgressContainer = (RelativeLayout)findViewById(R.id.pano_indicator_container);
                if (!mIsWidthInjected) {
                    mProgressIndicatorBox = (LinearLayout) findViewById(R.id.pano_progress_box);
                    mProgressRedArrow = (RotateImageView)findViewById(R.id.pano_red_arrow);
                    mProgressWhiteArrow = (RotateImageView)findViewById(R.id.pano_white_arrow);
                }
                // mIsVertical must be set before initializeDimens runs below, because that method
                // reads it to pick the track length.
                mIsVertical = false;
                mArrowClip = mProgressRedArrow.getDrawable();

            if (direction == Panorama.PanningDirection.UP ||
                direction == Panorama.PanningDirection.DOWN) {
				
                if (isWide) {
                    LayoutInflater.from(getContext()).inflate(R.layout.pano_vertical_error_text, this, true);
                	tmpTextView = (TextView) findViewById(R.id.pano_vertical_error_text_view);
            		}
            	else {
        		    // Inflated into the pano_indicator container rather than into this view,
        		    // unlike the wide case above.
        		    LayoutInflater.from(getContext()).inflate(R.layout.pano_landscape_vertical_error_text, (ViewGroup) this.findViewById(R.id.pano_indicator), true);
        		    tmpTextView = (TextView) findViewById(R.id.pano_landscape_vertical_error_text_view);
        		    }
                mIsVertical = true;
                initVerticalProgressBar();      
            }
            else {
                LayoutInflater.from(getContext()).inflate(R.layout.pano_error_text, (ViewGroup) this.findViewById(R.id.pano_indicator), true);
                tmpTextView = (TextView) findViewById(R.id.pano_error_text_view);
            }
            if (!mIsWidthInjected) {
                mErrorTextView = tmpTextView;
            }
            mIsInitialized = true;
        }

        // Must follow the inflation block, since mIsVertical decides whether the track uses the
        // preview width or the preview height.
        if (!mIsWidthInjected) {
            initializeDimens(isWide);
        }
        // Resets the farthest completion so the box starts over on every new capture.
        mFarthestCompletionReached = 0.0f;
        mPanningDirection = direction;
        mStartAlignment = getStartingPoint(mPanningDirection);

        mIsRightOrBottom =
                (mStartAlignment == StartingPoint.BEGIN_RIGHT ||
                mStartAlignment == StartingPoint.BEGIN_BOTTOM);

        // The box starts one track length outside the far edge. For example, with mWidth 1600 and
        // an arrow width of 40, a right or bottom start puts the box at 1600 and the arrows at
        // 1560; a left or top start puts the box at -1600 and the arrows at 0.
        if (mIsRightOrBottom) {
            mOriginalTranslation = mWidth;
            mArrowOriginalTranslation =mOriginalTranslation - mArrowWidthPixels;
        } else {
            mOriginalTranslation = -mWidth;
            mArrowOriginalTranslation = 0;
        }
        
        // RIGHT and UP share the right/bottom drawable. In vertical mode initVerticalProgressBar
        // has already rotated both arrows by 90.
        if (direction == Panorama.PanningDirection.RIGHT ||
            direction == Panorama.PanningDirection.UP) {
            mProgressWhiteArrow.setImageDrawable(mWhiteRBArrow);
        } else {
            mProgressWhiteArrow.setImageDrawable(mWhiteLTArrow);
        }
        
        if (!mIsVertical) {
            mProgressIndicatorBox.setTranslationX(mOriginalTranslation);
            mProgressRedArrow.setTranslationX(mArrowOriginalTranslation);
            mProgressWhiteArrow.setTranslationX(mArrowOriginalTranslation);  
        }
        else {
            // Overwrites mArrowOriginalTranslation computed above, so it must come after that
            // block.
            setVerticalOffsets();
            mProgressIndicatorBox.setTranslationY(mOriginalTranslation);    
            mProgressRedArrow.setTranslationY(mArrowOriginalTranslation);
            mProgressWhiteArrow.setTranslationY(mArrowOriginalTranslation);
        }
        
        setVisibility(View.VISIBLE);
        mProgressIndicatorBox.setVisibility(View.VISIBLE);
        mProgressRedArrow.setVisibility(View.VISIBLE);
        mProgressWhiteArrow.setVisibility(View.VISIBLE);
        invalidate();
    }

    private void initVerticalProgressBar() {
        int progressArrowHeightPx = 
            (int) getResources().getDimension(R.dimen.pano_indicator_arrow_height);
        int progressHeight = 
            (int) getResources().getDimension(R.dimen.pano_capture_progress_ui_height);
        int progressWidth = 
            (int) getResources().getDimension(R.dimen.pano_capture_preview_height);
        
        LayoutParams verticalProgressContainerParams = new LayoutParams (
            progressHeight, LayoutParams.WRAP_CONTENT);
        verticalProgressContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mProgressContainer.setLayoutParams(verticalProgressContainerParams);
            
        mProgressBaseline.setVertical();
        LayoutParams verticalProgressIndicatorParams = new LayoutParams(
            progressWidth, LayoutParams.MATCH_PARENT);
        mProgressIndicatorBox.setLayoutParams(verticalProgressIndicatorParams);
        mProgressIndicatorBox.setBackgroundColor(
            getResources().getColor(R.color.pano_progress_background));
        
        LayoutParams progressArrowParams =
            new LayoutParams(progressArrowHeightPx, progressArrowHeightPx);
        progressArrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mProgressRedArrow.setLayoutParams(progressArrowParams);
        mProgressRedArrow.setOrientation(90, false);
        
        // Both arrows get the same square size, centred horizontally.
        mProgressWhiteArrow.setLayoutParams(progressArrowParams);
        mProgressWhiteArrow.setOrientation(90, false);
    }

    private void setVerticalOffsets() {
        // Centres the rotated arrow. For example, with an arrow width of 40 and a height of 30
        // this gives 35: a right or bottom start gives mOriginalTranslation - 35, and the other
        // starts give -20 (integer division).
        int centeredTranslation = (mArrowWidthPixels + mArrowHeightPixels) / 2;
        mArrowOriginalTranslation = mIsRightOrBottom
            ? mOriginalTranslation - centeredTranslation
            : -mArrowWidthPixels / 2;
    }
    /**
     * Returns the side from which progress starts, which is a function of the
     * panning direction. It corresponds to the initial progress value.
     */
    private StartingPoint getStartingPoint(Panorama.PanningDirection direction) {
        // Stays null for any direction not listed below.
        StartingPoint retStartingPoint = null;
        switch(direction) {
            case RIGHT:
                retStartingPoint = StartingPoint.BEGIN_LEFT;
                break;
            case LEFT:
                retStartingPoint = StartingPoint.BEGIN_RIGHT;
                break;
            case UP:
                retStartingPoint = StartingPoint.BEGIN_BOTTOM;
                break;
            case DOWN:
                retStartingPoint = StartingPoint.BEGIN_TOP;
                break;
        }
        return retStartingPoint;
    }

    /**
     * Chooses the preview width or height as the length of the progress track,
     * depending on the orientation and whether panning is vertical, and derives
     * the pixels per degree and the off-track error threshold from it.
     * 
     * @param isWi the orientation flag passed to initializeProgressIndicator.
     */
    private void initializeDimens(boolean isWi) {
        // Uses the preview width when exactly one of isWi and mIsVertical is true. For example, a
        // width of 1600 gives 10 px per degree; with a progress UI height of 100, the threshold is
        // 100 / 2 / 10 = 5 degrees. The integer division truncates.
        if ((isWi && !mIsVertical) || (!isWi && mIsVertical)) {
        	mWidth = getResources().getDimensionPixelSize(R.dimen.pano_capture_preview_width);
        } 
        else {
        	mWidth = getResources().getDimensionPixelSize(R.dimen.pano_capture_preview_height);
        }
        mPixelsPerDegree = mWidth / 160;
        mMinorErrorThresholdDegrees = getResources().
        		getDimensionPixelSize(R.dimen.pano_capture_progress_ui_height) / 2.0f / mPixelsPerDegree;
    }

    /**
     * Used for setting the distance from the far edge of the screen
     * that the indicator box begins out.
     * @param originalTranslation The initial value of mOriginalTranslation.
     */
    void setOriginalTranslation(int originalTranslation) {
        // initializeProgressIndicator overwrites this value on its next call.
        mOriginalTranslation = originalTranslation;
    }

    /**
     * Used to manually reset the starting point for progress.
     * @param startingPoint The initial value.
     */
    void setStartingPoint(StartingPoint startingPoint) {
        // mIsRightOrBottom is not recomputed here, so the sign of the progress translation stays
        // as set by the last initializeProgressIndicator call.
        mStartAlignment = startingPoint;
    }


    /**
     * The progress translation starts at 0 and adds to the translation as
     * capture progresses. The box follows the farthest completion reached,
     * while the arrows follow the current completion.
     * @param completionPercent The panning progress as a percentage.
     * @param progressDegrees Progress away from the baseline in degrees.
     * @param panningRate the current rate of panning in degrees/s
     */
    @Override
    public void updateCaptureProgressUi(float completionPercent,
            float progressDegrees, float panningRate) {

        // This is integer pixels per percent. For example, mWidth 1600 gives 16, so 50% completion
        // moves 800 px; a right-start box goes from 1600 to 800. mWidth 1650 also gives 16.
        int screenLenghtPercentage = mWidth / 100;
        int multiplier = mIsRightOrBottom ? -1 : 1;

        // The farthest completion only grows, so the box never moves back when the user pans
        // backward; the arrows do move back.
        if (completionPercent > mFarthestCompletionReached) {
            mFarthestCompletionReached = completionPercent;
        }

        // Holds the x translation for the progress box, which animates
        // as the progress percentage increases.
        float farthestProgressTranslationPx =
                multiplier * mFarthestCompletionReached * screenLenghtPercentage;

        // Holds the translation for the progress arrows, following the current progress.
        float indicatorAndArrowTranslation = multiplier * completionPercent *
            screenLenghtPercentage;
        
        if (!mIsVertical) {
            mProgressIndicatorBox.setTranslationX(mOriginalTranslation + farthestProgressTranslationPx);
            mProgressRedArrow.setTranslationX(mArrowOriginalTranslation + indicatorAndArrowTranslation);
            mProgressWhiteArrow.setTranslationX(mArrowOriginalTranslation + indicatorAndArrowTranslation);
        } 
        else {
            mProgressIndicatorBox.setTranslationY(mOriginalTranslation + farthestProgressTranslationPx);
            mProgressRedArrow.setTranslationY(mArrowOriginalTranslation + indicatorAndArrowTranslation);
            mProgressWhiteArrow.setTranslationY(mArrowOriginalTranslation + indicatorAndArrowTranslation);
        }

        //Check for capture error and pan error
        String errorString = getOffTrackErrorString(progressDegrees);
        updateProgressArrow(progressDegrees);

        // Panning too fast takes priority over an off-track error. The error state is left only
        // when neither applies.
        if (isTooFast(panningRate)) {
            enterErrorState(getResources().getString(R.string.pano_too_fast_prompt));
        } 
        else  if (errorString != null) {
            enterErrorState(errorString);
        } 
        else if (mIsInErrorState) {
            exitErrorState();
        }
        
        // Vertical arrow displacement for vertical and horizontal cases
        if (!mIsVertical) {
            // The arrows are shifted across the track by the off-track angle, in pixels.
            mProgressRedArrow.setTranslationY(mPixelsPerDegree * progressDegrees);
            mProgressWhiteArrow.setTranslationY(mPixelsPerDegree * progressDegrees);
        }
        else {
            mProgressRedArrow.setTranslationX(mPixelsPerDegree * progressDegrees);
            mProgressWhiteArrow.setTranslationX(mPixelsPerDegree * progressDegrees);
        }
        invalidate();
    }

    /**
     * Whether panning is faster than the allowed rate in degrees/s.
     */
    private boolean isTooFast(float panningRate) {
        // The limit is strict: exactly 25 degrees/s still counts as acceptable.
        return panningRate > 25.0f;
    }

    boolean isInErrorState() {
        return mIsInErrorState;
    }

    private void updateProgressArrow(float progressDegrees) {

        if (mPanningDirection == Panorama.PanningDirection.RIGHT ||
            mPanningDirection == Panorama.PanningDirection.UP) {
            // A negative off-track angle selects the top-clipped drawable, and zero or above
            // selects the bottom-clipped one. A new drawable is fetched on each call.
            if (progressDegrees < 0) {
                mArrowClip =
                    getResources().getDrawable(R.drawable.arrow_right_clip_top);
            } 
            else {
                mArrowClip =
                    getResources().getDrawable(R.drawable.arrow_right_clip_bottom);
            }
        } 
        else {
            if (progressDegrees < 0) {
                mArrowClip = getResources().getDrawable(R.drawable.arrow_left_clip_top);
            } 
            else {
                mArrowClip = getResources().getDrawable(R.drawable.arrow_left_clip_bottom);
            }
        }
        // The clip level for the progress arrow ranges from 0 to 10,000. The ratio
        // of the off-track displacement in pixels to the height of the arrow is
        // multiplied by 10000 and capped at 10000.
        float progressFraction = 10000;
        // For example, 2 degrees at 10 px per degree is 20 px; with an arrow height of 40 that
        // gives 10000 * 20 / 40 = 5000. Any displacement of 40 px or more is capped at 10000.
        progressFraction *= Math.abs(progressDegrees) * mPixelsPerDegree ;
        int clipValue = (int) Math.min(progressFraction / mArrowHeightPixels, 10000);
        mProgressRedArrow.setImageDrawable(mArrowClip);
        mProgressRedArrow.setImageLevel(clipValue);
    }

    /**
     * Checks whether the off-axis progress is past the error threshold in
     * either direction.
     * @param progressDegrees The off-axis progress.
     * @return The error string telling the user which way to move, or null if on track.
     */
    String getOffTrackErrorString(float progressDegrees) {
        String retMessage = null;
        // The comparisons are strict, so a deviation exactly at the threshold counts as on track.
        // For horizontal pans a positive deviation asks the user to move down; for vertical pans
        // it asks the user to move left.
        if (progressDegrees > mMinorErrorThresholdDegrees) {
            retMessage = (mPanningDirection == Panorama.PanningDirection.RIGHT ||
                          mPanningDirection == Panorama.PanningDirection.LEFT)
                             ? getResources().getString(R.string.pano_move_down_error)
                             : getResources().getString(R.string.pano_move_left_error);
        } else if (progressDegrees < -mMinorErrorThresholdDegrees) {
            retMessage = (mPanningDirection == Panorama.PanningDirection.RIGHT ||
                          mPanningDirection == Panorama.PanningDirection.LEFT)
                             ? getResources().getString(R.string.pano_move_up_error)
                             : getResources().getString(R.string.pano_move_right_error);
        }
        return retMessage;
    }
    private void enterErrorState(String errorText) {
        mProgressIndicatorBox.setBackgroundColor(
                getResources().getColor(R.color.pano_progress_error_background));
        mIsInErrorState = true;

        // When the text is null or there is no error view, only the box background changes.
        if (errorText != null && mErrorTextView != null) {
            mErrorTextView.setText(errorText);
            mErrorTextView.setVisibility(View.VISIBLE);
            announceForAccessibility(errorText);
        }
    }

    private void exitErrorState() {
        mProgressIndicatorBox.setBackgroundColor(
                getResources().getColor(R.color.pano_progress_background));
        mIsInErrorState = false;
        if (mErrorTextView != null) {
            mErrorTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hide() {
        // Removing all children and clearing mIsInitialized makes the next
        // initializeProgressIndicator call inflate fresh views.
        setVisibility(View.GONE);
        removeAllViews();
        mIsInitialized = false;
    }

}
