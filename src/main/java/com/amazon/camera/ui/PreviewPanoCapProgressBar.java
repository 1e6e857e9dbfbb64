package com.amazon.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.camera.common.R;
import com.amazon.camera.panorama.PanoramaBCEngine;
import com.amazon.camera.panorama.PanoramaBCResult;
import com.amazon.camera.panorama.PanoramaDirectionModel;
import com.amazon.camera.utils.StringUtils;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic Panorama Capture process class that will display the panorama
 * thumbnail(only) which is the previewed image captured by add-frame.
 * User can continue capturing panorama image till he captures the
 * entire scene in the PreviewPanoCapProgressBar.
 *
 */

public class PreviewPanoCapProgressBar extends RelativeLayout implements PanoCapProgressBar {

    private static final String TAG = PreviewPanoCapProgressBar.class.getSimpleName();

    /**
     * UNKNOWN has no entry, so a lookup for it returns null and no progress layout is inflated.
     * Each layout is named for the movement of the bar, so UP maps to bottom_to_top.
     */
    private static final Map<PanningDirection, Integer> PANNING_LAYOUT_MAP;
    static {
        Map<PanningDirection, Integer> tempPanningLayoutMap = new HashMap<PanoCapProgressBar.PanningDirection, Integer>();
        tempPanningLayoutMap.put(PanningDirection.UP, R.layout.pan_progress_bottom_to_top);
        tempPanningLayoutMap.put(PanningDirection.DOWN, R.layout.pan_progress_top_to_bottom);
        tempPanningLayoutMap.put(PanningDirection.LEFT, R.layout.pan_progress_right_to_left);
        tempPanningLayoutMap.put(PanningDirection.RIGHT, R.layout.pan_progress_left_to_right);
        PANNING_LAYOUT_MAP = Collections.unmodifiableMap(tempPanningLayoutMap);
    }

    // Layout parameters

    /** The desired height of the horizontal progress bar. */
    private int mHorizontalPreviewHeight;

    /** The desired width of the vertical progress bar. */
    private int mVerticalPreviewWidth;

    /** Indicates that the arrow translation should be limited to the arrow height. */
    private boolean mShouldUseLargeIndicator = false;

    /** Indicates that an error popup should be relocated depending on the panning direction. */
    private boolean mShouldMoveErrorText = false;

    // Views found in the inflated panning layout.

    /** The thumbnail image view. */
    private ImageView mThumbnailProgressImageView;

    /** The white arrow image view. */
    private View mProgressWhiteArrow;

    /** The red arrow image view. */
    private ImageView mProgressRedArrow;

    /** The error text popup. */
    private TextView mErrorText;

    /** The tracking error indicator progress bar. */
    private PanoCapProgressBaseline mErrorIndicator;

    /** The pseudoOneToOneClipDrawable value. */
    private static final int CLIP_DRAWABLE_MAX = 10000;

    /** The pseudoOneToOneClipDrawable maximum size in pixels. */
    private static final int MAX_ARROW_TRANSLATION = 298;

    /** The ratio between the picture and preview aspect ratios */
    private static final double ASPECT_RATIO_CORRECTION = 1.5;

    /** number by which actual image offset is divided to get to the clip drawable level */
    private static final float TRANSLATION_SCALE_FACTOR = 2.75f;

    private int mArrowHeightPixels;

    private int mPreviewOrientation;

    private PanoramaDirectionModel mCurrentDirection;

    private boolean mIsCapturing;

    public PreviewPanoCapProgressBar(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        TypedArray attributes = context.obtainStyledAttributes(attrSet, R.styleable.PreviewPanoCapProgressBar);
        // getDimensionPixelSize and getBoolean read by index, so the PreviewPanoCapProgressBar_*
        // indexes must follow the attribute order in the PreviewPanoCapProgressBar styleable.
        // Missing sizes default to 0 pixels.
        mVerticalPreviewWidth = attributes.getDimensionPixelSize(
                R.styleable.PreviewPanoCapProgressBar_verticalPreviewWidth, 0);
        mHorizontalPreviewHeight = attributes.getDimensionPixelSize(
                R.styleable.PreviewPanoCapProgressBar_horizontalPreviewHeight, 0);
        mShouldUseLargeIndicator = attributes.getBoolean(
                R.styleable.PreviewPanoCapProgressBar_shouldUseLargeIndicator, false);
        mShouldMoveErrorText = attributes.getBoolean(
                R.styleable.PreviewPanoCapProgressBar_moveErrorTextBasedOnOrientation, false);
        attributes.recycle();

        mArrowHeightPixels = getResources().getDimensionPixelSize(R.dimen.pano_indicator_arrow_height);
    }

    /**
     * Returns true once the scaled thumbnail reaches this view's width or height. Returns false,
     * with no visible change, before startCapture, after stopCapture, or for a frame without
     * usable ARGB data.
     */
    @Override
    public boolean updateCaptureProgressAndThumbnail(PanoramaBCResult bcResult, int currentDeviceOrientation) {
        if (!mIsCapturing) return false;
        // Only the data ARGB8888 is processed
        if ((bcResult.mUIHeight <= 0) || (bcResult.mUIWidth <= 0) || (bcResult.mUIARGB8888Data == null)
                || (bcResult.mDirection == PanoramaBCEngine.DIRECTION_UNKNOWN)) {
            // A rejected frame leaves the direction model, the views and the visibility as they
            // were.
            return false;
        }

        setVisibility(View.VISIBLE);

        // init progressbar
        if (mCurrentDirection == null) {
            // do not set config result until it is initialized to be valid
            mCurrentDirection = new PanoramaDirectionModel(mPreviewOrientation, currentDeviceOrientation,
                    bcResult.mOffsetX, bcResult.mOffsetY, bcResult.mDirection);
        } else {
            // The model is built from the first valid frame only, so the panning direction and
            // both orientations stay fixed until stopCapture clears it.
            mCurrentDirection.updatePanningProgress(bcResult.mOffsetX, bcResult.mOffsetY);
        }

        // stopCapture removes all children, so each capture inflates the layout again for its own
        // panning direction. The views are looked up only here.
        if (this.getChildCount() <= 0) { // only inflate progress bar view once
            PanningDirection value = mCurrentDirection.getPanningDirection();
            Log.v(TAG, "Panning direction: " + value);
            Integer layout = PANNING_LAYOUT_MAP.get(value);
            if (layout != null) {
                LayoutInflater.from(getContext()).inflate(layout, this, true);
                mThumbnailProgressImageView = (ImageView) findViewById(R.id.pano_progress_thumbnail);
                mProgressWhiteArrow = (ImageView) findViewById(R.id.pano_white_arrow);
                mProgressRedArrow = (ImageView) findViewById(R.id.pano_red_arrow);
                mErrorText = (TextView) findViewById(R.id.pano_error_text_view);
                mErrorIndicator = (PanoCapProgressBaseline) findViewById(R.id.pano_capture_baseline);
            }

            // move image progress bar above tracking error bar
            relocateThumbnailProgressImageViewAboveTrackingBackground(currentDeviceOrientation, value);
        }

        Bitmap previewBitmap = generateRotatedAndScaledPreviewBitmap(bcResult);
        // The full-pan test uses the new bitmap, so it must run after scaling and before the
        // bitmap is shown.
        boolean isFullSize = isFullPan(previewBitmap);

        // manage error text margins
        if (mErrorText != null) {
            // This view has no error text until a layout is inflated, and some layouts may not
            // contain one.
            setErrorMargin();
        }

        mThumbnailProgressImageView.setImageBitmap(previewBitmap);
        handleArrowTranslation();
        return isFullSize;
    }

    /**
     * setMargins replaces all four margins, so in the matching cases the thumbnail's other margins
     * become 0. All other orientation and direction pairs keep their margins, but the params are
     * still set again.
     */
    private void relocateThumbnailProgressImageViewAboveTrackingBackground(int currentDeviceOrientation,
            PanningDirection value) {
        if (mThumbnailProgressImageView.getParent() != mErrorIndicator) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mThumbnailProgressImageView
                    .getLayoutParams();
            // compensate the image center on the side the panning moves towards
            if ((currentDeviceOrientation == 0 || currentDeviceOrientation == 180)
                    && (value == PanningDirection.UP || value == PanningDirection.DOWN)) {
                // In portrait rotations with vertical panning, DOWN adds the compensation at the
                // top and UP adds it at the bottom.
                params.setMargins(
                        0,
                        (value == PanningDirection.DOWN ? getResources().getDimensionPixelSize(
                                R.dimen.pano_image_center_compensation) : 0),
                        0,
                        (value == PanningDirection.UP ? getResources().getDimensionPixelSize(
                                R.dimen.pano_image_center_compensation) : 0));
            }
            // In 90 and 270 rotations with horizontal panning, RIGHT adds the compensation on the
            // left and LEFT adds it on the right.
            if ((currentDeviceOrientation == 90 || currentDeviceOrientation == 270)
                    && (value == PanningDirection.RIGHT || value == PanningDirection.LEFT)) {
                params.setMargins(
                        (value == PanningDirection.RIGHT ? getResources().getDimensionPixelSize(
                                R.dimen.pano_image_center_compensation) : 0),
                        0,
                        (value == PanningDirection.LEFT ? getResources().getDimensionPixelSize(
                                R.dimen.pano_image_center_compensation) : 0),
                        0);
            }
            mThumbnailProgressImageView.setLayoutParams(params);
        }
    }

    /**
     * Horizontal panning changes only the top margin and keeps the current left margin. The right
     * and bottom margins are always kept.
     */
    private void setErrorMargin() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mErrorText.getLayoutParams();

        // Each call first switches to centered. A later step can switch back to left-aligned,
        // which happens only for vertical panning outside portrait.
        if (mShouldMoveErrorText) {
            lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        int margTop = lp.topMargin;
        int margLeft = lp.leftMargin;

        if (mCurrentDirection.isPanningHorizontally()) {
            if (mCurrentDirection.isPortraitOrientation()) {
                margTop = getResources().getDimensionPixelSize(R.dimen.pano_too_fast_margin_top_horizontal_portrait);
            } else {
                margTop = getResources().getDimensionPixelSize(R.dimen.pano_too_fast_margin_top_horizontal);
            }
        } else {
            if (mCurrentDirection.isPortraitOrientation()) {
                margLeft = getResources().getDimensionPixelSize(R.dimen.pano_too_fast_margin_left_vertical_portrait);
                margTop = getResources().getDimensionPixelSize(R.dimen.pano_too_fast_margin_top_vertical_portrait);
            } else {
                margLeft = getResources().getDimensionPixelSize(R.dimen.pano_too_fast_margin_left_vertical);
                margTop = getResources().getDimensionPixelSize(R.dimen.pano_too_fast_margin_top_vertical);
                if (mShouldMoveErrorText) {
                    lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            }
        }
        lp.setMargins(margLeft, margTop, lp.rightMargin, lp.bottomMargin);
        mErrorText.setLayoutParams(lp);
    }

    /**
     * Generates a new Bitmap image, scaled & rotated for
     * display on this preview, based on the supplied BC result.
     * @return The rotated and scaled Bitmap.
     */
    private Bitmap generateRotatedAndScaledPreviewBitmap(PanoramaBCResult bcResult) {
        // Worked example at orientation 0 with horizontal panning: a 400x100 frame gives a ratio
        // of 4.0, minus 1.5 gives 2.5. A bar height of 120 then gives a 300x120 display size, so
        // scaleX = 300/400 = 0.75 and scaleY = 120/100 = 1.2.
        int adjustedOrientation = mPreviewOrientation;
        // Note that the bcResult is not dependent on the current rotation
        double imageAspectRatio = 0;
        float width = 0;
        float height = 0;
        // Orientation is expected to be a multiple of 90. Both 0 and 180 take this branch.
        if (adjustedOrientation % 180 == 0) {
            // 180 covers both upside-up and upside-down portrait-mode bcResults and because the image does not have
            // dimensions that are dependent on the rotation of the UI, the height and width is identical in both cases
            imageAspectRatio = ((double) (bcResult.mUIWidth)) / bcResult.mUIHeight;
            width = bcResult.mUIWidth;
            height = bcResult.mUIHeight;
        } else {
            // covers both landscape-mode bcResults (90, 270)
            imageAspectRatio = ((double) (bcResult.mUIHeight)) / bcResult.mUIWidth;
            // A rotation of 90 or 270 swaps the bitmap's axes, so the scale is measured against
            // the swapped size.
            width = bcResult.mUIHeight;
            height = bcResult.mUIWidth;
        }

        // The correction is subtracted for portrait with horizontal panning. Its reciprocal is
        // added for landscape with vertical panning. Other combinations keep the raw ratio.
        if (adjustedOrientation % 180 == 0 && mCurrentDirection.isPanningHorizontally()) {
            // upside-up and upside-down orientations
            imageAspectRatio -= ASPECT_RATIO_CORRECTION;
        } else if (adjustedOrientation % 180 != 0 && !mCurrentDirection.isPanningHorizontally()) {
            // landscape orientations
            imageAspectRatio += 1 / ASPECT_RATIO_CORRECTION;
        }

        float displayWidth = 0;
        float displayHeight = 0;
        if (mCurrentDirection.isPanningHorizontally()) {
            // The int cast truncates, so the display size is a whole number of pixels even though
            // it is stored as a float.
            displayWidth = (int) (mHorizontalPreviewHeight * imageAspectRatio);
            displayHeight = mHorizontalPreviewHeight;
        } else {
            displayWidth = mVerticalPreviewWidth;
            displayHeight = (int) (mVerticalPreviewWidth / imageAspectRatio);
        }
        return generateRotatedAndScaledBitmap(bcResult, adjustedOrientation, displayWidth / width, displayHeight
                / height);
    }

    private static Bitmap generateRotatedAndScaledBitmap(PanoramaBCResult bcResult, int rotation, float scaleX,
            float scaleY) {
        Bitmap bmp = Bitmap.createBitmap(bcResult.mUIWidth, bcResult.mUIHeight, Bitmap.Config.ARGB_8888);
        ByteBuffer buf = ByteBuffer.wrap(bcResult.mUIARGB8888Data);
        // The data must hold at least mUIWidth * mUIHeight * 4 bytes. Bitmap.copyPixelsFromBuffer
        // throws if the buffer is too short.
        bmp.copyPixelsFromBuffer(buf);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        // postScale applies after the rotation, so scaleX and scaleY act on the rotated axes. That
        // is why width and height are swapped above.
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Translates the white and red arrow indicators by the specified amount, according to {@code amountOfExcess}.
     */
    private void handleArrowTranslation() {
        // Worked example: an offset of 550 gives 550 / 2.75 = 200 pixels. With a 100-pixel arrow,
        // the clip level is 200 * 10000 / 100 = 20000, capped to 10000, which shows the whole red
        // arrow.
        float amountOfExcess = mCurrentDirection.getOffset() / TRANSLATION_SCALE_FACTOR;
        // Beyond ±298 the method returns before doing anything, so the arrows keep their last clip
        // level and position.
        if (Math.abs(amountOfExcess) > MAX_ARROW_TRANSLATION) {
            // amount is off screen
            return;
        }

        // Set the red arrow clip level in proportion to the offset relative to the arrow height
        int pixelClipTranslation = Math.abs((int) amountOfExcess) * CLIP_DRAWABLE_MAX;
        // Drawable levels run from 0 to 10000. The absolute value drops the sign for clipping, but
        // the sign is kept for the translation. The largest product, 298 * 10000, fits in an int.
        int clipValue = Math.min(pixelClipTranslation / mArrowHeightPixels, CLIP_DRAWABLE_MAX);
        Drawable arrowClip = getResources().getDrawable(mCurrentDirection.getArrowClipId());
        mProgressRedArrow.setImageDrawable(arrowClip);
        mProgressRedArrow.setImageLevel(clipValue);
        // Translate the arrows to the correct position
        amountOfExcess = getActualOffset(amountOfExcess);
        // Arrows move across the panning axis: vertically for horizontal panning and horizontally
        // for vertical panning.
        if (mCurrentDirection.isPanningHorizontally()) {
            mProgressRedArrow.setTranslationY(amountOfExcess);
            mProgressWhiteArrow.setTranslationY(amountOfExcess);
        } else {
            mProgressRedArrow.setTranslationX(amountOfExcess);
            mProgressWhiteArrow.setTranslationX(amountOfExcess);
        }
    }

    /**
     * With the large indicator, the offset is clamped to ±mArrowHeightPixels. Otherwise it passes
     * unchanged, up to ±298. The comparison truncates, so -100.5 with a 100-pixel arrow is not
     * clamped.
     */
    private float getActualOffset(float orginalOffset) {
        float actualOffset = orginalOffset;
        if (mShouldUseLargeIndicator) {
            if (((int) orginalOffset) < -1 * mArrowHeightPixels) {
                actualOffset = -1 * mArrowHeightPixels;
            } else if (((int) orginalOffset) > mArrowHeightPixels) {
                actualOffset = mArrowHeightPixels;
            }
        }
        return actualOffset;
    }

    /**
     * The orientation is only stored here. It is read when the first valid frame builds the
     * direction model.
     */
    @Override
    public void startCapture(int previewDegree) {
        mIsCapturing = true;
        mPreviewOrientation = previewDegree;
    }

    @Override
    public void stopCapture() {
        // Clearing the children and the model makes the next capture inflate a fresh layout and
        // pick a new direction. The view fields still point to the removed views.
        setVisibility(View.GONE);
        removeAllViews();
        mCurrentDirection = null;
        mIsCapturing = false;
    }

    /**
     * A null or empty string hides the text and clears the baseline error. Before any layout is
     * inflated, both views are null and only the check runs.
     */
    @Override
    public void updateErrorString(String error) {
        boolean hasError = false;
        if (!StringUtils.isNullOrEmpty(error)) {
            hasError = true;
        }

        if (mErrorText != null) {
            mErrorText.setText(error);
            mErrorText.setVisibility(hasError ? View.VISIBLE : View.GONE);
        }

        if (mErrorIndicator != null) {
            mErrorIndicator.setHasTrackingError(hasError);
        }
    }

    @Override
    public PanningDirection getPanningDirection() {
        return mCurrentDirection != null ? mCurrentDirection.getPanningDirection() : PanningDirection.UNKNOWN;
    }

    /**
     * Only one of the two sizes applies for a given direction, so the larger one is reported.
     */
    @Override
    public int getProgressBarHeight() {
        return Math.max(mHorizontalPreviewHeight, mVerticalPreviewWidth);
    }

    /**
     * If this view has not been laid out yet, its size is 0 and this returns true.
     */
    protected boolean isFullPan(Bitmap previewBitmap) {
        return previewBitmap.getWidth() >= getWidth() || previewBitmap.getHeight() >= getHeight();
    }
}
