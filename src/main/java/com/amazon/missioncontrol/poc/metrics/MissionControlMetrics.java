/*
 * Records Mission Control usage and timing metrics by forwarding UI events to the aggregate and
 * averaging metric events inherited from Metrics. Each public method maps one event to a fixed
 * metric name. It then adds or increments a counter, adds a value, or starts or stops a named
 * timer. Timed phases come in start/stop pairs that must use the same name, so callers invoke each
 * Start method before its matching End or Stop. Methods that take a media object derive the name
 * from its interface type and record nothing for types that match no branch. Methods that begin a
 * capture, a show, a bring-up or a bring-down first call updateSession with the partial-transition
 * flag; the enabled and disabled timers are swapped by the enable/disable callbacks and both are
 * stopped in onPause.
 */
package com.amazon.missioncontrol.poc.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.camera.metrics.Metrics;
import com.amazon.missioncontrol.poc.interfaces.BurstImageInterface;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;

/**
 * Holds no instance fields; all metric state lives in the event objects reached through
 * getAggregateMetricEvent and getAveragingMetricEvent.
 */
public class MissionControlMetrics extends Metrics {

    /**
     * Used as the log tag when onDeleteComplete skips a zero-object report.
     */
    public static final String TAG = MissionControlMetrics.class.getSimpleName();

    // Photo count metrics
    private static final String NUM_PICS = "MCNumberPics";
    /**
     * Appended by onPictureTakenStart when Mission Control is enabled, and always placed before
     * IMAGE_REVIEW_SUFFIX when both apply.
     */
    private static final String MC_SUFFIX = "_MC";
    private static final String IMAGE_REVIEW_SUFFIX = "_IR";

    // Photo capture to Mission Control
    private static final String PHOTO_CAPTURE_TO_MC_TIME = "PhotoCaptureToMissionControl";

    // Video capture to Mission Control
    private static final String VIDEO_CAPTURE_TO_MC_TIME = "VideoCaptureToMissionControl";

    // Lenticular capture to Mission Control
    private static final String LENTICULAR_CAPTURE_TO_MC_TIME = "LenticularCaptureToMissionControl";

    // Photo preview
    private static final String PHOTO_PREVIEW_COUNT = "PhotoPreviewCount";

    // Video preview
    private static final String VIDEO_PREVIEW_COUNT = "VideoPreviewCount";

    // Video playback
    private static final String VIDEO_PLAYBACK_COUNT = "VideoPlaybackCount";

    // Single Video delete
    private static final String SINGLE_VIDEO_DELETE_COUNT = "SingleVideoDeleteCount";

    // Single Photo delete
    private static final String SINGLE_PHOTO_DELETE_COUNT = "SinglePhotoDeleteCount";

    // Multiselect videos delete
    private static final String BULK_VIDEO_DELETE_COUNT = "BulkVideoDeleteCount";
    /**
     * onBulkVideoDelete sends the same count twice: as a value under this name and as a counter
     * under BULK_VIDEO_DELETE_COUNT.
     */
    private static final String BULK_VIDEO_DELETE_COUNT_AVERAGE = "BulkVideoDeleteCountAverage";

    // Multiselect photos delete
    private static final String BULK_PHOTO_DELETE_COUNT = "BulkPhotoDeleteCount";
    /**
     * onBulkPhotoDelete sends the same count twice: as a value under this name and as a counter
     * under BULK_PHOTO_DELETE_COUNT.
     */
    private static final String BULK_PHOTO_DELETE_COUNT_AVERAGE = "BulkPhotoDeleteCountAverage";

    // Multiselect total delete
    private static final String BULK_TOTAL_DELETE_COUNT = "BulkTotalDeleteCount";

    // Multiselect burst cleanup delete
    private static final String BURST_CLEANUP_COUNT_AVERAGE = "BurstCleanupCountAverage";

    // Multiselect burst cleanup remaining
    private static final String BURST_REMAINING_COUNT_AVERAGE = "BurstRemainingCountAverage";

    // Still Image Edit
    private static final String PHOTO_EDIT_COUNT = "PhotoEditCount";

    // Single Video shared
    private static final String SINGLE_VIDEO_SHARE_COUNT = "SingleVideoShareCount";

    // Single Photo shared
    private static final String SINGLE_PHOTO_SHARE_COUNT = "SinglePhotoShareCount";

    // Multiselect photo shared
    private static final String BULK_PHOTO_SHARE_COUNT = "BulkPhotoShareCount";
    private static final String BURST_SHARED_FROM_PREVIEW = "BurstSharedFromPreview";

////////////////////////////////////////////////////////

    private static final String CAROUSEL_CREATEVIEW_TIME = "CarouselCreateViewTime";

    /**
     * These count toggle actions, one per call, and are separate from MC_ENABLED_TIME and
     * MC_DISABLED_TIME, which are timers.
     */
    private static final String MC_TOGGLED_ON_COUNT = "MCToggledOnCount";
    private static final String MC_TOGGLED_OFF_COUNT = "MCToggledOffCount";

    // Count clicks on preview
    private static final String PREVIEW_CLICKED_COUNT = "PreviewClickedCount";

////////////////////////////////////////////////////////

    // MC carousel individual item inflate time
    private static final String PHOTO_CAROUSEL_ITEM_INFLATE_TIME = "PhotoCarouselItemInflateTime";
    private static final String VIDEO_CAROUSEL_ITEM_INFLATE_TIME = "VideoCarouselItemInflateTime";
    private static final String BURST_GROUP_CAROUSEL_ITEM_INFLATE_TIME = "BurstGroupCarouselItemInflateTime"; // For first burst image rep in MC carousel
    private static final String BURST_IMAGE_CAROUSEL_ITEM_INFLATE_TIME = "BurstImageCarouselItemInflateTime"; // For expanded secondary burst image in  MC carousel

    // MC carousel individual item getView time
    private static final String PHOTO_CAROUSEL_ITEM_GETVIEW_TIME = "PhotoCarouselItemGetViewTime";
    private static final String VIDEO_CAROUSEL_ITEM_GETVIEW_TIME = "VideoCarouselItemGetViewTime";
    private static final String BURST_GROUP_CAROUSEL_ITEM_GETVIEW_TIME = "BurstGroupCarouselItemGetViewTime"; // For first burst image rep in MC carousel
    private static final String BURST_IMAGE_CAROUSEL_ITEM_GETVIEW_TIME = "BurstImageCarouselItemGetViewTime"; // For expanded secondary burst image in  MC carousel


    // MC preview createView time
    private static final String PHOTO_PREVIEW_CREATEVIEW_TIME = "PhotoPreviewCreateViewTime";
    private static final String VIDEO_PREVIEW_CREATEVIEW_TIME = "VideoPreviewCreateViewTime";
    private static final String BURST_GROUP_PREVIEW_CREATEVIEW_TIME = "BurstGroupPreviewCreateViewTime";
    private static final String BURST_IMAGE_PREVIEW_CREATEVIEW_TIME = "BurstImagePreviewCreateViewTime";

    // Average time it takes to delete a media object
    private static final String DELETE_TIME_PER_MEDIA_OBJECT_AVERAGE = "DeleteTimePerMediaObjectAverage";

    // Entire time Mission Control is shown, from show to hide
    private static final String MISSION_CONTROL_ACTIVE_DURATION = "MissionControlActiveDuration";

    // Time to bring up Mission Control animated
    private static final String MC_ANIMATED_BRINGUP_TIME = "MCAnimatedBringUpTime";
    /**
     * Start and end methods pick between the animated and no-animation names from the same
     * boolean. Both calls must pass the same value, or the end call stops a different name than
     * the start call began.
     */
    private static final String MC_NO_ANIM_BRINGUP_TIME = "MCNoAnimBringUpTime";

    private static final String MC_ANIMATED_BRINGDOWN_TIME = "MCAnimatedBringDownTime";
    private static final String MC_NO_ANIM_BRINGDOWN_TIME = "MCNoAnimBringDownTime";

    /**
     * Unlike the bring-up and bring-down timers, these two live on the aggregate event and are
     * stopped together in onPause.
     */
    private static final String MC_ENABLED_TIME = "MCEnabledTime"; // Total time MC was enabled for
    private static final String MC_DISABLED_TIME = "MCDisabledTime"; // Total time MC was disabled for
    // TODO should we have a counter for the number of times it was enabled / disabled

    /* ********************************************* */

    /**
     * Sets Metrics to report to the Camera namespace.
     *
     * @param context the application context
     */
    public MissionControlMetrics(final MetricsSession metricsSession, Context context) {
        // Sets no fields of its own; every later call goes through the event objects that Metrics
        // provides.
        super(metricsSession, "Camera", context, -1, -1);
    }

    public void onPhotoPreview()
    {
        getAggregateMetricEvent().addCounter(PHOTO_PREVIEW_COUNT, 1);
    }

    public void onVideoPreview()
    {
        getAggregateMetricEvent().addCounter(VIDEO_PREVIEW_COUNT, 1);
    }

    public void onVideoPlayback()
    {
        getAggregateMetricEvent().addCounter(VIDEO_PLAYBACK_COUNT, 1);
    }

    /**
     * Only videos and images are counted; null or any other type fails both instanceof tests and
     * records nothing. VideoInterface is tested first, so an object implementing both interfaces
     * counts as a video.
     */
    public void onSingleItemDelete(MediaObjectInterface mediaObjectInterface)
    {
        if (mediaObjectInterface instanceof VideoInterface)
        {
            getAggregateMetricEvent().addCounter(SINGLE_VIDEO_DELETE_COUNT, 1);
        }
        else if (mediaObjectInterface instanceof ImageInterface)
        {
            getAggregateMetricEvent().addCounter(SINGLE_PHOTO_DELETE_COUNT, 1);
        }
    }

    public void onEdit()
    {
        getAggregateMetricEvent().addCounter(PHOTO_EDIT_COUNT, 1);
    }

    /**
     * Sends the item count as the value under BULK_TOTAL_DELETE_COUNT; zero or negative counts
     * pass through without any check.
     */
    public void onBulkDelete(int count)
    {
        getAveragingMetricEvent().addTimer(BULK_TOTAL_DELETE_COUNT, count);
    }

    public void onBulkPhotoDelete(int count)
    {
        getAveragingMetricEvent().addTimer(BULK_PHOTO_DELETE_COUNT_AVERAGE, count);
        getAveragingMetricEvent().addCounter(BULK_PHOTO_DELETE_COUNT, count);
    }

    public void onBulkVideoDelete(int count)
    {
        getAveragingMetricEvent().addTimer(BULK_VIDEO_DELETE_COUNT_AVERAGE, count);
        getAveragingMetricEvent().addCounter(BULK_VIDEO_DELETE_COUNT, count);
    }

    /**
     * Sends the number of burst images removed; onMultiselectBurstCleanupRemaining sends the
     * number kept under a separate name.
     */
    public void onMultiselectBurstCleanupDelete(int count)
    {
        getAveragingMetricEvent().addTimer(BURST_CLEANUP_COUNT_AVERAGE, count);
    }

    public void onMultiselectBurstCleanupRemaining(int count)
    {
        getAveragingMetricEvent().addTimer(BURST_REMAINING_COUNT_AVERAGE, count);
    }

    /**
     * Tests VideoInterface, then ImageInterface, then BurstInterface. An object implementing both
     * ImageInterface and BurstInterface counts as a single photo share, and null or other types
     * record nothing.
     */
    public void onSingleItemShare(MediaObjectInterface mediaObjectInterface)
    {
        if (mediaObjectInterface instanceof VideoInterface)
        {
            getAggregateMetricEvent().addCounter(SINGLE_VIDEO_SHARE_COUNT, 1);
        }
        else if (mediaObjectInterface instanceof ImageInterface)
        {
            getAggregateMetricEvent().addCounter(SINGLE_PHOTO_SHARE_COUNT, 1);
        }
        else if (mediaObjectInterface instanceof BurstInterface)
        {
            getAggregateMetricEvent().addCounter(BURST_SHARED_FROM_PREVIEW, 1);
        }
    }

    /**
     * The count is sent as a value on the averaging event rather than added to a counter.
     */
    public void onBulkPhotoShare(int count)
    {
        getAveragingMetricEvent().addTimer(BULK_PHOTO_SHARE_COUNT, count);
    }

    /**
     * Starts the active-duration timer that onHideMissionControl stops. Two shows without a hide
     * start the same name twice, and the averaging event decides the outcome.
     */
    public void onShowMissionControl(boolean isPartialTransition)
    {
        updateSession(isPartialTransition);
        getAveragingMetricEvent().startTimer(MISSION_CONTROL_ACTIVE_DURATION);
    }

    public void onHideMissionControl()
    {
        getAveragingMetricEvent().stopTimer(MISSION_CONTROL_ACTIVE_DURATION);
    }

    /**
     * Calls updateSession first, then starts the bring-up timer the flag selects; for example,
     * animated=true starts MCAnimatedBringUpTime.
     */
    public void onMissionControlBringUpStart(boolean isPartialTransition, boolean animated)
    {
        updateSession(isPartialTransition);
        getAveragingMetricEvent().startTimer(animated ? MC_ANIMATED_BRINGUP_TIME : MC_NO_ANIM_BRINGUP_TIME);
    }

    /**
     * The flag must match the one passed to onMissionControlBringUpStart, so that this call stops
     * the timer that one started.
     */
    public void onMissionControlBringUpEnd(boolean animated)
    {
        getAveragingMetricEvent().stopTimer(animated ? MC_ANIMATED_BRINGUP_TIME : MC_NO_ANIM_BRINGUP_TIME);
    }

    /**
     * Same order as bring-up: the session is updated before the animated or no-animation
     * bring-down timer starts.
     */
    public void onMissionControlBringDownStart(boolean isPartialTransition, boolean animated) {
        updateSession(isPartialTransition);
        getAveragingMetricEvent().startTimer(animated ? MC_ANIMATED_BRINGDOWN_TIME : MC_NO_ANIM_BRINGDOWN_TIME);
    }

    /**
     * Must receive the same animated value as the matching bring-down start.
     */
    public void onMissionControlBringDownEnd(boolean animated) {
        getAveragingMetricEvent().stopTimer(animated ? MC_ANIMATED_BRINGDOWN_TIME : MC_NO_ANIM_BRINGDOWN_TIME);
    }

    /**
     * The per-mode picture counter is incremented before the capture-to-Mission-Control timer
     * starts; onPictureTakenEnd stops that timer.
     */
    public void onPictureTakenStart(boolean isPartialTransition, boolean isMcEnabled, boolean isImageReviewEnabled)
    {
        updateSession(isPartialTransition);

        // Yields one of four names. Neither flag gives MCNumberPics, MC only gives
        // MCNumberPics_MC, review only gives MCNumberPics_IR, and both give MCNumberPics_MC_IR.
        String counterName = NUM_PICS.concat(
                isMcEnabled ? MC_SUFFIX : "").concat(isImageReviewEnabled ? IMAGE_REVIEW_SUFFIX : "");
        getAggregateMetricEvent().incrementCounter(counterName, 1);

        // TODO figure out how to report the capture/processing time
        getAveragingMetricEvent().startTimer(PHOTO_CAPTURE_TO_MC_TIME);
    }

    /**
     * Stops the single fixed-name timer, so overlapping captures share one timer name.
     */
    public void onPictureTakenEnd()
    {
        getAveragingMetricEvent().stopTimer(PHOTO_CAPTURE_TO_MC_TIME);
    }

    /**
     * Same pattern as onPictureTakenStart, but no counter is incremented.
     */
    public void onLenticularTakenStart(boolean isPartialTransition) {
        updateSession(isPartialTransition);

        getAveragingMetricEvent().startTimer(LENTICULAR_CAPTURE_TO_MC_TIME);
    }

    public void onLenticularTakenEnd() {
        getAveragingMetricEvent().stopTimer(LENTICULAR_CAPTURE_TO_MC_TIME);
    }

    /**
     * Unlike onPictureTakenStart, only updateSession and the timer start run; no per-capture
     * counter is recorded.
     */
    public void onVideoTakenStart(boolean isPartialTransition)
    {

        updateSession(isPartialTransition);

        // TODO figure out how to report the capture/processing time
        getAveragingMetricEvent().startTimer(VIDEO_CAPTURE_TO_MC_TIME);
    }

    public void onVideoTakenEnd()
    {
        getAveragingMetricEvent().stopTimer(VIDEO_CAPTURE_TO_MC_TIME);
    }

    /**
     * Maps the object to one of four inflate-timer names. VideoInterface is tested first and both
     * burst interfaces before ImageInterface, so an object implementing a burst interface and
     * ImageInterface is timed as a burst.
     */
    public void onCarouselItemInflateStart(MediaObjectInterface mediaObjectInterface)
    {
        String eventTag;
        if (mediaObjectInterface instanceof VideoInterface)
        {
            eventTag = VIDEO_CAROUSEL_ITEM_INFLATE_TIME;
        }
        else if (mediaObjectInterface instanceof BurstInterface) {
            eventTag = BURST_GROUP_CAROUSEL_ITEM_INFLATE_TIME;
        }
        else if (mediaObjectInterface instanceof BurstImageInterface) {
            eventTag = BURST_IMAGE_CAROUSEL_ITEM_INFLATE_TIME;
        }
        else if (mediaObjectInterface instanceof ImageInterface)
        {
            eventTag = PHOTO_CAROUSEL_ITEM_INFLATE_TIME;
        }
        else
        {
            // Null also lands here, since instanceof is false for null, so no timer starts.
            return;
        }

        getAveragingMetricEvent().startTimer(eventTag);
    }

    /**
     * Uses the same test order as onCarouselItemInflateStart, so a given object stops the timer
     * its start call began. Changing one chain without the other breaks that pairing.
     */
    public void onCarouselItemInflateStop(MediaObjectInterface mediaObjectInterface)
    {
        String eventTag;
        if (mediaObjectInterface instanceof VideoInterface)
        {
            eventTag = VIDEO_CAROUSEL_ITEM_INFLATE_TIME;
        }
        else if (mediaObjectInterface instanceof BurstInterface) {
            eventTag = BURST_GROUP_CAROUSEL_ITEM_INFLATE_TIME;
        }
        else if (mediaObjectInterface instanceof BurstImageInterface) {
            eventTag = BURST_IMAGE_CAROUSEL_ITEM_INFLATE_TIME;
        }
        else if (mediaObjectInterface instanceof ImageInterface)
        {
            eventTag = PHOTO_CAROUSEL_ITEM_INFLATE_TIME;
        }
        else
        {
            return;
        }

        getAveragingMetricEvent().stopTimer(eventTag);
    }

    /**
     * Same classification order as the inflate methods, but with the getView timer names.
     */
    public void onCarouselItemGetViewStart(MediaObjectInterface mediaObjectInterface)
    {
        String eventTag;
        if (mediaObjectInterface instanceof VideoInterface)
        {
            eventTag = VIDEO_CAROUSEL_ITEM_GETVIEW_TIME;
        }
        else if (mediaObjectInterface instanceof BurstInterface)
        {
            eventTag = BURST_GROUP_CAROUSEL_ITEM_GETVIEW_TIME;
        }
        else if (mediaObjectInterface instanceof BurstImageInterface)
        {
            eventTag = BURST_IMAGE_CAROUSEL_ITEM_GETVIEW_TIME;
        }
        else if (mediaObjectInterface instanceof ImageInterface)
        {
            eventTag = PHOTO_CAROUSEL_ITEM_GETVIEW_TIME;
        }
        else
        {
            return;
        }

        getAveragingMetricEvent().startTimer(eventTag);
    }

    /**
     * Must mirror onCarouselItemGetViewStart branch for branch, so that start and stop resolve to
     * the same name.
     */
    public void onCarouselItemGetViewStop(MediaObjectInterface mediaObjectInterface)
    {
        String eventTag;
        if (mediaObjectInterface instanceof VideoInterface)
        {
            eventTag = VIDEO_CAROUSEL_ITEM_GETVIEW_TIME;
        }
        else if (mediaObjectInterface instanceof BurstInterface)
        {
            eventTag = BURST_GROUP_CAROUSEL_ITEM_GETVIEW_TIME;
        }
        else if (mediaObjectInterface instanceof BurstImageInterface)
        {
            eventTag = BURST_IMAGE_CAROUSEL_ITEM_GETVIEW_TIME;
        }
        else if (mediaObjectInterface instanceof ImageInterface)
        {
            eventTag = PHOTO_CAROUSEL_ITEM_GETVIEW_TIME;
        }
        else
        {
            return;
        }

        getAveragingMetricEvent().stopTimer(eventTag);
    }

    /**
     * Times preview view creation per media type. Burst types are checked ahead of ImageInterface,
     * and unmatched or null objects return early.
     */
    public void onPreviewCreateViewStart(MediaObjectInterface mediaObjectInterface)
    {
        String eventTag;
        if (mediaObjectInterface instanceof VideoInterface)
        {
            eventTag = VIDEO_PREVIEW_CREATEVIEW_TIME;
        }
        else if (mediaObjectInterface instanceof BurstInterface)
        {
            eventTag = BURST_GROUP_PREVIEW_CREATEVIEW_TIME;
        }
        else if (mediaObjectInterface instanceof BurstImageInterface)
        {
            eventTag = BURST_IMAGE_PREVIEW_CREATEVIEW_TIME;
        }
        else if (mediaObjectInterface instanceof ImageInterface)
        {
            eventTag = PHOTO_PREVIEW_CREATEVIEW_TIME;
        }
        else
        {
            return;
        }

        getAveragingMetricEvent().startTimer(eventTag);
    }

    /**
     * Mirrors onPreviewCreateViewStart so that each object stops the name its start call chose.
     */
    public void onPreviewCreateViewStop(MediaObjectInterface mediaObjectInterface)
    {
        String eventTag;
        if (mediaObjectInterface instanceof VideoInterface)
        {
            eventTag = VIDEO_PREVIEW_CREATEVIEW_TIME;
        }
        else if (mediaObjectInterface instanceof BurstInterface)
        {
            eventTag = BURST_GROUP_PREVIEW_CREATEVIEW_TIME;
        }
        else if (mediaObjectInterface instanceof BurstImageInterface)
        {
            eventTag = BURST_IMAGE_PREVIEW_CREATEVIEW_TIME;
        }
        else if (mediaObjectInterface instanceof ImageInterface)
        {
            eventTag = PHOTO_PREVIEW_CREATEVIEW_TIME;
        }
        else
        {
            return;
        }

        getAveragingMetricEvent().stopTimer(eventTag);
    }

    /**
     * Uses incrementCounter on the aggregate event, as do the toggle and picture counters, while
     * the preview, delete and share counters use addCounter.
     */
    public void onPreviewClicked()
    {
        getAggregateMetricEvent().incrementCounter(PREVIEW_CLICKED_COUNT, 1);
    }

    /**
     * Times building the whole carousel, separate from the per-item inflate and getView timers
     * that may run during it.
     */
    public void onCarouselCreateViewStart()
    {
        getAveragingMetricEvent().startTimer(CAROUSEL_CREATEVIEW_TIME);
    }

    public void onCarouselCreateViewStop()
    {
        getAveragingMetricEvent().stopTimer(CAROUSEL_CREATEVIEW_TIME);
    }

    /**
     * Turns a batch delete into a per-object time by dividing the total by the count; for example,
     * 900 ms over 3 objects adds 300.0.
     */
    public void onDeleteComplete(long totalDeleteTimeMs, int numMediaObjectsDeleted)
    {
        // Zero objects are only logged. Dividing a double by zero gives infinity or NaN instead of
        // throwing, so without this check that value would reach the average. Negative counts are
        // not checked.
        if (numMediaObjectsDeleted == 0)
        {
            Log.d(TAG, "Tried to log delete metric for 0 objects");
        }
        else {
            // The cast to double keeps the fraction; for example, 1000 ms over 3 objects gives
            // about 333.33 rather than 333.
            getAveragingMetricEvent().addTimer(DELETE_TIME_PER_MEDIA_OBJECT_AVERAGE,
                    (double) totalDeleteTimeMs / numMediaObjectsDeleted);
        }
    }

    public void onToggleMissionControlOn() {
        getAggregateMetricEvent().incrementCounter(MC_TOGGLED_ON_COUNT, 1);
    }

    public void onToggleMissionControlOff() {
        getAggregateMetricEvent().incrementCounter(MC_TOGGLED_OFF_COUNT, 1);
    }

    /**
     * Switches time accounting from the disabled timer to the enabled one;
     * onMissionControlDisabled does the reverse.
     */
    public void onMissionControlEnabled()
    {
        getAggregateMetricEvent().startTimer(MC_ENABLED_TIME);
        getAggregateMetricEvent().stopTimer(MC_DISABLED_TIME);
    }


    /**
     * Stops the enabled timer and starts the disabled one, the mirror of onMissionControlEnabled.
     */
    public void onMissionControlDisabled()
    {
        getAggregateMetricEvent().stopTimer(MC_ENABLED_TIME);
        getAggregateMetricEvent().startTimer(MC_DISABLED_TIME);
    }

    /**
     * Stops both enable-state timers before super.onPause() runs. Nothing in this class restarts
     * them on resume, so timing resumes only at the next onMissionControlEnabled or
     * onMissionControlDisabled call.
     */
    @Override
    public void onPause() {
        // Stop the enabled/disabled timers before pausing
        getAggregateMetricEvent().stopTimer(MC_ENABLED_TIME);
        getAggregateMetricEvent().stopTimer(MC_DISABLED_TIME);
        super.onPause();
    }
}
