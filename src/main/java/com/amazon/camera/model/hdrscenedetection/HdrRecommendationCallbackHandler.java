package com.amazon.camera.model.hdrscenedetection;

import android.view.View;

import com.amazon.camera.AccessibilityAnnouncer;
import com.amazon.camera.R;
import com.amazon.camera.SystemClock;
import com.amazon.camera.callback.CameraMetadataListener;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.hdrscenedetection.BacklightSeverityCalculator.SeverityRating;
import com.amazon.camera.ui.FadableView;
import com.amazon.camera.utils.ArgumentValidationUtils;
import com.amazon.camera.utils.Clock;

import java.util.Map;

/**
 * Receive metadata which communicates the severity of backlighting. This
 * handler uses the metadata to determine if the user has navigated to a scene
 * for which a HDR image is probably recommended and present the HDR
 * recommendation UI.
 */
public class HdrRecommendationCallbackHandler implements CameraMetadataListener.MetadataHandler,
        BacklightSeverityCalculator.SeverityChangedListener {

    /** The minimum amount of time that the HDR recommendation should be visible. **/
    public static final long MINIMUM_RECOMMENDATION_VISIBLE_TIME = 2000;

    /**
     * The time at which the HDR message was last set to visible, which is
     * used to enforce a minimum expected visible time before being hidden again.
     * **/
    private long mLastTimeSetVisible = -MINIMUM_RECOMMENDATION_VISIBLE_TIME;

    /**
     * A task to hide the HDR recommendation UI which can be posted to the it's
     * view.
     */
    private final Runnable mHideRecommendationTask = new Runnable() {
        // The task is posted to the view, so it runs on that view's thread after the delay.
        // Passing this same instance to removeCallbacks cancels it.
        @Override
        public void run() {
            hideHdrRecommendation();
        }
    };

    /**
     * Object to keep backlight severity scores and calculate current situation
     * based on setup.
     */
    private final BacklightSeverityCalculator mSeverityCalculator;

    /** The called upon to announce the hdr recommendation change. */
    private final AccessibilityAnnouncer mAnnouncer;

    /** The clock to use. */
    private final Clock mClock;

    /**
     * The view whose visibility is toggled based on the HDR recommendation and
     * which is used to post the fading runnable.
     */
    private final View mRecommendationView;

    /** The metrics logic object. */
    private final Metrics mMetrics;

    /**
     * Constructor
     *
     * @param severityCalculator
     *            The severity calculator to use.
     * @param announcer
     *            The announcer to use for the HDR recommendation.
     * @param recommendationToggleView
     *            The view which should be displayed when an HDR recommendation
     *            threshold is exceeded.
     * @param metrics
     *            The reporter of camera related metrics used to record this
     *            handler's behavior.
     * @param clock
     *            The clock to use.
     */
    HdrRecommendationCallbackHandler(final BacklightSeverityCalculator severityCalculator,
            final AccessibilityAnnouncer announcer, final View recommendationToggleView,
            final Metrics metrics, final Clock clock) {
        ArgumentValidationUtils.validateNotNull(recommendationToggleView,
                "recommendationToggleView", HdrRecommendationCallbackHandler.class);
        ArgumentValidationUtils.validateNotNull(severityCalculator, "severityCalculator",
                HdrRecommendationCallbackHandler.class);
        ArgumentValidationUtils.validateNotNull(announcer, "announcer",
                HdrRecommendationCallbackHandler.class);
        ArgumentValidationUtils.validateNotNull(metrics, "metrics",
                HdrRecommendationCallbackHandler.class);
        ArgumentValidationUtils.validateNotNull(clock, "clock",
                HdrRecommendationCallbackHandler.class);

        this.mSeverityCalculator = severityCalculator;
        this.mAnnouncer = announcer;
        this.mClock = clock;
        this.mRecommendationView = recommendationToggleView;
        this.mMetrics = metrics;

        // Registration replaces any listener already set on this calculator, so one calculator
        // cannot notify this handler and another at once. The fields are assigned first so that
        // callbacks find them set.
        this.mSeverityCalculator.setSeverityChangedListener(HdrRecommendationCallbackHandler.this);
    }

    /**
     * Constructor
     *
     * @param severityCalculator
     *            The severity calculator to use.
     * @param announcer
     *            The announcer to use for the HDR recommendation.
     * @param recommendationToggleView
     *            The view which should be displayed when an HDR recommendation
     *            threshold is exceeded.
     * @param metrics
     *            The reporter of camera related metrics used to record this
     *            handler's behavior.
     */
    public HdrRecommendationCallbackHandler(final BacklightSeverityCalculator severityCalculator,
            final AccessibilityAnnouncer announcer, final View recommendationToggleView,
            final Metrics metrics) {
        // This constructor uses SystemClock for elapsed time, while the other constructor accepts
        // any Clock.
        this(severityCalculator, announcer, recommendationToggleView, metrics, new SystemClock());
    }

    @Override
    public void onCameraMetadata(final Map<String, Object> metadataMap) {
        final Integer backlightSeverity = (Integer)metadataMap
                .get("histo_backlight_scene_severity");
        // Frames without the severity key do not advance the calculator.
        if (backlightSeverity != null) {
            this.mSeverityCalculator.evaluateNewSeverityData(backlightSeverity);
        }
    }

    @Override
    public void clear() {
        // This cancels a pending delayed hide but leaves the view as it is. After the reset, the
        // next evaluation reports its rating as a change and decides visibility again.
        this.mRecommendationView.removeCallbacks(this.mHideRecommendationTask);
        this.mSeverityCalculator.reset();
    }

    @Override
    public void onSeverityRatingChanged(final SeverityRating newRating) {
        // Any rating other than HIGH, LOW included, counts as not recommended.
        final boolean isHdrRecommended = newRating.equals(SeverityRating.HIGH);
        changeViewVisibilityForRecommendation(isHdrRecommended);
    }

    /**
     * Change the visibility of the adornment for HDR recommendation.
     *
     * @param isHdrRecommended
     *            Whether or not an HDR image is recommended.
     */
    private void changeViewVisibilityForRecommendation(final boolean isHdrRecommended) {
        // A non-HIGH rating while the view is not visible does nothing. A HIGH that arrives before
        // a delayed hide runs cancels that hide.
        if (isHdrRecommended) {
            // The time is refreshed on every HIGH, so the minimum visible time counts from the
            // latest HIGH even when the view is already showing.
            this.mLastTimeSetVisible = this.mClock.elapsedRealtime();
            // Cancel any pending hide, the recommendation applies again.
            this.mRecommendationView.removeCallbacks(this.mHideRecommendationTask);
            // If we are already visible, do not call again as this will
            // re-start animations, etc..
            if (this.mRecommendationView.getVisibility() != View.VISIBLE) {
                showHdrRecommendation();
            }
        } else if (this.mRecommendationView.getVisibility() == View.VISIBLE) {
            // mLastTimeSetVisible starts at -MINIMUM_RECOMMENDATION_VISIBLE_TIME. Before any HIGH,
            // a non-negative clock reading therefore gives a difference of at least 2000, and the
            // view hides at once.
            final long timeSinceSetVisible = this.mClock.elapsedRealtime()
                    - this.mLastTimeSetVisible;
            if (timeSinceSetVisible >= HdrRecommendationCallbackHandler.MINIMUM_RECOMMENDATION_VISIBLE_TIME) {
                hideHdrRecommendation();
            } else {
                // Example: shown at 10000 ms with LOW at 11500 ms gives a delay of 500, so the
                // view hides at 12000 ms, two seconds after it appeared.
                final long hideDelay = HdrRecommendationCallbackHandler.MINIMUM_RECOMMENDATION_VISIBLE_TIME
                        - timeSinceSetVisible;
                this.mRecommendationView.postDelayed(this.mHideRecommendationTask, hideDelay);
            }
        }
    }

    /**
     * Convenience method for getting strings.
     *
     * @param resId
     *            the id of the string resource
     * @return message for the specified id
     */
    private String getString(final int resId) {
        return this.mRecommendationView.getContext().getString(resId);
    }

    /**
     * Sets the recommendation view to be visible. This should only be called if
     * the recommendation view is hidden.
     */
    private void showHdrRecommendation() {
        // The announcement and the metric happen only when the view was not visible, so each
        // appearance is reported once.
        final String hdrRecommendedAnnouncement = getString(R.string.accessibility_hdr_recommendation_triggered);
        this.mAnnouncer.announceAsyncAccessibilityEventForView(
                HdrRecommendationCallbackHandler.this.mRecommendationView,
                hdrRecommendedAnnouncement);

        // If the recommendation is a FadableView use it's fading methods,
        // otherwise just set the visibility.
        if (this.mRecommendationView instanceof FadableView) {
            ((FadableView)this.mRecommendationView).fadeIn();
        } else {
            this.mRecommendationView.setVisibility(View.VISIBLE);
        }
        // Report if it is now being recommended by the HDR recommendation
        this.mMetrics.onHdrRecommendationTriggered();
    }

    /**
     * Hide the hdr recommendation. This is called when the update determines
     * that HDR should not be recommended for the captured data and it has been
     * presented for a certain amount of time.
     */
    private void hideHdrRecommendation() {
        // This runs either directly or from the delayed task, and it announces the cancellation on
        // every call.
        final String recommendationCancelledAnnouncement = getString(R.string.accessibility_hdr_recommendation_canceled);
        this.mAnnouncer.announceAsyncAccessibilityEventForView(
                HdrRecommendationCallbackHandler.this.mRecommendationView,
                recommendationCancelledAnnouncement);

        // If the recommendation is a FadableView use it's fading methods,
        // otherwise just set the visibility.
        if (this.mRecommendationView instanceof FadableView) {
            ((FadableView)this.mRecommendationView).fadeOut();
        } else {
            // The view is set to GONE rather than INVISIBLE. Either way the getVisibility checks
            // above treat it as not visible.
            this.mRecommendationView.setVisibility(View.GONE);
        }
    }
}
