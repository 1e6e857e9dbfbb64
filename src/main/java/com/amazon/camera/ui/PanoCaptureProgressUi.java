/*
 * Builds a panorama-capture guide on top of a camera preview and moves it as the device pans. The
 * main constructor sizes this bar from resources and adds it to the preview area. It then adds a
 * centre marker, a dashed baseline, a "too fast" prompt (placed in the preview area, not in this
 * bar) and a group of six indicators. The preview area must already be measured, because its
 * measured width and height set the sizes and offsets. Each call to updateCaptureProgressUi shifts
 * the indicator group by the angle change times pixels-per-degree, shows or hides the prompt and
 * error marker, and hides the next indicator once the pan passes it; destroy detaches everything.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.camera.common.R;

import java.util.ArrayList;

/**
 * Represents the panoramic capture progress UI. This is a combination of a
 * progress bar and a guidance line, helping the user to take each capture with
 * the right direction and pacing.<br/>
 * <br/>
 * The UI is laid out horizontally or vertically depending on the panning
 * orientation. It shows how well the capture is following the guiding line
 * and whether the user is panning the device too fast.
 */
public class PanoCaptureProgressUi extends RelativeLayout {
    /**
     * Count of indicators in the group. The last one uses the end drawable, and only the five gaps
     * between them get padding views.
     */
    private static final int NUM_OF_CAPTURE_INDICATORS = 6;

    private final int PANNING_SOUND_EFFECT_INTERVAL = 2000;

    private final Context mContext;

    private final Resources mResources;

    private final RelativeLayout mPreviewArea;

    private View mCaptureProgressBaseline;

    private final ArrayList<ImageView> mCaptureIndicators = new ArrayList<ImageView>();

    private ImageView mCaptureSuccessIndicator;

    private ImageView mCaptureCenterpoint;

    private ImageView mCaptureCenterpointError;

    private TextView mTooFastPrompt;

    private LinearLayout mCaptureIndicatorGroup;

    /**
     * Converts degrees into pixels for every translation and spacing. It also converts pixel
     * distances back into degrees for the capture thresholds.
     */
    private final int mPixelsPerAngle;

    /**
     * Picks the prompt placement in repositionTooFastPrompt (cases 90, 180, 270, 360). Any other
     * value leaves the prompt where its layout rules put it.
     */
    private final int mPanoramaOrientation;

    /**
     * The value 1 lays everything out along the X axis. Any other value uses the Y axis.
     */
    private final int mPanningOrientation;

    /**
     * Latest major angle. Its sign at construction picks which edge the indicators start from and
     * whether the group is rotated 180 degrees.
     */
    private float mPanningMajorAngle = 0;

    /**
     * Major angle captured at the end of initializeCaptureIndicators. All major-axis translations
     * and capture checks measure from it.
     */
    private float mOriginalPanningMajorAngle;

    /**
     * Minor angle after clamping to plus or minus mMinorAngleDisplayThreshold, so the group never
     * leaves the bar's cross-axis extent.
     */
    private float mPanningMinorAngle = 0;

    private float mOriginalPanningMinorAngle;

    /**
     * Starting X or Y given to the indicator group. Each reposition adds the angle-derived shift
     * to it, because setTranslationX/Y there replaces the earlier setX/setY.
     */
    private float mOriginalPanningMajorAnglePixelsOffset;

    private boolean mIsTooFast;

    /**
     * True when the minor angle reaches the threshold. It drives the error marker and stops the
     * success flash.
     */
    private boolean mIsOffCaptureBaseline;

    private long mTimeLastSoundEffectPlayed = 0;

    /**
     * How far the major angle must move from its start before the next indicator counts as
     * captured. It grows by one indicator-plus-gap spacing after each capture.
     */
    private float mIndicatorCapturedAngle;

    /**
     * Index of the next indicator to hide. The value -1 set by the test constructor makes
     * checkIndicatorCaptured do nothing, and the value 6 means every indicator is consumed.
     */
    private int indexFirstVisibleCaptureIndicator;

    private final int mCaptureIndicatorWidth;

    /**
     * Total pixel length of the indicator group along the panning axis.
     */
    private int mCaptureIndicatorGroupLength;

    /**
     * Gap between neighbouring indicators, from integer division, so the group can end a few
     * pixels short of its length.
     */
    private int mCaptureIndicatorPaddingWidth;

    /**
     * Largest minor angle, in degrees, that still fits the indicators inside the bar height.
     */
    private float mMinorAngleDisplayThreshold;

    /**
     * Constructor used for instrumentation test purpose.
     *
     * @param context the application's context
     * @param testPanningOrientation panning orientation
     * @param testPixPerAngle pixel per angle ratio
     * @param testCapIndicatorWidth capture indicator width in pixels
     */
    public PanoCaptureProgressUi(Context context,
            LinearLayout testCaptureIndicatorGroup, TextView testTooFastPrompt,
            final int testPixPerAngle, final int testPanningOrientation,
            final int testCapIndicatorWidth,
            final int testMinorAngleDisplayThreshold,
            final int testOriginalPanningMajorAnglePixelsOffset,
            final int testOriginalPanningMajorAngle,
            final int testOriginalPanningMinorAngle,
            ImageView testCaptureCenterpoint,
            ImageView testCaptureCenterpointError) {
        super(context);
        mContext = context;

        // Resources and preview area stay null and initialize() is skipped, so only fields passed
        // in are usable. Anything that touches the preview area, resources or the success
        // indicator would hit null here.
        mResources = null;
        mPreviewArea = null;
        mPanningOrientation = testPanningOrientation;
        mPanoramaOrientation = 0;
        mPixelsPerAngle = testPixPerAngle;
        mCaptureIndicatorWidth = testCapIndicatorWidth;
        // Keeps checkIndicatorCaptured inert, since the success indicator is never created on this
        // path.
        indexFirstVisibleCaptureIndicator = -1;
        mMinorAngleDisplayThreshold = testMinorAngleDisplayThreshold;
        mOriginalPanningMajorAnglePixelsOffset = testOriginalPanningMajorAnglePixelsOffset;
        mOriginalPanningMajorAngle = testOriginalPanningMajorAngle;
        mOriginalPanningMinorAngle = testOriginalPanningMinorAngle;

        mCaptureIndicatorGroup = testCaptureIndicatorGroup;
        mTooFastPrompt = testTooFastPrompt;
        mCaptureCenterpoint = testCaptureCenterpoint;
        mCaptureCenterpointError = testCaptureCenterpointError;
    }

    /**
     * Constructor. This is the constructor to be used in normal operation.
     *
     * @param context Application's context
     * @param previewArea reference to the preview area
     * @param panningOrientation the panning orientation, i.e. horizontal or
     *            vertical
     * @param panoramaOrientation the panorama orientation
     * @param majorAngle camera major axis angle
     * @param minorAngle camera minor axis angle
     */
    public PanoCaptureProgressUi(Context context, RelativeLayout previewArea,
            final int panningOrientation, final int panoramaOrientation,
            float majorAngle, float minorAngle) {
        super(context);
        mContext = context;
        mPreviewArea = previewArea;

        // The indicator width and pixels-per-degree come from pixel-size dimensions, so both are
        // whole pixels.
        mResources = mContext.getResources();

        mCaptureIndicatorWidth = mResources
                .getDimensionPixelSize(R.dimen.pano_capture_indicator_width);

        mPixelsPerAngle = mResources
                .getDimensionPixelSize(R.dimen.pano_capture_pixel_per_angle_degree);

        mPanningOrientation = panningOrientation;

        mPanoramaOrientation = panoramaOrientation;

        mPanningMajorAngle = majorAngle;

        mPanningMinorAngle = minorAngle;

        // Runs last because the layout rules and offsets read the panning orientation and the sign
        // of mPanningMajorAngle stored above.
        initialize();
    }

    private void initialize() {
        RelativeLayout.LayoutParams pageLayoutParams;

        // Panning orientation 1 lays the UI out horizontally
        if (mPanningOrientation == 1) {
            pageLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    mResources
                            .getDimensionPixelSize(R.dimen.pano_capture_progress_ui_height));
        } else {
            // Vertical strip: the same bar-height dimension becomes the width.
            pageLayoutParams = new RelativeLayout.LayoutParams(
                    mResources
                            .getDimensionPixelSize(R.dimen.pano_capture_progress_ui_height),
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        pageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(pageLayoutParams);

        setBackground(mResources.getDrawable(R.drawable.bg_pan_capture_progress));

        // Attached before the children are built. Later steps read the preview area's measured
        // size.
        mPreviewArea.addView(this);

        // Children added later are drawn above earlier ones, so the indicator group added last
        // sits over the baseline and the centre markers.
        initializeCaptureProgressCenterPoint();
        initializeCaptureProgressBaseline();
        initializeTooFastPrompt();
        initializeCaptureIndicators();
    }

    /**
     * Builds the indicator group at a fixed length that depends on the pan angle, fills it with
     * evenly spaced indicators, and places it at the screen edge facing the pan direction.
     */
    private void initializeCaptureIndicators() {
        LinearLayout.LayoutParams currentIndicatorLayoutParams = new LinearLayout.LayoutParams(
                mCaptureIndicatorWidth, mCaptureIndicatorWidth);
        LinearLayout.LayoutParams currentIndicatorPaddingLayoutParams;

        if (mPanningOrientation == 1) {
            // Example: major 0, 10 px per degree, preview width 1000, indicator 20 gives (160 - 0)
            // * 10 - 500 + 30 = 1100 px. The width/2 uses integer division.
            mCaptureIndicatorGroupLength = Math
                    .round((160.0f - Math
                            .abs(mPanningMajorAngle))
                            * mPixelsPerAngle
                            - mPreviewArea.getMeasuredWidth()
                            / 2
                            + mCaptureIndicatorWidth * 3 / 2.0f);
            // The 0 by 0 size does not matter, because CaptureIndicatorGroup.onMeasure forces its
            // own size.
            RelativeLayout.LayoutParams captureIndicatorGroupLayoutParams = new RelativeLayout.LayoutParams(
                    0, 0);
            captureIndicatorGroupLayoutParams
                    .addRule(RelativeLayout.CENTER_VERTICAL);

            mCaptureIndicatorGroup = new CaptureIndicatorGroup(mContext,
                    mCaptureIndicatorGroupLength, mCaptureIndicatorWidth);
            mCaptureIndicatorGroup.setLayoutParams(captureIndicatorGroupLayoutParams);
            mCaptureIndicatorGroup.setOrientation(LinearLayout.HORIZONTAL);

            // With the example above, (1100 - 6 * 20) / 5 = 196 px per gap.
            mCaptureIndicatorPaddingWidth = (mCaptureIndicatorGroupLength - NUM_OF_CAPTURE_INDICATORS
                    * mCaptureIndicatorWidth)
                    / (NUM_OF_CAPTURE_INDICATORS - 1);
            currentIndicatorPaddingLayoutParams = new LinearLayout.LayoutParams(
                    mCaptureIndicatorPaddingWidth, mCaptureIndicatorWidth);

        } else {
            mCaptureIndicatorGroupLength = Math
                    .round((160.0f - Math
                            .abs(mPanningMajorAngle))
                            * mPixelsPerAngle
                            - mPreviewArea.getMeasuredHeight()
                            / 2
                            + mCaptureIndicatorWidth * 3 / 2.0f);
            RelativeLayout.LayoutParams captureIndicatorGroupLayoutParams = new RelativeLayout.LayoutParams(
                    0, 0);
            captureIndicatorGroupLayoutParams
                    .addRule(RelativeLayout.CENTER_HORIZONTAL);

            mCaptureIndicatorGroup = new CaptureIndicatorGroup(mContext,
                    mCaptureIndicatorWidth, mCaptureIndicatorGroupLength);
            mCaptureIndicatorGroup.setLayoutParams(captureIndicatorGroupLayoutParams);
            mCaptureIndicatorGroup.setOrientation(LinearLayout.VERTICAL);

            mCaptureIndicatorPaddingWidth = (mCaptureIndicatorGroupLength - NUM_OF_CAPTURE_INDICATORS
                    * mCaptureIndicatorWidth)
                    / (NUM_OF_CAPTURE_INDICATORS - 1);
            currentIndicatorPaddingLayoutParams = new LinearLayout.LayoutParams(
                    mCaptureIndicatorWidth, mCaptureIndicatorPaddingWidth);
        }

        // Five indicator-and-gap pairs. The end indicator below follows with no trailing gap, so
        // mCaptureIndicators holds six images in order from index 0.
        for (int i = 0; i < NUM_OF_CAPTURE_INDICATORS - 1; i++) {
            ImageView currentCaptureIndicator = new ImageView(mContext);
            currentCaptureIndicator.setLayoutParams(currentIndicatorLayoutParams);
            currentCaptureIndicator
                    .setImageDrawable(mResources
                            .getDrawable(R.drawable.ic_pan_capture_progress_indicator));

            View padding = new View(mContext);
            padding.setLayoutParams(currentIndicatorPaddingLayoutParams);

            mCaptureIndicatorGroup.addView(currentCaptureIndicator);
            mCaptureIndicatorGroup.addView(padding);

            mCaptureIndicators.add(currentCaptureIndicator);
        }

        ImageView currentCaptureIndicator = new ImageView(mContext);
        currentCaptureIndicator.setLayoutParams(currentIndicatorLayoutParams);
        currentCaptureIndicator
                .setImageDrawable(mResources
                        .getDrawable(R.drawable.ic_pan_capture_progress_indicator_end));

        mCaptureIndicatorGroup.addView(currentCaptureIndicator);
        mCaptureIndicators.add(currentCaptureIndicator);

        this.addView(mCaptureIndicatorGroup);

        // Positive major angle: rotate 180 degrees and set X to width minus length, so only the
        // far end shows at the left edge and index 0 sits nearest the screen. Otherwise the group
        // starts just inside the right edge. The offset is stored in the same assignment.
        if (mPanningOrientation == 1) {
            if (mPanningMajorAngle > 0) {
                mCaptureIndicatorGroup.setRotation(180);
                mCaptureIndicatorGroup.setX(mOriginalPanningMajorAnglePixelsOffset = mCaptureIndicatorWidth
                        - mCaptureIndicatorGroupLength);
            } else {
                mCaptureIndicatorGroup
                        .setX(mOriginalPanningMajorAnglePixelsOffset = mPreviewArea
                                .getMeasuredWidth() - mCaptureIndicatorWidth);
            }
            // Angle that brings the first indicator from the edge to the centre. Example: (1000 -
            // 20) / 2 / 10 = 49 degrees.
            mIndicatorCapturedAngle = (mPreviewArea.getMeasuredWidth() - mCaptureIndicatorWidth)
                    * 1f / 2 / mPixelsPerAngle;
        } else {
            // Vertical mirror of the horizontal case. A positive angle starts at the bottom
            // unrotated; otherwise the group is rotated and placed above the top edge.
            if (mPanningMajorAngle > 0) {
                mCaptureIndicatorGroup
                        .setY(mOriginalPanningMajorAnglePixelsOffset = mPreviewArea
                                .getMeasuredHeight() - mCaptureIndicatorWidth);
            } else {
                mCaptureIndicatorGroup.setRotation(180);
                mCaptureIndicatorGroup.setY(mOriginalPanningMajorAnglePixelsOffset = mCaptureIndicatorWidth
                        - mCaptureIndicatorGroupLength);
            }
            mIndicatorCapturedAngle = (mPreviewArea.getMeasuredHeight() - mCaptureIndicatorWidth)
                    * 1f / 2 / mPixelsPerAngle;
        }

        indexFirstVisibleCaptureIndicator = 0;

        // Uses the float dimension. Example: bar height 100, indicator 20, 10 px per degree gives
        // (100 - 20) / 10 / 2 = 4 degrees either side.
        mMinorAngleDisplayThreshold = (mResources
                .getDimension(R.dimen.pano_capture_progress_ui_height) - mCaptureIndicatorWidth)
                / mPixelsPerAngle / 2f;

        // Sets the reference point that later translations subtract from: zero minor offset and
        // the current major angle.
        mOriginalPanningMinorAngle = 0;

        mOriginalPanningMajorAngle = mPanningMajorAngle;
    }

    /**
     * Dashed guide running from the starting edge to the centre marker. Its length is half of
     * (preview size minus centre-marker width), aligned to the same side the indicators enter
     * from.
     */
    private void initializeCaptureProgressBaseline() {
        RelativeLayout.LayoutParams progressBarLayoutParams;

        if (mPanningOrientation == 1) {
            progressBarLayoutParams = new RelativeLayout.LayoutParams(
                    (mPreviewArea.getMeasuredWidth() - mResources
                            .getDimensionPixelSize(R.dimen.pano_capture_centerpoint_width)) / 2,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            progressBarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            if (mPanningMajorAngle > 0) {
                progressBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                progressBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        } else {
            progressBarLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (mPreviewArea.getMeasuredHeight() - mResources
                            .getDimensionPixelSize(R.dimen.pano_capture_centerpoint_width)) / 2);
            progressBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            if (mPanningMajorAngle > 0) {
                progressBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                progressBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        }
        // The path is drawn in onDraw along the middle of this view.
        mCaptureProgressBaseline = new CaptureProgressBaseline(mContext);
        mCaptureProgressBaseline.setLayoutParams(progressBarLayoutParams);

        this.addView(mCaptureProgressBaseline);

    }

    /**
     * Built here, but it lives in the preview area so it can sit above or below the centre marker
     * outside this bar. It stays invisible until a too-fast update.
     */
    private void initializeTooFastPrompt() {
        mTooFastPrompt = new TooFastPrompt(mContext);

        mTooFastPrompt.setTextColor(mResources.getColor(R.color.pano_too_fast_prompt));
        mTooFastPrompt.setTextSize(mResources
                .getDimension(R.dimen.pano_too_fast_prompt_text_size));
        mTooFastPrompt.setText(R.string.pano_too_fast_prompt);

        RelativeLayout.LayoutParams tooFastPromptLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tooFastPromptLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTooFastPrompt.setLayoutParams(tooFastPromptLayoutParams);
        mTooFastPrompt.setVisibility(View.INVISIBLE);

        mPreviewArea.addView(mTooFastPrompt);
        // Triggers measurement, which calls onSizeChanged and places the prompt.
        mPreviewArea.requestLayout();
    }

    /**
     * Stacks three centred images. The plain marker shows by default, while the success flash and
     * error marker start invisible and are toggled later.
     */
    private void initializeCaptureProgressCenterPoint() {
        RelativeLayout.LayoutParams centerpointLayoutParams = new RelativeLayout.LayoutParams(
                mResources.getDimensionPixelSize(R.dimen.pano_capture_centerpoint_width),
                mResources.getDimensionPixelSize(R.dimen.pano_capture_centerpoint_width));
        centerpointLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mCaptureCenterpoint = new ImageView(mContext);
        mCaptureCenterpoint.setImageDrawable(mResources
                .getDrawable(R.drawable.ic_pan_centerpoint));
        mCaptureCenterpoint.setLayoutParams(centerpointLayoutParams);

        centerpointLayoutParams = new RelativeLayout.LayoutParams(
                mResources
                        .getDimensionPixelSize(R.dimen.pano_capture_success_indicator_width),
                mResources
                        .getDimensionPixelSize(R.dimen.pano_capture_success_indicator_width));
        centerpointLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mCaptureSuccessIndicator = new ImageView(mContext);
        mCaptureSuccessIndicator.setImageDrawable(mResources
                .getDrawable(R.drawable.ic_pan_capture_progress_success_indicator));
        mCaptureSuccessIndicator.setLayoutParams(centerpointLayoutParams);
        mCaptureSuccessIndicator.setVisibility(View.INVISIBLE);

        centerpointLayoutParams = new RelativeLayout.LayoutParams(
                mResources
                        .getDimensionPixelSize(R.dimen.pano_capture_centerpoint_error_width),
                mResources
                        .getDimensionPixelSize(R.dimen.pano_capture_centerpoint_error_width));
        centerpointLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mCaptureCenterpointError = new ImageView(mContext);
        mCaptureCenterpointError.setImageDrawable(mResources
                .getDrawable(R.drawable.ic_pan_centerpoint_error));
        mCaptureCenterpointError.setLayoutParams(centerpointLayoutParams);
        mCaptureCenterpointError.setVisibility(View.INVISIBLE);

        this.addView(mCaptureCenterpoint);
        this.addView(mCaptureSuccessIndicator);
        this.addView(mCaptureCenterpointError);
    }

    /**
     * This updates the progress bar, guiding the user how to move the device
     * currently, and how well he/she is moving it.
     *
     * @param majorAngle the panning angle along the major axis
     * @param minorAngle the panning angle along the minor axis
     * @param isTooFast whether the panning is too fast
     */
    public void updateCaptureProgressUi(float majorAngle, float minorAngle,
            boolean isTooFast) {
        // Stored first because checkIndicatorCaptured reads it to decide on the success flash.
        mIsTooFast = isTooFast;

        // Must run before the checks below: it refreshes mIsOffCaptureBaseline and
        // mPanningMajorAngle, which they read.
        repositionCaptureIndicatorGroup(majorAngle, minorAngle);

        if (mIsTooFast) {
            showTooFastPrompt();

        } else {
            hideTooFastPrompt();
        }

        // The error marker replaces the normal marker when the device drifts off the baseline or
        // pans too fast.
        if (mIsOffCaptureBaseline || mIsTooFast) {
            showCenterpointError();

        } else {
            hideCenterpointError();
        }

        checkIndicatorCaptured();
    }

    /**
     * Hides at most one indicator per call. If the angle jumps past several thresholds, later
     * updates consume the rest one by one.
     */
    private void checkIndicatorCaptured() {
        if (indexFirstVisibleCaptureIndicator < NUM_OF_CAPTURE_INDICATORS
                && indexFirstVisibleCaptureIndicator >= 0) {
            // Example: threshold 49, spacing (20 + 196) / 10 = 21.6. A pan of 50 degrees hides
            // index 0 and raises the threshold to 70.6 for index 1.
            if (Math.abs(mPanningMajorAngle - mOriginalPanningMajorAngle) > mIndicatorCapturedAngle) {
                mCaptureIndicators.get(indexFirstVisibleCaptureIndicator)
                        .setVisibility(View.INVISIBLE);
                mIndicatorCapturedAngle = mIndicatorCapturedAngle
                        + (1f * (mCaptureIndicatorWidth + mCaptureIndicatorPaddingWidth) / mPixelsPerAngle);
                indexFirstVisibleCaptureIndicator++;
                // A capture made while off the baseline or too fast still hides the indicator, but
                // gets no success flash.
                if (!mIsOffCaptureBaseline && !mIsTooFast) {
                    mCaptureSuccessIndicator.setVisibility(View.VISIBLE);
                    // Flashes the success image for about 100 ms on the UI thread.
                    mCaptureSuccessIndicator.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCaptureSuccessIndicator.setVisibility(View.INVISIBLE);
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Clamps the minor angle, then converts both angle offsets into view translations relative to
     * the starting angles.
     */
    private void repositionCaptureIndicatorGroup(float majorAngle,
            float minorAngle) {
        // Reaching the limit exactly already counts as off the baseline. Example: threshold 4 and
        // minor 7 store 4 and set the flag.
        if (minorAngle >= mMinorAngleDisplayThreshold) {
            mPanningMinorAngle = mMinorAngleDisplayThreshold;
            mIsOffCaptureBaseline = true;
        } else if (minorAngle <= (0 - mMinorAngleDisplayThreshold)) {
            mPanningMinorAngle = 0 - mMinorAngleDisplayThreshold;
            mIsOffCaptureBaseline = true;
         } else {
            mPanningMinorAngle = minorAngle;
            mIsOffCaptureBaseline = false;
        }
        mPanningMajorAngle = majorAngle;

        if( mPanningOrientation == 1 ) {
            // Example: start major 0, offset 980, 10 px per degree. Major -10 gives X = -100 + 980
            // = 880. The minor axis uses the opposite sign.
            mCaptureIndicatorGroup.setTranslationX((mPanningMajorAngle - mOriginalPanningMajorAngle)
                    * mPixelsPerAngle + mOriginalPanningMajorAnglePixelsOffset);
            mCaptureIndicatorGroup.setTranslationY((mOriginalPanningMinorAngle - mPanningMinorAngle)
                    * mPixelsPerAngle);
        } else {
            // Vertical signs are flipped compared with the horizontal case: the major delta is
            // subtracted, and the minor delta is added as-is.
            mCaptureIndicatorGroup.setTranslationY((mOriginalPanningMajorAngle - mPanningMajorAngle)
                    * mPixelsPerAngle + mOriginalPanningMajorAnglePixelsOffset);
            mCaptureIndicatorGroup.setTranslationX((mPanningMinorAngle - mOriginalPanningMinorAngle)
                    * mPixelsPerAngle);
        }
    }

    private void showCenterpointError() {
        mCaptureCenterpoint.setVisibility(View.INVISIBLE);
        mCaptureCenterpointError.setVisibility(View.VISIBLE);
    }

    private void hideCenterpointError() {
        mCaptureCenterpointError.setVisibility(View.INVISIBLE);
        mCaptureCenterpoint.setVisibility(View.VISIBLE);
    }

    private void showTooFastPrompt() {
        // Only announce when the prompt is not already visible
        if (mTooFastPrompt.getVisibility() != View.VISIBLE) {
            // Visibility is set only after this check, so repeated too-fast updates announce once
            // per appearance.
            announceForAccessibility(getResources().getString(R.string.accessibility_panorama_too_fast));
        }
        mTooFastPrompt.setVisibility(View.VISIBLE);
    }

    private void hideTooFastPrompt() {
        mTooFastPrompt.setVisibility(View.INVISIBLE);
    }

    /**
     * Destroys and removes all views.
     */
    public void destroy() {
        // The prompt is removed separately because it is a child of the preview area, not of this
        // bar.
        removeAllViews();
        mPreviewArea.removeView(this);
        mPreviewArea.removeView(mTooFastPrompt);
    }

    /**
     * Dashed line drawn through the middle of this view along the panning axis, using dot width
     * and gap from resources.
     */
    private class CaptureProgressBaseline extends View {
        public CaptureProgressBaseline(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // The paint and path are rebuilt on every draw from the current resources and measured
            // size.
            Paint p = new Paint();
            p.setStyle(Paint.Style.STROKE);
            PathEffect pe = new DashPathEffect(
                    new float[] {
                            mResources
                                    .getDimension(R.dimen.pano_capture_progress_baseline_dot_width),
                            mResources
                                    .getDimension(R.dimen.pano_capture_progress_baseline_dot_gap) },
                    0);
            p.setPathEffect(pe);
            p.setStrokeWidth(mResources
                    .getDimension(R.dimen.pano_capture_progress_baseline_dot_stroke_width));
            p.setColor(mResources.getColor(R.color.pano_capture_progress_baseline_dot));
            Path path = new Path();
            if (mPanningOrientation == 1) {
                path.moveTo(0, getMeasuredHeight() / 2);
                path.lineTo(getMeasuredWidth(), getMeasuredHeight() / 2);
            } else {
                path.moveTo(getMeasuredWidth() / 2, 0);
                path.lineTo(getMeasuredWidth() / 2, getMeasuredHeight());
            }
            canvas.drawPath(path, p);
        }
    }

    /**
     * Text prompt that places and rotates itself once its size is known, because the upper
     * position subtracts its own measured height.
     */
    private class TooFastPrompt extends TextView {
        public TooFastPrompt(Context context) {
            super(context);

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            repositionTooFastPrompt();
        }

        /**
         * Low position sits below the centre marker by the configured distance. High position sits
         * the same distance above it, minus the prompt height so its bottom clears the marker.
         */
        private void repositionTooFastPrompt() {
            int tooFastPromptYPositionLow = mPreviewArea.getMeasuredHeight() / 2
                    + mResources.getDimensionPixelSize(
                            R.dimen.pano_capture_centerpoint_width) / 2
                    + mResources.getDimensionPixelSize(
                            R.dimen.pano_too_fast_prompt_distance_from_centerpoint);
            int tooFastPromptYPositionHigh = mPreviewArea.getMeasuredHeight() / 2
                    - mResources.getDimensionPixelSize(
                            R.dimen.pano_capture_centerpoint_width) / 2
                    - mResources.getDimensionPixelSize(
                            R.dimen.pano_too_fast_prompt_distance_from_centerpoint)
                    - getMeasuredHeight();

            // Each case picks low or high from the panning orientation and the sign of the major
            // angle. Cases other than 90 also put the pivot at the preview centre, so the rotation
            // swings the prompt around that point.
            switch (mPanoramaOrientation) {
                // No pivot or rotation is set here, so the prompt stays upright.
                case 90:
                    if (mPanningOrientation == 0
                            && mPanningMajorAngle < 0 ) {
                        setY(tooFastPromptYPositionLow);
                    } else {
                        setY(tooFastPromptYPositionHigh);
                    }
                    break;
                case 180:
                    if (mPanningOrientation == 1
                            && mPanningMajorAngle > 0) {
                        setY(tooFastPromptYPositionLow);
                        // The pivot is relative to the prompt's own top, so half the preview
                        // height minus the prompt's Y lands on the preview's centre line.
                        setPivotY(mPreviewArea.getMeasuredHeight() / 2
                                - tooFastPromptYPositionLow);
                    } else {
                        setY(tooFastPromptYPositionHigh);
                        setPivotY(mPreviewArea.getMeasuredHeight() / 2
                                - tooFastPromptYPositionHigh);
                    }
                    setPivotX(getMeasuredWidth() / 2);
                    setRotation(270);
                    break;
                case 270:
                    if (mPanningOrientation == 0
                            && mPanningMajorAngle > 0 ) {
                        setY(tooFastPromptYPositionLow);
                        setPivotY(mPreviewArea.getMeasuredHeight() / 2
                                - tooFastPromptYPositionLow);
                    } else {
                        setY(tooFastPromptYPositionHigh);
                        setPivotY(mPreviewArea.getMeasuredHeight() / 2
                                - tooFastPromptYPositionHigh);
                    }
                    setPivotX(getMeasuredWidth() / 2);
                    setRotation(180);
                    break;
                case 360:
                    if (mPanningOrientation == 1
                            && mPanningMajorAngle < 0 ) {
                        setY(tooFastPromptYPositionLow);
                        setPivotY(mPreviewArea.getMeasuredHeight() / 2
                                - tooFastPromptYPositionLow);
                    } else {
                        setY(tooFastPromptYPositionHigh);
                        setPivotY(mPreviewArea.getMeasuredHeight() / 2
                                - tooFastPromptYPositionHigh);
                    }
                    setPivotX(getMeasuredWidth() / 2);
                    setRotation(90);
                    break;
            }
        }
    }

    /**
     * Linear layout whose measured size is fixed at construction, so the indicator group keeps its
     * computed length even when that exceeds the parent.
     */
    private static class CaptureIndicatorGroup extends LinearLayout {

        private final int mDesiredWidth;
        private final int mDesiredHeight;

        public CaptureIndicatorGroup(Context context, int desiredWidth, int desiredHeight) {
            super(context);
            mDesiredWidth = desiredWidth;
            mDesiredHeight = desiredHeight;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Children are measured first by super, then the fixed size overrides the result.
            // Example: horizontal gives 1100 by 20 px.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(mDesiredWidth, mDesiredHeight);
        }
    }
}
