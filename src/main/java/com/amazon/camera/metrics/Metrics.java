/*
 * Collects camera usage and latency metrics into two events that are created on first use: an
 * aggregating event for counters and an averaging event for timers and averaged values. Both are
 * named after the app name and the current session, and both are handed to the metrics factory by
 * publishMetrics. Callers report activity through the on… and record… methods. Many of these start
 * a named timer in one call and stop the same key in a later call, so both calls must build the
 * key from the same flash mode, camera id and rewind state. Metric keys are built by joining base
 * constants with suffixes for flash mode, front or back camera, rewind or single capture,
 * orientation, direction and lighting. onPause publishes the events. Switching between plain and
 * secure sessions publishes them, drops them and starts new events under the new session name.
 * InternalTimer and FocusTimer time some intervals on the injected clock, and TakePictureValues
 * matches take-picture callbacks by an uptime-based id.
 */
package com.amazon.camera.metrics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.camera.SystemClock;
import com.amazon.camera.utils.Clock;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.MetricsFactory;

import java.util.Set;

/**
 * The class for recording user actions metrics.
 */
public class Metrics implements CameraMetricFactory {
    private static final String TAG = Metrics.class.getSimpleName();

    /**
     * Prepended to the name of each secure session and, in secure mode, to launch metric names;
     * for example "Secure" + "CameraSession".
     */
    public static final String SECURE = "Secure";
    /**
     * getCameraSuffix appends _rfc for the back camera id and _ffc for the front camera id; any
     * other id gets no suffix.
     */
    public static final String FFC_METRIC_SUFFIX = "_ffc";
    public static final String RFC_METRIC_SUFFIX = "_rfc";
    /**
     * Used only by the panorama success and failure counters, which split their counts by portrait
     * or landscape orientation.
     */
    public static final String PORTRAIT_METRIC_SUFFIX = "_portrait";
    public static final String LANDSCAPE_METRIC_SUFFIX = "_landscape";

    public static final String CAM_NUMBER_PICS_RFC = "NumberPicsTakenRFC";
    public static final String CAM_NUMBER_PICS_FFC = "NumberPicsTakenFFC";

    public static final String BURST_MODE_TRIGGERED_COUNT_RFC = "NumberOfTimesBurstModeTriggeredRFC";
    public static final String BURST_MODE_TRIGGERED_COUNT_FFC = "NumberOfTimesBurstModeTriggeredFFC";
    public static final String BURST_MODE_DURATION_RFC = "BurstModeCaptureDurationRFC";
    public static final String BURST_MODE_DURATION_FFC = "BurstModeCaptureDurationFFC";
    public static final String BURST_MODE_FPS_RFC = "BurstModeCaptureFpsRFC";
    public static final String BURST_MODE_FPS_FFC = "BurstModeCaptureFpsFFC";
    public static final String BURST_MODE_NUM_PICS_RFC = "NumberOfBurstModePicturesRFC";
    public static final String BURST_MODE_NUM_PICS_FFC = "NumberOfBurstModePicturesFFC";


    public static final String CAM_NUM_FD_PICS_RFC = "NumberPicsFaceDetectionRFC";
    public static final String CAM_NUM_FD_PICS_FFC = "NumberPicsFaceDetectionFFC";

    public static final String CAM_NUMBER_PICS_HDR = "NumberPicsTakenHDR";

    public static final String CAMERA_MITIGATION_PREFIX = "Camera_";
    public static final String CURRENT_MITIGATION_PREFIX = "Current_";
    public static final String INITIAL_THERMAL_PREFIX = "InitialThermalMitigation_";
    public static final String UPDATED_THERMAL_PREFIX = "UpdatedThermalMitigation_";
    public static final String TEMP_CHANGE_CELSIUS_PER_MINUTE = "TemperatureChangeInCelsiusPerMinute";
    public static final String PENDING_MITIGATION_PREFIX = "Pending_";

    public static final String WAITING_FOR_FOCUS_TO_CAPTURE_COUNT = "WaitingForFocusToCaptureCount";
    public static final String WAITING_FOR_FOCUS_TO_CAPTURE_TIME = "WaitingForFocusToCaptureTime";
    public static final String WAITING_FOR_TAP_FOCUS_COUNT = "WaitingForTapFocusToCaptureCount";
    public static final String WAITING_FOR_MOVE_FOCUS_COUNT = "WaitingForMoveFocusToCaptureCount";
    public static final String WAITING_FOR_TAP_FOCUS_TIME = "WaitingForTapFocusToCaptureTime";
    public static final String WAITING_FOR_MOVE_FOCUS_TIME = "WaitingForMoveFocusToCaptureTime";

    public static final String AUTO_FOCUS_COUNT = "AutoFocusCount";
    public static final String AUTO_FOCUS_TIME = "AutoFocusTime";
    public static final String AUTO_FOCUS_SUCCESS_COUNT = "AutoFocusSuccessCount";
    public static final String AUTO_FOCUS_TIME_SUCCESS = "AutoFocusTimeSuccess";
    public static final String AUTO_FOCUS_TIME_FAILURE = "AutoFocusTimeFailure";
    public static final String AUTO_FOCUS_RESET_COUNT = "AutoFocusResetCount";
    public static final String AUTO_FOCUS_INIT_TIME = "AutoFocusInitTime";
    public static final String AUTO_FOCUS_CALLBACK_TIME = "AutoFocusCallbackTime";

    public static final String AE_AF_LOCK = "AeAfLock";
    public static final String CAF_FOCUS_COUNT = "CafFocusCount";
    public static final String CAF_FOCUS_TIME = "CafFocusTime";
    public static final String CAF_FOCUS_RESET_COUNT = "CafFocusResetCount";
    public static final String CAF_FOCUS_CALLBACK_TIME = "CafFocusCallbackTime";

    public static final String TAP_TO_FOCUS_PREVIEW = "TapToFocusPreview";
    public static final String TAP_TO_FOCUS_VIDEO = "TapToFocusVideo";

    public static final String EXIF_FLASH_ON = "ExifFlashTrue";
    public static final String EXIF_FLASH_OFF = "ExifFlashFalse";
    public static final String EXIF_FLASH_UNKNOWN = "ExifFlashUnknown";

    /**
     * Used by incrementOrientationMetrics, which builds keys such as "CaptureOrientation_90" and
     * uses the unknown key for negative orientations.
     */
    private static final String CAPTURE_ORIENT_UNKNOWN = "CaptureOrientationUnknown";
    private static final String CAPTURE_ORIENT_PREFIX = "CaptureOrientation_";

    public static final String SHUTTER_LAG_FLASH_ON = "ShutterLagExifFlashTrue";
    public static final String SHUTTER_LAG_FLASH_OFF = "ShutterLagExifFlashFalse";
    public static final String SHUTTER_LAG_HDR = "ShutterLagHDR";
    public static final String CAMERA_GALLERY_ELAPSED_REALTIME = "CameraToGalleryElapsedRealtime";
    public static final String REBOOT_NEEDED_MESSAGE = "RebootNeededMessageCount";
    public static final String TRY_AGAIN_MESSAGE = "TryAgainMessageCount";

    public static final String SHUTTER_LAG = "ShutterLag";
    public static final String SHUTTER_TO_THUMBNAIL = "ShutterToThumbnail";
    public static final String SHUTTER_TO_VIDEO_STOP_RECORDING = "ShutterToVideoStopRecording";
    public static final String SHUTTER_TO_FEEDBACK = "ShutterToFeedback";
    public static final String SHUTTER_TO_READY_FOR_NEXT_PHOTO = "ShutterToReadyForNextPhoto";
    public static final String VIDEO_STOP_TO_READY_FOR_NEXT_VIDEO = "VideoStopToReadyForNextVideo";
    public static final String VIDEO_STOP_TO_THUMBNAIL = "VideoStopToThumbnail";

    public static final String LEN_SHUTTER_TO_THUMBNAIL = "LenShutterToThumbnail";

    public static final String APP_NAME = "Camera";

    public static final String SOFT = "Soft";
    public static final String STABLE = "Stable";
    public static final String UNSTABLE = "Unstable";

    // Warm/cold boot times
    public static final String COLD_BOOT_TIME = "ColdBootTime";
    public static final String WARM_BOOT_TIME = "WarmBootTime";

    // Warm/cold boot launches counters
    public static final String COLD_BOOT_COUNT = "ColdBootCount";
    public static final String WARM_BOOT_COUNT = "WarmBootCount";

    public static final String PAUSE_TEMPERATURE = "TemperatureOnPause";
    public static final String RESUME_TEMPERATURE = "TemperatureOnResume";

    public static final String PAN_CANCEL_TOTAL = "NumberPanoramasCanceled";

    public static final String SESSION_TIME = "SessionTime";
    public static final String SESSION_COUNT = "SessionCount";

    public static final String LAUNCH_FROM_COVER_COUNT = "LaunchFromCoverCount";

    public static final String COLD_ACTIVITY_LAUNCH_COUNT = "ColdActivityLaunchCount";
    public static final String COLD_ACTIVITY_LAUNCH_TIME = "ColdActivityLaunchTime";
    public static final String WARM_ACTIVITY_LAUNCH_COUNT = "WarmActivityLaunchCount";
    public static final String WARM_ACTIVITY_LAUNCH_TIME = "WarmActivityLaunchTime";

    public static final String ACTIVITY_LAUNCH_ORIENT_UNKNOWN = "ActivityLaunchOrientationUnknown";
    public static final String ACTIVITY_LAUNCH_ORIENT_PREFIX = "ActivityLaunchOrientation_";
    public static final String ACTIVITY_LAUNCH_METRIC_ERROR = "ActivityLaunchMetricError";

    public static final String DEFAULT_ACTION_INTENT_COUNT = "DefaultActionIntentCount";
    public static final String IMAGE_CAPTURE_INTENT_COUNT = "ImageCaptureIntentCount";
    public static final String STILL_IMAGE_CAPTURE_INTENT_COUNT = "StillImageCaptureIntentCount";
    public static final String VIDEO_CAMERA_INTENT_COUNT = "VideoCameraIntentCount";
    public static final String VIDEO_CAPTURE_INTENT_COUNT = "VideoCaptureIntentCount";
    public static final String VIDEO_DURATION_INTENT_COUNT = "VideoCameraDurationIntentCount";
    public static final String LOW_QUALITY_VIDEO_INTENT_COUNT = "VideoCameraIntentLowQualityCount";

    public static final String IMAGE_SAVE_DURATION = "ImageSaveDuration";
    public static final String IMAGE_SAVED_TIMEOUT = "ImageSavedTimeout";
    public static final String IMAGE_UPDATE_FAILED = "ImageUpdateFailed";

    public static final String SWITCH_CAMERA = "SwitchCameraTime";
    public static final String SWITCH_CAMERA_COUNT = "SwitchCameraCount";
    public static final String PICTURE_CALLBACK_TIME = "PictureCallbackTime";
    public static final String TAKE_PICTURE_HW_CALL_TIME = "TakePictureHwCallTime";
    public static final String TAKE_PICTURE_SHUTTER_CALLBACK_TIME = "TakePictureShutterCallbackTime";
    public static final String TAKE_PICTURE_TO_THUMB = "TakePictureToThumb";

    public static final String THUMBNAIL_CLICKED = "ThumbnailClicked";
    public static final String THUMBNAIL_CLICKED_WITH_MISSION_CONTROL_OPEN = "ThumbnailClickedWithMissionControlOpen";
    public static final String LAUNCH_TO_PHOTO = "LaunchToPhoto";
    private static final String IMAGE_REVIEW_LAUNCH_COUNT = "ImageReviewLaunchCount";
    private static final String IMAGE_REVIEW_DISCARD_COUNT = "ImageReviewDiscardCount";
    private static final String IMAGE_REVIEW_ACCEPT_COUNT = "ImageReviewAcceptCount";
    private static final String IMAGE_REVIEW_PERSIST_COUNT = "ImageReviewPersistCount";
    private static final String IMAGE_REVIEW_DISMISS_COUNT = "ImageReviewDismissCount";
    public static final String REWIND_USER_LAUNCHES_COUNT = "ImageRewindUserLaunchesCount";
    public static final String REWIND_NON_DEFAULT_FRAME_SAVED = "ImageRewindFrameSelected";

    public static final String VIDEO_LENGTH = "VideoLength";
    public static final String VID_NUMBER_SNAP_RFC = "VidSnapsTakenRFC";
    public static final String VID_NUMBER_SNAP_FFC = "VidSnapsTakenFFC";
    public static final String VID_NUMBER_SNAP_HDR = "VidSnapsTakenHDR";
    public static final String VID_RECORDED_RFC = "VideosTakenRFC";
    public static final String VID_RECORDED_FFC = "VideosTakenFFC";
    public static final String VID_RECORDED_HDR = "VideosTakenHDR";
    public static final String VID_RECORDED_LIMIT_REACHED_RFC = "VideoTimeLimitReachedRFC";
    public static final String VID_RECORDED_LIMIT_REACHED_FFC = "VideoTimeLimitReachedFFC";

    public static final String PAN_FULL_CAPTURE = "PanoramaFullCapture";
    public static final String PAN_PARTIAL_CAPTURE = "PanoramaPartialCapture";
    public static final String PAN_NUM_PICS = "NumberPanoramasTaken";
    public static final String PAN_NUM_FAILURES = "NumberPanoramasFailed";
    public static final String PAN_GENERATION_TIME = "PanoramaGenerationTime";
    public static final String PAN_CAPTURE_TIME = "PanoramaCaptureTime";
    public static final String PAN_CAPTURE_ANGLE = "PanoramaCaptureAngle";
    public static final String PAN_PROGRESS = "PanoramaProgress";

    /**
     * These match the strings returned by PanoramaDirection.toString, which is what the panorama
     * methods actually append.
     */
    public static final String PAN_DIRECTION_UNKNOWN = "_Unknown";
    public static final String PAN_DIRECTION_TOP_TO_BOTTOM = "_TopToBottom";
    public static final String PAN_DIRECTION_BOTTOM_TO_TOP = "_BottomToTop";
    public static final String PAN_DIRECTION_RIGHT_TO_LEFT = "_RightToLeft";
    public static final String PAN_DIRECTION_LEFT_TO_RIGHT = "_LeftToRight";
    /**
     * onPanoramaFailure adds an extra counter only when its errorCase equals one of these two
     * strings, for example "NumberPanoramasFailed_Encoding".
     */
    public static final String PAN_ROTATION_FAILURE = "_Rotation";
    public static final String PAN_ENCODE_FAILURE = "_Encoding";

    public static final String CAM_BUTTON_SHUTTER_COUNT = "CameraButtonShutterCount";
    public static final String BURST_MODE_HW_BUTTON = "BurstModeHwButton";
    public static final String BURST_MODE_SW_BUTTON = "BurstModeSwButton";
    public static final String VOLUME_DOWN_SHUTTER_COUNT = "VolumeDownShutterCount";
    public static final String VOLUME_UP_SHUTTER_COUNT = "VolumeUpShutterCount";

    /**
     * The four prefixes below are joined with an ISO value, a millisecond exposure or a
     * LightingCondition name in recordIsoAndExposureMetrics.
     */
    public static final String PICTURE_LIGHTING_CONDITION_PREFIX = "LightingInfo_";
    public static final String PICTURE_LIGHTING_MISMATCH_PREFIX = "LightingMismatch_";
    public static final String PICTURE_ISO_COUNT_PREFIX = "PictureIso_";
    public static final String PICTURE_EXPOSURE_TIME_COUNT_PREFIX = "PictureExposureTime_";

    public static final String HW_BUTTON = "HardwareButton";
    public static final String HDR_GENERATION_TIME = "HdrGenerationTime";

    public static final String CLEAR_SCREEN_DELAY_COUNT = "ClearScreenDelayCount";

    public static final String UNINTENDED_HARDWARE_BUTTON_LAUNCH_COUNT = "UnintendedHwLaunchCount";
    public static final String COVER_SLID_ALREADY_RUNNING_COUNT = "CoverSlidAlreadyRunningCount";
    public static final String DEVICE_SLID_UP_IN_APP = "DeviceSlidUpInApp";
    public static final String DEVICE_SLID_DOWN_IN_APP = "DeviceSlidDownInApp";
    public static final String COVER_REMOVED_IN_APP = "CoverRemovedInApp";
    public static final String HOME_CLICKED_WHILE_COVER_TUTORIAL_VISIBLE = "HomeClickedWhileCoverTutorialVisible";
    public static final String BACK_CLICKED_WHILE_COVER_TUTORIAL_VISIBLE = "BackClickedWhileCoverTutorialVisible";
    public static final String FFC_TOGGLED_WHILE_COVER_TUTORIAL_VISIBLE = "FFCToggledWhileCoverTutorialVisible";
    public static final String THUMBNAIL_CLICKED_WHILE_COVER_TUTORIAL_VISILBE = "ThumbnailClickedWhileCoverTutorialVisible";
    public static final String COVER_TUTORIAL_DISMISSED_COUNT = "CoverTutorialDismissedCount";
    public static final String COVER_TUTORIAL_DISABLED_IN_APP = "CoverTutorialDisabledInApp";
    public static final String COVER_TUTORIAL_VISIBLE_TIME = "CoverTutorialVisibleTime";

    public static final String THERMAL_ERROR = "ThermalErrorCount";

    public static final String CAMERA_PREVIEW_FPS = "CameraPreviewFps";
    public static final String CAMERA_TO_GALLERY = "CameraToGallery";
    public static final String CAMERA_OPEN_ERROR = "CameraOpenErrorCount";
    public static final String GALLERY_TO_CAMERA_WARM = "GalleryToCameraWarm";
    public static final String GALLERY_TO_CAMERA_COLD = "GalleryToCameraCold";
    public static final String GALLERY_TO_CAMERA_ERROR = "GalleryToCameraError";
    public static final String HDR_RECOMMENDATION_TRIGGERED = "NumberHdrRecommendationTriggered";
    public static final String HDR_RECOMMENDATION_ACCEPTED = "NumberHdrRecommendationAccepted";

    public static final String LEN_FRAMES_PER_PHOTO = "LenFramesPerPhoto";
    /**
     * Appended after a frame count to form a histogram bucket key in onLenSave, for example
     * "4_FrameLen".
     */
    public static final String LEN_FRAMES_SUFFIX = "_FrameLen";

    public static final String LEN_PREVIEWS_PER_PHOTO = "LenPreviewsPerPhoto";
    public static final String LEN_OVERLAY_TRANSPARENCY = "LenOverlayTransparency";
    public static final String LEN_TIMES_ENTER_LENMODE = "LenTimesEnterLenmode";
    public static final String LEN_OVERLAY_CHANGE_PER_PHOTO = "LenOverlayChangesPerPhoto";
    public static final String LEN_NUMBER_PHOTOS_SAVED = "LenPhotosSaved";
    public static final String LEN_CAPTURE_TO_PREVIEW = "LenCaptureToPreview";
    public static final String LEN_PREVIEW_TO_CAPTURE = "LenPreviewToCapture";
    public static final String LEN_SAVE_TIME = "LenSaveTime";

    private static final String LONG_VIDEO_LEN_LATENCY = "LongVideoLenLatency";
    private static final String SHORT_VIDEO_LEN_LATENCY = "ShortVideoLenLatency";
    private static final String VIDEO_LEN_DURATION = "VideoLenDuration";

    private static final String REWIND_TOGGLE_ON = "RewindToggleOn";
    private static final String REWIND_TOGGLE_OFF = "RewindToggleOff";
    private static final String REWIND_EARLY_SAVE = "RewindEarlySave";
    private static final String REWIND_STANDARD_SAVE = "RewindStandardSave";
    private static final String REWIND_GALLERY_LAUNCH = "RewindGalleryLaunch";

    /**
     * createShutterMetricString picks one of these two suffixes according to the static rewind
     * flag.
     */
    private static final String SINGLE_CAPTURE_SUFFIX = "_single";
    private static final String REWIND_CAPTURE_SUFFIX = "_rewind";
    /**
     * Exposure above 0.05 s or ISO above 640 counts as low light, and exposure below 0.045 s or
     * ISO below 80 counts as bright. Values between these bounds, bounds included, count as
     * average.
     */
    private static final float LOW_LIGHT_EXPOSURE = 0.05f;
    private static final int LOW_LIGHT_ISO = 640;
    private static final float BRIGHT_LIGHT_EXPOSURE = 0.045f;
    private static final int BRIGHT_LIGHT_ISO = 80;
    public static final String SHUTTER_HW_BUTTON = "HwShutterButton";
    public static final String SHUTTER_SW_BUTTON = "SwShutterButton";
    public static final String STOP_VIDEO_HW_BUTTON = "HwStopVideoButton";
    public static final String STOP_VIDEO_SW_BUTTON = "SwStopVideoButton";

    public static final String LAUNCH_SOURCE_HOME_COUNT = "LaunchSourceHomeCount";
    public static final String LAUNCH_SOURCE_BUTTON_COUNT = "LaunchSourceButtonCount";
    public static final String LAUNCH_SOURCE_LOCKSCREEN_BUTTON_COUNT = "LaunchSourceLockScreenButtonCount";
    public static final String LAUNCH_SOURCE_COVER_COUNT = "LaunchSourceCoverCount";
    public static final String LAUNCH_SOURCE_OTHER_COUNT = "LaunchSourceOtherCount";

    /**
     * Both events are created by their getters the first time they are needed and are set back to
     * null by changeSession, so the next getter call builds them under the new session name.
     */
    protected MetricEvent mAveragingEvent = null;
    protected MetricEvent mAggregateEvent = null;
    /**
     * The current session decides the name of newly created events and whether image or video
     * calls are accepted. updateSession replaces it through changeSession.
     */
    private MetricsSession mMetricsSession;
    /**
     * getCameraSuffix and isValidCameraId compare against these two ids. An id equal to neither
     * gets no camera-specific metric.
     */
    private final int mFrontCameraId;
    private final int mBackCameraId;

    /**
     * Built once in the constructor around the aggregate event that exists at that moment. It is
     * told about every accepted picture and every thumbnail click.
     */
    private final ImmediateThumbnailPressRecorder mImmediateThumbnailPressRecorder;
    /**
     * Latencies of one take-picture request, keyed by the id passed to recordTakePictureCall. That
     * id is an uptime timestamp, so now minus id is the elapsed time. Only one instance is kept at
     * a time.
     */
    private static class TakePictureValues {
        private final long mKey;
        private long mTakePictureHwCall;
        private long mPictureCallback;
        private long mTakePictureShutterCallback;

        public TakePictureValues(long key) {
            mKey = key;
        }

        public long getKey() {
            return mKey;
        }

        public void setTakePictureTime(long time) {
            mTakePictureHwCall = time;
        }

        public long getTakePictureTime() {
            return mTakePictureHwCall;
        }

        public void setPictureCallbackTime(long time) {
            mPictureCallback = time;
        }

        public long getPictureCallbackTime() {
            return mPictureCallback;
        }

        public void setShutterCallbackTime(long time) {
            mTakePictureShutterCallback = time;
        }

        public long getShutterCallbackTime() {
            return mTakePictureShutterCallback;
        }
    }

    /**
     * The toString names of these constants are joined into lighting keys; NA stands for a reading
     * that was not supplied.
     */
    enum LightingCondition {
        NA ("NoValue"),
        LOW ("LowLight"),
        AVERAGE ("AverageLight"),
        BRIGHT ("BrightLight");

        private final String mName;

        LightingCondition(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Set by onColdBootStart and cleared by onCameraReady. While it is set, onWarmBootStart does
     * nothing, so a launch is counted as either cold or warm but not both.
     */
    private boolean mColdBoot = false;
    private final Clock mClock;
    private TakePictureValues mTakePictureObj;
    /**
     * Holds -1 when no session is being timed. onCameraReady sets it from elapsedRealtime, and
     * onPause or changeSession turn it into a SESSION_TIME sample.
     */
    private long mSessionStart = -1;
    private final String appName;
    /**
     * Its name is appended as the flash suffix. NA adds the "FlashNotAvailable" name but stops
     * incrementCaptureMetrics from adding flash-split counters.
     */
    private FlashMode mFlashMode = FlashMode.NA;
    /**
     * The focus operation in progress, or null between operations. Its tap flag routes the results
     * to the auto-focus metrics or the continuous-focus metrics.
     */
    private FocusTimer mFocusOperationTimer;
    /**
     * Both timers are replaced on each shutter click in an image-capable session. The shutter
     * timer is ended by onShutterCallback and the shot-to-shot timer by logShotToShotResult.
     */
    private InternalTimer mShotToShotTimer;
    private InternalTimer mShutterTimer;

    private FocusTimer mWaitingForFocusTimer;

    /**
     * Milliseconds. Waits of this length or less are not recorded by
     * onWaitingForFocusBeforeCaptureStop.
     */
    private static final int MINIMUM_FOCUS_WAIT_TIME = 50;
    /**
     * Which camera the latest burst used. onBurstCapturePersistComplete reads it to pick the front
     * or back FPS key.
     */
    private boolean mBurstCaptureFFC;
    /**
     * Holds the start time in elapsedRealtime after onBurstCaptureStarted, and the burst length in
     * milliseconds after onBurstCaptureEnded.
     */
    private long mBurstCaptureDuration;
    /**
     * Static, so every Metrics instance shares one rewind state and one _rewind or _single suffix
     * choice.
     */
    private static boolean mRewindCapture = false;
    /**
     * Obtained from the application context in the constructor. It creates both events and records
     * them in publishMetrics.
     */
    private final MetricsFactory mMetricsFactory;

    /**
     * The toString name of each focus type is itself a counter key, bumped per back-camera photo
     * by incrementFocusCaptureMetrics.
     */
    public enum FocusType {
        AUTO("AutoFocusPhoto"), TAP_TO_FOCUS("TapToFocusPhoto"), AE_AF_LOCK("AeAfLockPhoto");

        private final String mName;
        FocusType(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Each direction's name is appended to panorama counters, for example LEFT gives
     * "NumberPanoramasTaken_RightToLeft".
     */
    public enum PanoramaDirection {
        UP("_BottomToTop"), DOWN("_TopToBottom"), LEFT("_RightToLeft"), RIGHT("_LeftToRight"),
        UNKNOWN("_Unknown");

        private final String mName;
        PanoramaDirection(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * The toString name is the flash suffix used in ready-for-next-photo, shutter-lag and
     * thumbnail keys.
     */
    public enum FlashMode {
        NA("FlashNotAvailable"),
        AUTO("FlashAutoMode"),
        ON("FlashOnMode"),
        OFF("FlashOffMode"),
        TORCH("FlashTorchMode");

        private final String mName;
        FlashMode(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Each plain session is built from a name and each secure session from its plain partner.
     * Because enum constants are constructed in declaration order, each plain constant exists
     * before the secure constant declared after it links the two together.
     */
    public enum MetricsSession {
        //Normal Sessions
        CAMERA_SESSION                  ("CameraSession"),
        VIDEO_SESSION                   ("VideoSession"),
        PANORAMA_SESSION                ("PanoramaSession"),
        LENTICULAR_MODE_SESSION         ("LenticularModeSession"),
        LENTICULAR_PHOTO_SESSION        ("LenticularPhotoSession"),
        //Secure Sessions
        SECURE_CAMERA_SESSION           (CAMERA_SESSION),
        SECURE_VIDEO_SESSION            (VIDEO_SESSION),
        SECURE_PANORAMA_SESSION         (PANORAMA_SESSION),
        SECURE_LENTICULAR_MODE_SESSION  (LENTICULAR_MODE_SESSION),
        SECURE_LENTICULAR_PHOTO_SESSION (LENTICULAR_PHOTO_SESSION),
        MISSION_CONTROL_SESSION         ("MissionControlSession"),
        SECURE_MISSION_CONTROL_SESSION  (MISSION_CONTROL_SESSION),
        FREETIME_CAMERA_SESSION         ("FreeTimeCameraSession"),
        SECURE_FREETIME_CAMERA_SESSION  (FREETIME_CAMERA_SESSION),
        FREETIME_VIDEO_SESSION          ("FreetimeVideoSession"),
        SECURE_FREETIME_VIDEO_SESSION   (FREETIME_VIDEO_SESSION),
        FREETIME_UNIFIED_SESSION        ("FreetimeUnifiedSession"),
        SECURE_FREETIME_UNIFIED_SESSION (FREETIME_UNIFIED_SESSION),

        UNIFIED_SESSION                 ("UnifiedSession"),
        SECURE_UNIFIED_SESSION          (UNIFIED_SESSION),
        VIDEO_LENTICULAR_MODE_SESSION   ("VideoLenticularModeSession"),
        SECURE_VIDEO_LENTICULAR_MODE_SESSION(VIDEO_LENTICULAR_MODE_SESSION);

        private final String mName;
        /**
         * Not final because a plain constant learns its secure partner only later, when that
         * partner's constructor calls setSecureSession.
         */
        private MetricsSession mSecure;
        private final MetricsSession mInsecure;

        // Used to initialize a normal session
        private MetricsSession(String name) {
            mName = name;
            mSecure = null;
            mInsecure = this;
        }

        // Used to initialize a secure session
        private MetricsSession(MetricsSession plainSession) {
            // Secure prefix is used on all secure versions of sessions
            mName = SECURE + plainSession.toString();
            mSecure = this;
            mInsecure = plainSession;
            // Writes the back link so that getSecureSession on the plain constant returns this
            // secure constant.
            plainSession.setSecureSession(this);
        }

        @Override
        public String toString() {
            return mName;
        }

        private void setSecureSession(MetricsSession secure) {
            mSecure = secure;
        }

        /**
         * A secure constant returns itself. Every plain constant declared here has a secure
         * partner, so with these constants the exception is not reached.
         */
        public MetricsSession getSecureSession() {
            if (this.mSecure == null) throw new UnsupportedOperationException("There is no corresponding secure session for " + this.toString());
            return mSecure;
        }

        /**
         * A plain constant returns itself and a secure constant returns its plain partner.
         */
        public MetricsSession getPlainSession() {
            return mInsecure;
        }

        /**
         * Only these four constants count as camera mode; panorama, lenticular and unified
         * sessions do not.
         */
        public boolean isCameraModeSession() {
            return this == CAMERA_SESSION
                || this == SECURE_CAMERA_SESSION
                || this == FREETIME_CAMERA_SESSION
                || this == SECURE_FREETIME_CAMERA_SESSION;
        }

        public boolean isVideoModeSession() {
            return this == VIDEO_SESSION
                || this == SECURE_VIDEO_SESSION
                || this == FREETIME_VIDEO_SESSION
                || this == SECURE_FREETIME_VIDEO_SESSION;
        }

        public boolean isUnifiedModeSession() {
            return this == UNIFIED_SESSION
                || this == SECURE_UNIFIED_SESSION
                || this == FREETIME_UNIFIED_SESSION
                || this == SECURE_FREETIME_UNIFIED_SESSION;
        }

        /**
         * Unified sessions allow both image and video capture. Panorama and lenticular sessions
         * allow neither, so onPictureTaken and onVidSnapTaken only log in them.
         */
        public boolean supportsImageCapture() {
            return isCameraModeSession() || isUnifiedModeSession();
        }

        public boolean supportsVideoCapture() {
            return isVideoModeSession() || isUnifiedModeSession();
        }
    }

    /**
     * Times one interval on the injected clock's uptime. Start and end keep only their first
     * reading, so repeated calls do not move either end.
     */
    private class InternalTimer {
        protected long mStartTime = 0;
        private long mEndTime = 0;

        public synchronized void start() {
            if (mStartTime ==0) {
                mStartTime = mClock.uptimeMillis();
            }
        }

        public synchronized void end() {
            if (mEndTime ==0) {
                mEndTime = mClock.uptimeMillis();
            }
        }

        /**
         * Returns 0 until both start and end have been recorded, which is why callers test for a
         * positive duration before recording it.
         */
        public long getDuration() {
            if (mStartTime == 0 || mEndTime == 0) {
                return 0;
            } else {
                return mEndTime - mStartTime;
            }
        }
    }

    /**
     * Adds a flag telling whether the focus was tap-triggered, plus a reading of the time elapsed
     * since start without ending the timer.
     */
    private class FocusTimer extends InternalTimer {
        private final boolean mIsTap;

        public FocusTimer(boolean isTap) {
            super();
            mIsTap = isTap;
        }

        /**
         * Called by onFocusStart and onFocusCallback to sample progress while the timer keeps
         * running until onFocusStop.
         */
        public long getCurrentDuration() {
            return mClock.uptimeMillis() - mStartTime;
        }

        public boolean wasTapFocus() {
            return mIsTap;
        }
    }

    /**
     * Builds the name from up to three parts in order. For example, secure mode with a cold boot,
     * a time metric and the hardware button gives "SecureColdActivityLaunchTimeHardwareButton",
     * while a warm boot counter with neither flag gives "WarmActivityLaunchCount".
     */
    public static String getLaunchMetricName(boolean isTime, boolean hwButton,
            boolean coldBoot, boolean secureMode) {
        StringBuffer sb = new StringBuffer();

        // Secure Mode Prefix
        if (secureMode)
            sb.append(SECURE);

        // ColdBoot or WarmBoot
        if (coldBoot)
            sb.append(isTime ? COLD_ACTIVITY_LAUNCH_TIME: COLD_ACTIVITY_LAUNCH_COUNT);
        else
            sb.append(isTime ? WARM_ACTIVITY_LAUNCH_TIME : WARM_ACTIVITY_LAUNCH_COUNT);

        // Hw Button
        if (hwButton)
            sb.append(HW_BUTTON);
        return sb.toString();
    }

    /**
     * Compares with the literal on the left, so a null action falls through to the default counter
     * instead of throwing.
     */
    public static String getIntentCountMetricForLaunchAction(String action) {
        if ("android.media.action.IMAGE_CAPTURE".equals(action)) {
            return IMAGE_CAPTURE_INTENT_COUNT;
        } else if ("android.media.action.STILL_IMAGE_CAMERA".equals(action)) {
            return STILL_IMAGE_CAPTURE_INTENT_COUNT;
        } else if ("android.media.action.VIDEO_CAMERA".equals(action)) {
            return VIDEO_CAMERA_INTENT_COUNT;
        } else if ("android.media.action.VIDEO_CAPTURE".equals(action)) {
            return VIDEO_CAPTURE_INTENT_COUNT;
        } else {
            return DEFAULT_ACTION_INTENT_COUNT;
        }
    }

    /**
     * The launcher category takes priority. Otherwise the extras are checked in a fixed order
     * (button launch, cover launch, lock screen), so an intent carrying both button and cover
     * extras counts as a button launch. No categories falls through to the extras check, and no
     * extras counts as other.
     */
    public static String getLaunchSourceCountMetricForIntent(Intent intent) {
        Set<String> categories = intent.getCategories();
        String countMetric;
        if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
            countMetric = LAUNCH_SOURCE_HOME_COUNT;
        } else {
            Bundle extras = intent.getExtras();
            if(extras == null)
                countMetric = LAUNCH_SOURCE_OTHER_COUNT;
            else {
                Set<String> extraKeys = extras.keySet();
                if (extraKeys.contains("com.amazon.camera.extra.BUTTON_LAUNCH"))
                    countMetric = LAUNCH_SOURCE_BUTTON_COUNT;
                else if (extraKeys.contains("com.amazon.camera.extra.COVER_LAUNCH"))
                    countMetric = LAUNCH_SOURCE_COVER_COUNT;
                else if (extraKeys.contains("com.amazon.camera.extra.LOCK_SCREEN_OK"))
                    countMetric = LAUNCH_SOURCE_LOCKSCREEN_BUTTON_COUNT;
                else
                    countMetric = LAUNCH_SOURCE_OTHER_COUNT;
            }
        }
        return countMetric;
    }

    /**
     * For easy injection to control clock time for testing.
     */
    Metrics(MetricsSession session, String cameraOverrideMetricName,
            Context applicationContext, int frontCameraId, int backCameraId, Clock clock) {
        mClock = clock;
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(applicationContext);
        mMetricsSession = session;
        mFrontCameraId = frontCameraId;
        mBackCameraId = backCameraId;
        // A null override falls back to APP_NAME, which makes "Camera" the event's program name.
        if (cameraOverrideMetricName != null) {
            appName = cameraOverrideMetricName;
        } else {
            appName = APP_NAME;
        }
        mImmediateThumbnailPressRecorder = new ImmediateThumbnailPressRecorder(getAggregateMetricEvent());
    }

    /**
     * Uses the system clock; tests reach the package-private constructor to supply their own
     * Clock.
     */
    public Metrics(MetricsSession session, String cameraOverrideMetricName,
            Context applicationContext, int frontCameraId, int backCameraId) {
        this(session, cameraOverrideMetricName, applicationContext, frontCameraId, backCameraId,
                new SystemClock());
    }

    /**
     * Each call returns a new recorder wrapped around the current aggregate event, creating that
     * event if needed.
     */
    @Override
    public CameraOpenMetricRecorder getCameraLaunchMetric() {
        return new CameraOpenMetricRecorder(getAggregateMetricEvent());
    }

    public void setFlashMode(FlashMode mode) {
        mFlashMode = mode;
    }

    /**
     * A null flash mode gives no suffix, so keys built with it drop the flash part.
     */
    private String getFlashSuffix() {
        return mFlashMode != null ? mFlashMode.toString() : "";
    }

    /**
     * Assuming a back id of 0 and a front id of 1: camera 0 gives "_rfc", 1 gives "_ffc", and null
     * or 5 gives no suffix.
     */
    private String getCameraSuffix(Integer camera) {
        return (camera != null) && isValidCameraId(camera) ? (camera == mBackCameraId ? RFC_METRIC_SUFFIX : FFC_METRIC_SUFFIX ) : "" ;
    }

    /**
     * Flash name first, then camera, for example "FlashAutoMode_rfc".
     */
    private String getMetricSuffix(Integer camera) {
        return getFlashSuffix() + getCameraSuffix(camera);
    }

    /**
     * Starts a tap-flagged timer. A following onFocusStart sees the tap flag and records the setup
     * delay instead of replacing the timer.
     */
    public synchronized void onFocusRequested() {
        mFocusOperationTimer = new FocusTimer(true);
        mFocusOperationTimer.start();
    }

    /**
     * If a tap request is already being timed, this call only samples AUTO_FOCUS_INIT_TIME, the
     * delay from the request to the focus start, and keeps the same timer. Otherwise it starts a
     * new timer flagged with isTap. For example, onFocusRequested at 1000 ms and onFocusStart at
     * 1030 ms records 30.
     */
    public synchronized void onFocusStart(boolean isTap) {
        if (mFocusOperationTimer != null && mFocusOperationTimer.wasTapFocus()) {
            getAveragingMetricEvent().addTimer(AUTO_FOCUS_INIT_TIME,
                    mFocusOperationTimer.getCurrentDuration());
        } else {
            mFocusOperationTimer = new FocusTimer(isTap);
            mFocusOperationTimer.start();
        }
    }

    /**
     * Samples the time from start to the callback under the auto-focus or continuous-focus key,
     * without ending the timer. Without an active timer it records nothing.
     */
    public synchronized void onFocusCallback() {
        if (mFocusOperationTimer != null) {
            if (mFocusOperationTimer.wasTapFocus()) {
                getAveragingMetricEvent().addTimer(AUTO_FOCUS_CALLBACK_TIME, mFocusOperationTimer.getCurrentDuration());
            } else {
                getAveragingMetricEvent().addTimer(CAF_FOCUS_CALLBACK_TIME, mFocusOperationTimer.getCurrentDuration());
            }
        }
    }

    public synchronized void onFocusStop() {
        onFocusStop(false);
    }

    /**
     * Ends the timer and records its total time and a count. Tap focus also splits the time by
     * success or failure and counts successes; any other focus is recorded as continuous focus.
     * The timer is cleared in every case, so a second stop, or a stop without a start, records
     * nothing.
     */
    public synchronized void onFocusStop(boolean success) {
        if (mFocusOperationTimer != null) {
            mFocusOperationTimer.end();

            if (mFocusOperationTimer.wasTapFocus()) {
                getAveragingMetricEvent().addTimer(AUTO_FOCUS_TIME, mFocusOperationTimer.getDuration());
                getAggregateMetricEvent().incrementCounter(AUTO_FOCUS_COUNT, 1);

                if (success) {
                    getAggregateMetricEvent().incrementCounter(AUTO_FOCUS_SUCCESS_COUNT, 1);
                    getAveragingMetricEvent().addTimer(AUTO_FOCUS_TIME_SUCCESS, mFocusOperationTimer.getDuration());
                } else {
                    getAveragingMetricEvent().addTimer(AUTO_FOCUS_TIME_FAILURE, mFocusOperationTimer.getDuration());
                }
            } else {
                // This is not a tap to focus, which means it is a CAF.
                getAveragingMetricEvent().addTimer(CAF_FOCUS_TIME, mFocusOperationTimer.getDuration());
                getAggregateMetricEvent().incrementCounter(CAF_FOCUS_COUNT, 1);
            }
        }
        mFocusOperationTimer = null;
    }

    /**
     * Counts a reset for the active focus type and drops the timer without recording any time.
     */
    public synchronized void onFocusReset() {
        if (mFocusOperationTimer != null) {
            if (mFocusOperationTimer.wasTapFocus()) {
                getAggregateMetricEvent().incrementCounter(AUTO_FOCUS_RESET_COUNT, 1);
            } else {
                getAggregateMetricEvent().incrementCounter(CAF_FOCUS_RESET_COUNT, 1);
            }
        }
        mFocusOperationTimer = null;
    }

    public void onTapToFocus() {
        getAggregateMetricEvent().incrementCounter(TAP_TO_FOCUS_PREVIEW, 1);
    }

    /**
     * Unlike the focus operation methods these two are not synchronized. Each start replaces any
     * wait still being timed.
     */
    public void onWaitingForFocusBeforeCaptureStart(final boolean waitingForTap) {
        mWaitingForFocusTimer = new FocusTimer(waitingForTap);
        mWaitingForFocusTimer.start();
    }

    public void onWaitingForFocusBeforeCaptureStop() {
        if (mWaitingForFocusTimer != null) {
            mWaitingForFocusTimer.end();

            // Some times users may be trying to test the camera instead of intending to snap a photo.
            // These cases end successful almost immediately. For metrics, it really adds noise to our success time average.
            // So only send metrics if the auto focus takes more than 50ms.
            if (mWaitingForFocusTimer.getDuration() > MINIMUM_FOCUS_WAIT_TIME) {
                getAggregateMetricEvent().incrementCounter(
                        WAITING_FOR_FOCUS_TO_CAPTURE_COUNT, 1);
                getAveragingMetricEvent().addTimer(WAITING_FOR_FOCUS_TO_CAPTURE_TIME,
                        mWaitingForFocusTimer.getDuration());

                if (mWaitingForFocusTimer.wasTapFocus()) {
                    getAggregateMetricEvent().incrementCounter(WAITING_FOR_TAP_FOCUS_COUNT, 1);
                    getAveragingMetricEvent().addTimer(WAITING_FOR_TAP_FOCUS_TIME,
                            mWaitingForFocusTimer.getDuration());
                } else {
                    getAggregateMetricEvent().incrementCounter(WAITING_FOR_MOVE_FOCUS_COUNT, 1);
                    getAveragingMetricEvent().addTimer(WAITING_FOR_MOVE_FOCUS_TIME,
                            mWaitingForFocusTimer.getDuration());
                }
            }

            mWaitingForFocusTimer = null;
        }
    }

    public void onAeAfLock() {
        getAggregateMetricEvent().incrementCounter(AE_AF_LOCK, 1);
    }

    public void onVideoTapToFocus() {
        getAggregateMetricEvent().incrementCounter(TAP_TO_FOCUS_VIDEO, 1);
    }

    /**
     * Session time starts here on the injected clock's elapsed time. Clearing mColdBoot makes
     * the next readiness close the warm boot timer instead.
     */
    public void onCameraReady() {
        // This reading is what onPause and changeSession later subtract to produce SESSION_TIME.
        mSessionStart = mClock.elapsedRealtime();
        if (mColdBoot) {
            getAveragingMetricEvent().stopTimer(COLD_BOOT_TIME);
            mColdBoot = false;
        } else {
            getAveragingMetricEvent().stopTimer(WARM_BOOT_TIME);
        }
    }

    public void onCameraSwitchStart() {
        getAveragingMetricEvent().startTimer(SWITCH_CAMERA);
    }

    public void onCameraSwitchStop() {
        getAveragingMetricEvent().stopTimer(SWITCH_CAMERA);
        getAggregateMetricEvent().incrementCounter(SWITCH_CAMERA_COUNT, 1);
    }

    /**
     * updateSession runs first because it may publish and drop the current events. Starting the
     * timer before it would put the timer into an event that is then discarded.
     */
    public void onColdBootStart(boolean inSecureMode) {
        updateSession(inSecureMode);
        getAveragingMetricEvent().startTimer(COLD_BOOT_TIME);
        getAggregateMetricEvent().addCounter(COLD_BOOT_COUNT, 1);
        mColdBoot = true;
    }

    public void onWarmBootStart(boolean inSecureMode) {
        // While a cold boot is pending, any warm start report is ignored, so the launch keeps a
        // single boot timer.
        if (!mColdBoot) {
            updateSession(inSecureMode);
            getAveragingMetricEvent().startTimer(WARM_BOOT_TIME);
            getAggregateMetricEvent().addCounter(WARM_BOOT_COUNT, 1);
        }
    }

    /**
     * Stops the keys started by onShutterButtonClicked or onVideoShutterClicked. The
     * rewind-suffixed keys match only if the rewind state and the camera are unchanged since the
     * click.
     */
    public void onCaptureFeedback(int cameraId) {
        getAveragingMetricEvent().stopTimer(SHUTTER_TO_FEEDBACK);
        getAveragingMetricEvent().stopTimer(createShutterMetricString(SHUTTER_TO_FEEDBACK));

        if (isValidCameraId(cameraId)) {
            getAveragingMetricEvent().stopTimer(SHUTTER_TO_FEEDBACK + getCameraSuffix(cameraId));
            getAveragingMetricEvent().stopTimer(createShutterMetricString(SHUTTER_TO_FEEDBACK +
                            getCameraSuffix(cameraId)));
        }
    }

    /**
     * Closes the timed session if one is open, counts one session, and publishes. Unlike
     * changeSession it keeps the event references, so later metrics go into the same events.
     */
    public void onPause() {
        if (mSessionStart != -1) {
            getAveragingMetricEvent().addTimer(SESSION_TIME, mClock.elapsedRealtime()
                    - mSessionStart);
        }
        mSessionStart = -1;
        getAggregateMetricEvent().incrementCounter(SESSION_COUNT, 1);
        publishMetrics();
    }

    /**
     * Pictures from a camera id equal to neither known id still count toward orientation and are
     * passed to the thumbnail recorder. Only the back camera counts focus type.
     */
    public void onPictureTaken(int cameraId, boolean faceExists, FocusType focusType, boolean isFirstSnapReceived, int orientation) {
        if (!mMetricsSession.supportsImageCapture()) {
            Log.w(TAG, "onPictureTaken called in a session that does not support image capture");
            return;
        }

        // The save timers started here are stopped by onImageSaved. Only the first snap starts
        // them.
        if (isFirstSnapReceived) {
            getAveragingMetricEvent().startTimer(IMAGE_SAVE_DURATION);
            getAveragingMetricEvent().startTimer(createShutterMetricString(IMAGE_SAVE_DURATION));
        }

        if (cameraId == mBackCameraId) {
            incrementCaptureMetrics(CAM_NUMBER_PICS_RFC);
            incrementFocusCaptureMetrics(focusType);
            // Adds 1 when a face was found and 0 otherwise, both for the plain key and for the
            // rewind or single key.
            getAggregateMetricEvent().incrementCounter(CAM_NUM_FD_PICS_RFC, faceExists ? 1 : 0);
            getAggregateMetricEvent().incrementCounter(
                    createShutterMetricString(CAM_NUM_FD_PICS_RFC), faceExists ? 1 : 0);

        } else if (cameraId == mFrontCameraId) {
            incrementCaptureMetrics(CAM_NUMBER_PICS_FFC);
            getAggregateMetricEvent().incrementCounter(CAM_NUM_FD_PICS_FFC, faceExists ? 1 : 0);
            getAggregateMetricEvent().incrementCounter(
                    createShutterMetricString(CAM_NUM_FD_PICS_FFC), faceExists ? 1 : 0);
        }
        incrementOrientationMetrics(orientation);
        mImmediateThumbnailPressRecorder.onPictureTaken();
    }

    /**
     * For example, "NumberPicsTakenRFC" with flash AUTO and rewind off increments
     * "NumberPicsTakenRFC", "NumberPicsTakenRFC_single", "NumberPicsTakenRFCFlashAutoMode" and
     * "NumberPicsTakenRFCFlashAutoMode_single". With flash NA or null only the first two are
     * incremented.
     */
    private void incrementCaptureMetrics(final String metric) {
        if (metric == null) {
            throw new NullPointerException("metric cannot be null");
        }
        getAggregateMetricEvent().incrementCounter(metric, 1);
        getAggregateMetricEvent().incrementCounter(createShutterMetricString(metric), 1);

        if (mFlashMode != null && mFlashMode != FlashMode.NA) {
            getAggregateMetricEvent().incrementCounter(metric + getFlashSuffix(), 1);
            getAggregateMetricEvent().incrementCounter(
                    createShutterMetricString(metric + getFlashSuffix()), 1);
        }
    }

    /**
     * For example, AUTO with rewind on increments "AutoFocusPhoto" and "AutoFocusPhoto_rewind".
     */
    private void incrementFocusCaptureMetrics(final FocusType focus) {
        if (focus == null) {
            throw new NullPointerException("focus cannot be null");
        }
        getAggregateMetricEvent().incrementCounter(focus.toString(), 1);
        getAggregateMetricEvent().incrementCounter(
                createShutterMetricString(focus.toString()), 1);
    }

    /**
     * Formats the orientation number into the key, so 90 gives "CaptureOrientation_90" and -1
     * gives "CaptureOrientationUnknown".
     */
    private void incrementOrientationMetrics(int orientation) {
        // metric does not support negative numbers
        if (orientation < 0) {
            getAggregateMetricEvent().incrementCounter(CAPTURE_ORIENT_UNKNOWN, 1);
        } else {
            // tag the appropriate orientation
            getAggregateMetricEvent().incrementCounter(
                    String.format("%s%d", CAPTURE_ORIENT_PREFIX, orientation), 1);
        }
    }

    /**
     * Counts snapshots taken while recording, through the same four-key pattern as photos. The
     * call is rejected with a log line outside video-capable sessions.
     */
    public void onVidSnapTaken(int cameraId) {
        if (!mMetricsSession.supportsVideoCapture()) {
            Log.w(TAG, "OnVidSnapTaken called from a session that does not support video capture");
            return;
        }

        if (cameraId == mBackCameraId) {
            incrementCaptureMetrics(VID_NUMBER_SNAP_RFC);
        } else if (cameraId == mFrontCameraId) {
            incrementCaptureMetrics(VID_NUMBER_SNAP_FFC);
        }
    }

    /**
     * Only back-camera frames are counted, and only by focus type; there is no session check.
     */
    public void onLenticularFrameCaptured(int cameraId, FocusType focusType) {
        if (cameraId == mBackCameraId) {
            incrementFocusCaptureMetrics(focusType);
        }
    }

    public void onVideoHdrSnap() {
        getAggregateMetricEvent().incrementCounter(VID_NUMBER_SNAP_HDR, 1);
    }

    /**
     * Stops the pair of save timers that onPictureTaken started for the first snap.
     */
    public void onImageSaved() {
        getAveragingMetricEvent().stopTimer(IMAGE_SAVE_DURATION);
        getAveragingMetricEvent().stopTimer(createShutterMetricString(IMAGE_SAVE_DURATION));
    }

    public void onImageSavedTimeOut() {
        getAggregateMetricEvent().incrementCounter(IMAGE_SAVED_TIMEOUT, 1);
        getAggregateMetricEvent().incrementCounter(createShutterMetricString(IMAGE_SAVED_TIMEOUT),
                1);
    }

    public void onImageUpdateFailed() {
        getAggregateMetricEvent().incrementCounter(IMAGE_UPDATE_FAILED, 1);
    }

    public void onHdrPictureTaken() {
        getAggregateMetricEvent().incrementCounter(CAM_NUMBER_PICS_HDR, 1);
        getAveragingMetricEvent().stopTimer(SHUTTER_LAG_HDR);
    }

    public void onStartHdrGeneration() {
        getAveragingMetricEvent().startTimer(HDR_GENERATION_TIME);
    }

    public void onStopHdrGeneration() {
        getAveragingMetricEvent().stopTimer(HDR_GENERATION_TIME);
    }

    public void onPanoramaFailure() {
        getAggregateMetricEvent().incrementCounter(PAN_NUM_FAILURES, 1);
    }

    /**
     * Both direction and errorCase must be non-null, since their methods are called directly. For
     * example, LEFT in portrait increments "NumberPanoramasFailed",
     * "NumberPanoramasFailed_RightToLeft", "NumberPanoramasFailed_portrait" and
     * "NumberPanoramasFailed_RightToLeft_portrait".
     */
    public void onPanoramaFailure(final String errorCase, PanoramaDirection direction,
            boolean isPortrait) {
        final String panoramaDirectionSuffix = direction.toString();
        final String orientationSuffix = isPortrait ? PORTRAIT_METRIC_SUFFIX
                : LANDSCAPE_METRIC_SUFFIX;

        getAggregateMetricEvent().incrementCounter(PAN_NUM_FAILURES, 1);
        getAggregateMetricEvent().incrementCounter(PAN_NUM_FAILURES + panoramaDirectionSuffix, 1);
        getAggregateMetricEvent().incrementCounter(PAN_NUM_FAILURES + orientationSuffix, 1);
        getAggregateMetricEvent().incrementCounter(
                PAN_NUM_FAILURES + panoramaDirectionSuffix + orientationSuffix, 1);

        if (errorCase.equals(PAN_ENCODE_FAILURE) || errorCase.equals(PAN_ROTATION_FAILURE)) {
            getAggregateMetricEvent().incrementCounter(PAN_NUM_FAILURES + errorCase, 1);
        }
    }

    public void onPanoramaCancel() {
        getAggregateMetricEvent().incrementCounter(PAN_CANCEL_TOTAL, 1);
    }

    /**
     * Same four-counter split as a failure: the total, the direction, the orientation, and both
     * combined.
     */
    public void onPanoramaSuccess(PanoramaDirection direction, boolean isPortrait) {
        final String panoramaDirectionSuffix = direction.toString();
        final String orientationSuffix = isPortrait ? PORTRAIT_METRIC_SUFFIX
                : LANDSCAPE_METRIC_SUFFIX;
        getAggregateMetricEvent().incrementCounter(PAN_NUM_PICS, 1);
        getAggregateMetricEvent().incrementCounter(PAN_NUM_PICS + panoramaDirectionSuffix, 1);
        getAggregateMetricEvent().incrementCounter(PAN_NUM_PICS + orientationSuffix, 1);
        getAggregateMetricEvent().incrementCounter(
                PAN_NUM_PICS + panoramaDirectionSuffix + orientationSuffix, 1);
    }

    /**
     * Publishes the finished events and only then nulls them, so their data is recorded before the
     * getters build new events. The getters use the target session's name because mMetricsSession
     * is updated before any further getter call.
     */
    private void changeSession(MetricsSession current, MetricsSession target) {
        if (mSessionStart != -1) {
            getAveragingMetricEvent().addTimer(SESSION_TIME, mClock.elapsedRealtime() - mSessionStart);
        }
        mSessionStart = -1;
        getAggregateMetricEvent().incrementCounter(SESSION_COUNT, 1);
        publishMetrics();
        mAveragingEvent = null;
        mAggregateEvent = null;
        mMetricsSession = target;
    }

    /**
     * Records the trigger (hardware or software button), starts the per-camera duration timer and
     * stores the start time. An unknown camera id leaves the front/back flag as it was.
     */
    public  void onBurstCaptureStarted(boolean hwButton, int cameraId) {
        String method = hwButton ? BURST_MODE_HW_BUTTON : BURST_MODE_SW_BUTTON;
        getAggregateMetricEvent().incrementCounter(method, 1);
        if (cameraId == mBackCameraId) {
            getAggregateMetricEvent().incrementCounter(BURST_MODE_TRIGGERED_COUNT_RFC, 1);
            getAveragingMetricEvent().startTimer(BURST_MODE_DURATION_RFC);
            mBurstCaptureFFC = false;
        } else if (cameraId == mFrontCameraId) {
            getAggregateMetricEvent().incrementCounter(BURST_MODE_TRIGGERED_COUNT_FFC, 1);
            getAveragingMetricEvent().startTimer(BURST_MODE_DURATION_FFC);
            mBurstCaptureFFC = true;
        }
        mBurstCaptureDuration = mClock.elapsedRealtime();
    }

    /**
     * Turns the stored start time into a duration: a start at 10000 ms and an end at 12500 ms
     * leaves 2500.
     */
    public  void onBurstCaptureEnded(int cameraId) {
        if (cameraId == mBackCameraId) {
            getAveragingMetricEvent().stopTimer(BURST_MODE_DURATION_RFC);
        } else if (cameraId == mFrontCameraId) {
            getAveragingMetricEvent().stopTimer(BURST_MODE_DURATION_FFC);
        }
        mBurstCaptureDuration = mClock.elapsedRealtime() - mBurstCaptureDuration;
    }

    /**
     * Unified, panorama and lenticular sessions match neither branch, so nothing is stopped for
     * them.
     */
    public void onReady(int cameraId) {
        if (mMetricsSession.isCameraModeSession()) {
            onReadyForCamera(cameraId);
        } else if (mMetricsSession.isVideoModeSession()) {
            onReadyForVideo(cameraId);
        }
    }

    /**
     * The flash suffix must be the same as when onShutterButtonClicked started these timers, so
     * the keys match both with and without the camera part.
     */
    public void onReadyForCamera(int cameraId) {
        getAveragingMetricEvent().stopTimer(SHUTTER_TO_READY_FOR_NEXT_PHOTO + getFlashSuffix());
        getAveragingMetricEvent().stopTimer(createShutterMetricString(SHUTTER_TO_READY_FOR_NEXT_PHOTO + getFlashSuffix()));

        if (isValidCameraId(cameraId)) {
            getAveragingMetricEvent().stopTimer(SHUTTER_TO_READY_FOR_NEXT_PHOTO + getMetricSuffix(cameraId));
            getAveragingMetricEvent().stopTimer(createShutterMetricString(SHUTTER_TO_READY_FOR_NEXT_PHOTO + getMetricSuffix(cameraId)));
        }
    }

    /**
     * Stops the ready-for-next-video timers, including the per-camera one only for a known id.
     */
    public void onReadyForVideo(int cameraId) {
        getAveragingMetricEvent().stopTimer(VIDEO_STOP_TO_READY_FOR_NEXT_VIDEO);

        if (isValidCameraId(cameraId)) {
            getAveragingMetricEvent().stopTimer(VIDEO_STOP_TO_READY_FOR_NEXT_VIDEO + getMetricSuffix(cameraId));
        }
    }
    /**
     * In sessions without video capture nothing is stopped, because only
     * onShutterButtonClickedForStopRecording starts this timer.
     */
    public void onShowThumbnail() {
        if (mMetricsSession.supportsVideoCapture()) {
            getAveragingMetricEvent().stopTimer(VIDEO_STOP_TO_THUMBNAIL);
        }
    }

    public void onCameraButtonShutterClicked() {
        getAggregateMetricEvent().incrementCounter(CAM_BUTTON_SHUTTER_COUNT, 1);
    }

    public void onVolumeDownShutterClicked() {
        getAggregateMetricEvent().incrementCounter(VOLUME_DOWN_SHUTTER_COUNT, 1);
    }

    public void onVolumeUpShutterClicked() {
        getAggregateMetricEvent().incrementCounter(VOLUME_UP_SHUTTER_COUNT, 1);
    }

    /**
     * Feedback timers and the button counter are recorded in every session. Image-capable sessions
     * also start the ready-for-next-photo and shutter-lag timers. The per-camera variants are
     * added only for a known camera id.
     */
    public void onShutterButtonClicked(int cameraId, boolean hwButton) {
        getAveragingMetricEvent().startTimer(SHUTTER_TO_FEEDBACK);
        getAveragingMetricEvent().startTimer(createShutterMetricString(SHUTTER_TO_FEEDBACK));

        if (isValidCameraId(cameraId)) {
            getAveragingMetricEvent().startTimer(SHUTTER_TO_FEEDBACK + getCameraSuffix(cameraId));
            getAveragingMetricEvent().startTimer(createShutterMetricString(SHUTTER_TO_FEEDBACK +
                            getCameraSuffix(cameraId)));
        }

        String buttonCounter = hwButton ? SHUTTER_HW_BUTTON : SHUTTER_SW_BUTTON;
        getAggregateMetricEvent().addCounter(buttonCounter, 1);

        if (mMetricsSession.supportsImageCapture()) {
            getAveragingMetricEvent().startTimer(SHUTTER_TO_READY_FOR_NEXT_PHOTO + getFlashSuffix());
            getAveragingMetricEvent().startTimer(createShutterMetricString(SHUTTER_TO_READY_FOR_NEXT_PHOTO + getFlashSuffix()));

            getAveragingMetricEvent().startTimer(SHUTTER_LAG + getFlashSuffix());
            getAveragingMetricEvent().startTimer(createShutterMetricString(SHUTTER_LAG + getFlashSuffix()));

            // Replacing both timers on each click means durations are always measured from the
            // latest click.
            mShotToShotTimer = new InternalTimer();
            mShutterTimer = new InternalTimer();
            mShutterTimer.start();
            mShotToShotTimer.start();

            if (isValidCameraId(cameraId)) {
                getAveragingMetricEvent().startTimer(SHUTTER_TO_READY_FOR_NEXT_PHOTO + getMetricSuffix(cameraId));
                getAveragingMetricEvent().startTimer(createShutterMetricString(SHUTTER_TO_READY_FOR_NEXT_PHOTO + getMetricSuffix(cameraId)));
                getAveragingMetricEvent().startTimer(SHUTTER_LAG + getMetricSuffix(cameraId));
                getAveragingMetricEvent().startTimer(createShutterMetricString(SHUTTER_LAG + getMetricSuffix(cameraId)));
            }
        }
    }

    /**
     * Starts only the plain and camera-split feedback timers, without rewind-suffixed variants.
     * onCaptureFeedback stops those same keys.
     */
    public void onVideoShutterClicked(int cameraId, boolean hwButton) {
        getAveragingMetricEvent().startTimer(SHUTTER_TO_FEEDBACK);

        if (isValidCameraId(cameraId)) {
            getAveragingMetricEvent().startTimer(SHUTTER_TO_FEEDBACK + getCameraSuffix(cameraId));
        }

        String buttonCounter = hwButton ? SHUTTER_HW_BUTTON : SHUTTER_SW_BUTTON;
        getAggregateMetricEvent().addCounter(buttonCounter, 1);
    }

    /**
     * Record a shutter button click that will stop recording. Only called for video sessions.
     *
     * @param cameraId The id of the camera.
     * @param hwButton True if this is a hardware key click, false if a software UI click
     */
    public void onShutterButtonClickedForStopRecording(int cameraId, boolean hwButton) {
        if (!mMetricsSession.supportsVideoCapture()) {
            Log.w(TAG, "onShutterButtonClickedForStopRecording called outside of a video session");
            return;
        }

        // The timers started here are stopped by onStopRecordingFeedback, onShowThumbnail and
        // onReadyForVideo respectively.
        getAveragingMetricEvent().startTimer(SHUTTER_TO_VIDEO_STOP_RECORDING);

        getAveragingMetricEvent().startTimer(VIDEO_STOP_TO_THUMBNAIL);
        getAveragingMetricEvent().startTimer(VIDEO_STOP_TO_READY_FOR_NEXT_VIDEO);

        String buttonCounter = hwButton ? STOP_VIDEO_HW_BUTTON : STOP_VIDEO_SW_BUTTON;
        getAggregateMetricEvent().addCounter(buttonCounter, 1);

        if (isValidCameraId(cameraId)) {
            getAveragingMetricEvent().startTimer(VIDEO_STOP_TO_READY_FOR_NEXT_VIDEO + getCameraSuffix(cameraId));
        }
    }

    /**
     * The total grows by the frame count while a histogram bucket counts one photo. For example,
     * numPics 4 adds 4 to "LenFramesPerPhoto" and 1 to "4_FrameLen".
     */
    public void onLenSave(int numPics) {
        getAggregateMetricEvent().incrementCounter(LEN_FRAMES_PER_PHOTO, numPics);
        String histogramMetricKey = String.format("%d%s", numPics, LEN_FRAMES_SUFFIX);
        getAggregateMetricEvent().incrementCounter(histogramMetricKey, 1);
    }

    public void onLenPhotoPreview() {
        getAggregateMetricEvent().addCounter(LEN_PREVIEWS_PER_PHOTO, 1);
    }

    public void onLenPhotoSave() {
        getAggregateMetricEvent().incrementCounter(LEN_NUMBER_PHOTOS_SAVED, 1);
    }

    public void onLenShutterButtonClicked(float transparency) {
        getAveragingMetricEvent().startTimer(LEN_SHUTTER_TO_THUMBNAIL);
    }

    public void onLenShowThumbnail() {
        getAveragingMetricEvent().stopTimer(LEN_SHUTTER_TO_THUMBNAIL);
    }

    public void onLenEnter() {
        getAggregateMetricEvent().incrementCounter(LEN_TIMES_ENTER_LENMODE, 1);
    }

    public void onLenOverlayChange() {
        getAggregateMetricEvent().addCounter(LEN_OVERLAY_CHANGE_PER_PHOTO, 1);
    }

    public void onLenToPreview() {
        getAveragingMetricEvent().startTimer(LEN_CAPTURE_TO_PREVIEW);
    }

    public void onLenPreviewResume() {
        getAveragingMetricEvent().stopTimer(LEN_CAPTURE_TO_PREVIEW);
    }

    /**
     * Only one of the two timers is started; onLenCaptureResume stops both, so whichever one ran
     * is closed.
     */
    public void onLenBackToCapture(boolean saveOccured) {
        if (saveOccured) {
            getAveragingMetricEvent().startTimer(LEN_SAVE_TIME);
        } else {
            getAveragingMetricEvent().startTimer(LEN_PREVIEW_TO_CAPTURE);
        }
    }

    public void onLenCaptureResume() {
        getAveragingMetricEvent().stopTimer(LEN_SAVE_TIME);
        getAveragingMetricEvent().stopTimer(LEN_PREVIEW_TO_CAPTURE);
    }

    public void onThumbnailClicked() {
        getAggregateMetricEvent().addCounter(THUMBNAIL_CLICKED, 1);
        mImmediateThumbnailPressRecorder.onThumbnailClicked();
    }

    public void onThumbnailClickedWithMissionControlOpen() {
        getAggregateMetricEvent().addCounter(THUMBNAIL_CLICKED_WITH_MISSION_CONTROL_OPEN, 1);
    }

    /**
     * The ready-callback GUID is passed to recordTakePictureShutterCallback even in sessions
     * without image capture. The shutter timer keeps only its first end, so a repeated callback
     * does not extend it.
     */
    public void onShutterCallback(int cameraId, long takePictureGUID) {
        if (mMetricsSession.supportsImageCapture()) {
            if (isValidCameraId(cameraId)) {
                getAveragingMetricEvent().stopTimer(SHUTTER_LAG + getMetricSuffix(cameraId));
                getAveragingMetricEvent().stopTimer(createShutterMetricString(SHUTTER_LAG + getMetricSuffix(cameraId)));
            }
            getAveragingMetricEvent().stopTimer(SHUTTER_LAG + getFlashSuffix());
            getAveragingMetricEvent().stopTimer(createShutterMetricString(SHUTTER_LAG + getFlashSuffix()));

            if (mShutterTimer != null) {
                mShutterTimer.end();
            }
        }
        recordTakePictureShutterCallback(takePictureGUID);
    }

    public void onStartRecording() {
        getAveragingMetricEvent().startTimer(VIDEO_LENGTH);
    }

    public void onStartPanoramaCapture() {
        getAveragingMetricEvent().startTimer(PAN_CAPTURE_TIME);
    }

    /**
     * Progress is added as an averaging sample, so the report shows the average progress of
     * stopped captures.
     */
    public void onStopPanoramaCapture(int progress, boolean isFullPan) {
        getAveragingMetricEvent().stopTimer(PAN_CAPTURE_TIME);
        getAveragingMetricEvent().addTimer(PAN_PROGRESS, progress);
        final String captureType = isFullPan ? PAN_FULL_CAPTURE : PAN_PARTIAL_CAPTURE;
        getAggregateMetricEvent().addCounter(captureType, 1);
    }

    public void onStopPanoramaCapture(float panningDegree) {
        getAveragingMetricEvent().stopTimer(PAN_CAPTURE_TIME);
        getAveragingMetricEvent().addTimer(PAN_CAPTURE_ANGLE, panningDegree);
    }

    public void onStartPanoramaGeneration() {
        getAveragingMetricEvent().startTimer(PAN_GENERATION_TIME);
    }

    public void onStopPanoramaGeneration() {
        getAveragingMetricEvent().stopTimer(PAN_GENERATION_TIME);
    }

    /**
     * Increments the snapshot counter by 0 for the recording camera, alongside counting the video.
     * Then it stops VIDEO_LENGTH, which onStartRecording started.
     */
    public void onStopRecording(int cameraId) {
        if (cameraId == mBackCameraId) {
            getAggregateMetricEvent().incrementCounter(VID_RECORDED_RFC, 1);
            getAggregateMetricEvent().incrementCounter(VID_NUMBER_SNAP_RFC, 0);
        }
        if (cameraId == mFrontCameraId) {
            getAggregateMetricEvent().incrementCounter(VID_RECORDED_FFC, 1);
            getAggregateMetricEvent().incrementCounter(VID_NUMBER_SNAP_FFC, 0);
        }
        getAveragingMetricEvent().stopTimer(VIDEO_LENGTH);
    }


    public void onLimitReachedStopRecording(int cameraId) {
        if (cameraId == mBackCameraId) {
            getAggregateMetricEvent().incrementCounter(VID_RECORDED_LIMIT_REACHED_RFC, 1);
            getAggregateMetricEvent().incrementCounter(VID_NUMBER_SNAP_RFC, 0);
        }
        if (cameraId == mFrontCameraId) {
            getAggregateMetricEvent().incrementCounter(VID_RECORDED_LIMIT_REACHED_FFC, 1);
            getAggregateMetricEvent().incrementCounter(VID_NUMBER_SNAP_FFC, 0);
        }
        getAveragingMetricEvent().stopTimer(VIDEO_LENGTH);
    }

    public void onRecordHdrVideo() {
        getAggregateMetricEvent().incrementCounter(VID_RECORDED_HDR, 1);
    }

    public void onStopRecordingFeedback() {
            getAveragingMetricEvent().stopTimer(SHUTTER_TO_VIDEO_STOP_RECORDING);
    }

    public void onLaunchFromCover() {
        getAggregateMetricEvent().addCounter(LAUNCH_FROM_COVER_COUNT, 1);
    }

    public void onCoverSlidUpAppAlreadyRunning() {
        getAggregateMetricEvent().addCounter(COVER_SLID_ALREADY_RUNNING_COUNT, 1);
    }

    public void onDeviceSlideUpInApp() {
        getAggregateMetricEvent().addCounter(DEVICE_SLID_UP_IN_APP, 1);
    }

    public void onDeviceSlideDownInApp() {
        getAggregateMetricEvent().addCounter(DEVICE_SLID_DOWN_IN_APP, 1);
    }

    public void onDeviceRemovedFromCoverInApp() {
        getAggregateMetricEvent().addCounter(COVER_REMOVED_IN_APP, 1);
    }

    public void onHomeClickedWhileCoverTutorialVisible() {
        getAggregateMetricEvent().addCounter(HOME_CLICKED_WHILE_COVER_TUTORIAL_VISIBLE, 1);
    }

    public void onBackClickedWhileCoverTutorialVisible() {
        getAggregateMetricEvent().addCounter(BACK_CLICKED_WHILE_COVER_TUTORIAL_VISIBLE, 1);
    }

    public void onFFCToggledWhileCoverTutorialVisible() {
        getAggregateMetricEvent().addCounter(FFC_TOGGLED_WHILE_COVER_TUTORIAL_VISIBLE, 1);
    }

    public void onThumbnailClickedWhileCoverTutorialVisible() {
        getAggregateMetricEvent().addCounter(THUMBNAIL_CLICKED_WHILE_COVER_TUTORIAL_VISILBE, 1);
    }

    public void onCoverTutorialDismissed() {
        getAggregateMetricEvent().addCounter(COVER_TUTORIAL_DISMISSED_COUNT, 1);
    }

    public void onCoverTutorialDisabledInApp() {
        getAggregateMetricEvent().addCounter(COVER_TUTORIAL_DISABLED_IN_APP, 1);
    }

    /**
     * True starts and false stops one visibility timer, so the two calls must alternate.
     */
    public void onCoverTutorialToggled(boolean wasToggledVisible) {
        if (wasToggledVisible) {
            getAveragingMetricEvent().startTimer(COVER_TUTORIAL_VISIBLE_TIME);
        } else {
            getAveragingMetricEvent().stopTimer(COVER_TUTORIAL_VISIBLE_TIME);
        }
    }

    /**
     * For example, a CAMERA_SESSION with inSecureMode true resolves to SECURE_CAMERA_SESSION,
     * which triggers changeSession. A request that resolves to the current session does nothing.
     */
    protected void updateSession(boolean inSecureMode) {
        final MetricsSession correspondingSession = inSecureMode
                                                  ? mMetricsSession.getSecureSession()
                                                  : mMetricsSession.getPlainSession();
        if (correspondingSession != mMetricsSession) {
            changeSession(mMetricsSession, correspondingSession);
        }
    }

    /**
     * Either event may still be null if nothing was recorded since the instance was built or since
     * the last session change; a null event is skipped.
     */
    public void publishMetrics() {
        if (mAggregateEvent != null) {
            mMetricsFactory.record(mAggregateEvent);
        }
        if (mAveragingEvent != null) {
            mMetricsFactory.record(mAveragingEvent);
        }
    }

    /**
     * Used to send averaging metrics such as times and speeds.
     *
     * @return the current averaging metric event
     */
    public synchronized MetricEvent getAveragingMetricEvent() {
        if (mAveragingEvent == null) {
            mAveragingEvent = mMetricsFactory.createConcurrentMetricEvent(appName, mMetricsSession.toString(),
                    MetricEventType.AVERAGING);
        }
        return mAveragingEvent;
    }

    /**
     * Used to send aggregate metrics such as counts.
     *
     * @return the current aggregate metric event
     */
    public synchronized MetricEvent getAggregateMetricEvent() {
        if (mAggregateEvent == null) {
            mAggregateEvent = mMetricsFactory.createConcurrentMetricEvent(appName, mMetricsSession.toString(),
                    MetricEventType.AGGREGATING);
        }
        return mAggregateEvent;
    }

    /**
     * Used for testing ONLY. No-one else should call this
     */
    void setAveragingMetricEvent(MetricEvent evt) {
        mAveragingEvent = evt;
    }

    /**
     * Same purpose for the aggregate event.
     */
    void setAggregateMetricEvent(MetricEvent evt) {
        mAggregateEvent = evt;
    }
    private boolean isValidCameraId(int cameraId) {
        return (cameraId == mFrontCameraId || cameraId == mBackCameraId);
    }

    public void onHdrRecommendationTriggered() {
        getAggregateMetricEvent().incrementCounter(HDR_RECOMMENDATION_TRIGGERED, 1);
    }

    public void onHdrRecommendationAccepted() {
        getAggregateMetricEvent().incrementCounter(HDR_RECOMMENDATION_ACCEPTED, 1);
    }

    /**
     * The burst picture counters are incremented even when onPictureTaken rejects the call for the
     * session type.
     */
    public void onBurstPictureTaken(int cameraId, boolean faceExists, FocusType focusType,
            boolean firstSnap, int orientation) {
        onPictureTaken(cameraId, faceExists, focusType, firstSnap, orientation);
        if (cameraId == mBackCameraId) {
            getAggregateMetricEvent().incrementCounter(BURST_MODE_NUM_PICS_RFC, 1);
        } else if (cameraId == mFrontCameraId) {
            getAggregateMetricEvent().incrementCounter(BURST_MODE_NUM_PICS_FFC, 1);
        }
    }

    public void onHdrCaptureStart() {
        getAveragingMetricEvent().startTimer(Metrics.SHUTTER_LAG_HDR);
    }

    /**
     * Frames per second from the stored duration; 20 frames over 2500 ms gives 1000 × 20 / 2500 =
     * 8.0. The front or back key comes from the most recent onBurstCaptureStarted.
     */
    public void onBurstCapturePersistComplete(int totalCaptured) {
        if (mBurstCaptureFFC) {
            getAveragingMetricEvent().addTimer(BURST_MODE_FPS_FFC,
                    1000f * totalCaptured / mBurstCaptureDuration);
        } else {
            getAveragingMetricEvent().addTimer(BURST_MODE_FPS_RFC,
                    1000f * totalCaptured / mBurstCaptureDuration);
        }
    }

    /**
     * Records only after onShutterCallback has ended the shutter timer, giving a positive
     * duration. For example, no flash, "_rfc" and LOW produce "ShutterLagExifFlashFalse",
     * "ShutterLagExifFlashFalse_rfc" and "LowLightShutterLagExifFlashFalse_rfc".
     */
    private void logShutterLagResult(Boolean isFlashImage, String cameraSuffix,
            LightingCondition lightingCondition) {
        String metricName = (isFlashImage) ? SHUTTER_LAG_FLASH_ON : SHUTTER_LAG_FLASH_OFF;
        if (mShutterTimer != null && mShutterTimer.getDuration() > 0) {
            getAveragingMetricEvent().addTimer(metricName, mShutterTimer.getDuration());
            getAveragingMetricEvent().addTimer(metricName + cameraSuffix, mShutterTimer.getDuration());
            getAveragingMetricEvent().addTimer(lightingCondition + metricName + cameraSuffix,
                    mShutterTimer.getDuration());
        }
    }

    public void onImageReviewDisplayed() {
        getAggregateMetricEvent().incrementCounter(IMAGE_REVIEW_LAUNCH_COUNT, 1);
    }

    public void onImageReviewDiscard() {
        getAggregateMetricEvent().incrementCounter(IMAGE_REVIEW_DISCARD_COUNT, 1);
    }

    public void onImageReviewAccept() {
        getAggregateMetricEvent().incrementCounter(IMAGE_REVIEW_ACCEPT_COUNT, 1);
    }

    public void onImageReviewPersist() {
        getAggregateMetricEvent().incrementCounter(IMAGE_REVIEW_PERSIST_COUNT, 1);
    }

    public void onImageReviewDismissed() {
        getAggregateMetricEvent().incrementCounter(IMAGE_REVIEW_DISMISS_COUNT, 1);
    }

    public void onRewindLaunchedByUser() {
        getAggregateMetricEvent().incrementCounter(REWIND_USER_LAUNCHES_COUNT, 1);
    }

    public void onRewindNonDefaultImageSaved() {
        getAggregateMetricEvent().incrementCounter(REWIND_NON_DEFAULT_FRAME_SAVED, 1);
    }

    public void onLowQualityVideoIntent() {
        getAggregateMetricEvent().incrementCounter(LOW_QUALITY_VIDEO_INTENT_COUNT, 1);
    }

    public void onVideoDurationIntent() {
        getAggregateMetricEvent().incrementCounter(VIDEO_DURATION_INTENT_COUNT, 1);
    }

    public void onThermalError() {
        getAggregateMetricEvent().incrementCounter(THERMAL_ERROR, 1);
    }

    public void recordFpsData(float val) {
        getAveragingMetricEvent().addTimer(CAMERA_PREVIEW_FPS, val);
    }

    /**
     * The lighting bucket of an exposure time in seconds: above 0.05 s is low light, below
     * 0.045 s is bright, and anything else is average.
     */
    static LightingCondition getExposureLevelSuffix(float exposureTime) {
        // The bounds are strict, so exactly 0.05 s or exactly 0.045 s falls to AVERAGE.
        if (exposureTime > LOW_LIGHT_EXPOSURE) {
            return LightingCondition.LOW;
        } else if (exposureTime < BRIGHT_LIGHT_EXPOSURE) {
            return LightingCondition.BRIGHT;
        }
        return LightingCondition.AVERAGE;
    }

    /**
     * For example, ISO 800 with exposure 0.0339 s counts "PictureIso_800" and, after truncation to
     * 33 ms, "PictureExposureTime_33". It yields LOW from ISO and BRIGHT from exposure, counts
     * "LightingInfo_PictureExposureTime_BrightLight" and the mismatch
     * "LightingMismatch_BrightLightLowLight". With both values null, both conditions stay NA, only
     * the "NoValue" lighting counter is bumped, and no mismatch is counted.
     */
    private LightingCondition recordIsoAndExposureMetrics(Integer iso, Float exposureTime) {
        LightingCondition isoLightCondition = LightingCondition.NA;
        LightingCondition exposureLightCondition = LightingCondition.NA;

        if (iso != null) {
            getAggregateMetricEvent().incrementCounter(PICTURE_ISO_COUNT_PREFIX + iso, 1);
            if (iso > LOW_LIGHT_ISO) {
                isoLightCondition = LightingCondition.LOW;
            } else if (iso < BRIGHT_LIGHT_ISO) {
                isoLightCondition = LightingCondition.BRIGHT;
            } else {
                isoLightCondition = LightingCondition.AVERAGE;
            }
        }

        if (exposureTime != null) {
            int timeInMilliSeconds = (int) (exposureTime * 1000);
            getAggregateMetricEvent().incrementCounter(PICTURE_EXPOSURE_TIME_COUNT_PREFIX +
                    timeInMilliSeconds, 1);
            exposureLightCondition = getExposureLevelSuffix(exposureTime);
        }

        getAggregateMetricEvent().incrementCounter(PICTURE_LIGHTING_CONDITION_PREFIX +
                PICTURE_EXPOSURE_TIME_COUNT_PREFIX + exposureLightCondition, 1);

        if (exposureLightCondition != isoLightCondition) {
            getAggregateMetricEvent().incrementCounter(PICTURE_LIGHTING_MISMATCH_PREFIX +
                    exposureLightCondition + isoLightCondition, 1);
        }

        // Only the exposure-based condition is returned, and it becomes the lighting prefix of the
        // shutter-lag keys.
        return exposureLightCondition;
    }

    /**
     * The ISO and exposure metrics are recorded first in every case. A null flash flag counts only
     * as unknown and skips both shutter-lag and shot-to-shot recording, so those timers stay open.
     */
    public void recordExifMetrics(Boolean isFlashImage, int cameraId, Integer iso, Float exposureTime) {
        LightingCondition lightingCondition = recordIsoAndExposureMetrics(iso, exposureTime);
        String cameraMetricSuffix = getCameraSuffix(cameraId);

        if (isFlashImage == null) {
            getAggregateMetricEvent().incrementCounter(EXIF_FLASH_UNKNOWN, 1);
            getAggregateMetricEvent().incrementCounter(EXIF_FLASH_UNKNOWN + cameraMetricSuffix, 1);
        } else {
            String flashMetric = isFlashImage ? EXIF_FLASH_ON : EXIF_FLASH_OFF;
            getAggregateMetricEvent().incrementCounter(flashMetric, 1);
            getAggregateMetricEvent().incrementCounter(flashMetric + cameraMetricSuffix, 1);
            logShutterLagResult(isFlashImage, cameraMetricSuffix, lightingCondition);
            logShotToShotResult(isFlashImage, cameraMetricSuffix, lightingCondition);
        }
    }

    /**
     * The key takes the EXIF flash outcome rather than the flash mode, for example
     * "ShutterToReadyForNextPhotoExifFlashTrue" plus "_single" or "_rewind". Ending the timer
     * keeps only the first reading, so the interval runs from the click to the first EXIF report.
     */
    private void logShotToShotResult(boolean isFlashImage, String cameraSuffix,
            LightingCondition lightingCondition) {
        String metricKey = SHUTTER_TO_READY_FOR_NEXT_PHOTO
                + ((isFlashImage) ? EXIF_FLASH_ON : EXIF_FLASH_OFF);
        if (mShotToShotTimer != null) {
            mShotToShotTimer.end();
            if (mShotToShotTimer.getDuration() > 0) {
                getAveragingMetricEvent().addTimer(metricKey, mShotToShotTimer.getDuration());
                getAveragingMetricEvent().addTimer(createShutterMetricString(metricKey),
                        mShotToShotTimer.getDuration());
            }
        }
    }

    /**
     * The caller supplies the duration. It is recorded under plain, flash-mode and camera keys,
     * each with a rewind or single twin, and also under the EXIF flash outcome when that is known.
     */
    public void recordShutterToThumbTime(long timeSpent, Boolean isFlashImage, int cameraId) {
        getAveragingMetricEvent().addTimer(SHUTTER_TO_THUMBNAIL, timeSpent);
        getAveragingMetricEvent().addTimer(createShutterMetricString(SHUTTER_TO_THUMBNAIL),
                        timeSpent);

        getAveragingMetricEvent().addTimer(SHUTTER_TO_THUMBNAIL + getFlashSuffix(),
                        timeSpent);
        getAveragingMetricEvent().addTimer(
                createShutterMetricString(SHUTTER_TO_THUMBNAIL + getFlashSuffix()),
                        timeSpent);

        getAveragingMetricEvent().addTimer(SHUTTER_TO_THUMBNAIL + getCameraSuffix(cameraId),
                        timeSpent);
        getAveragingMetricEvent().addTimer(
                createShutterMetricString(SHUTTER_TO_THUMBNAIL + getCameraSuffix(cameraId)),
                        timeSpent);

        if (isFlashImage != null) {
            String flashMode = isFlashImage ? EXIF_FLASH_ON : EXIF_FLASH_OFF;
            getAveragingMetricEvent().addTimer(SHUTTER_TO_THUMBNAIL + flashMode, timeSpent);
            getAveragingMetricEvent().addTimer(
                    createShutterMetricString(SHUTTER_TO_THUMBNAIL + flashMode),
                            timeSpent);
        }
    }

    /**
     * The id must be a past uptime reading. Ids in the future or not positive are ignored. For
     * example, uptime 50000 with id 49880 records 120 ms and starts a new TakePictureValues, which
     * replaces the previous one.
     */
    public void recordTakePictureCall(long id) {
        if (id > mClock.uptimeMillis() || id <= 0) {
            return;
        }
        final long time = mClock.uptimeMillis() - id;
        getAveragingMetricEvent().addTimer(TAKE_PICTURE_HW_CALL_TIME, time);
        mTakePictureObj = new TakePictureValues(id);
        mTakePictureObj.setTakePictureTime(time);
    }

    /**
     * Records only when the id matches the latest recordTakePictureCall. Callbacks for an older
     * request are dropped.
     */
    public void recordTakePictureShutterCallback(long id) {
        if (id > mClock.uptimeMillis() || id <= 0) {
            return;
        }
        long time = mClock.uptimeMillis() - id;
        if (mTakePictureObj != null && mTakePictureObj.getKey() == id) {
            getAveragingMetricEvent().addTimer(TAKE_PICTURE_SHUTTER_CALLBACK_TIME, time);
            mTakePictureObj.setShutterCallbackTime(time);
        }
    }

    /**
     * Same matching as the shutter callback: the time is stored only for the request currently
     * held.
     */
    public void recordPictureCallback(long id) {
        if (id > mClock.uptimeMillis() || id <= 0) {
            return;
        }
        final long time = mClock.uptimeMillis() - id;
        if (mTakePictureObj != null && mTakePictureObj.getKey() == id) {
            getAveragingMetricEvent().addTimer(PICTURE_CALLBACK_TIME, time);
            mTakePictureObj.setPictureCallbackTime(time);
        }
    }

    /**
     * The id is not range-checked here. The flash-split thumbnail time is recorded even when the
     * id does not match. The stored stage times are replayed only for a matching id, and a stage
     * whose callback never arrived contributes 0.
     */
    public void recordTakePictureToThumb(long id, Boolean isFlashImage, int cameraId) {
        final long time = mClock.uptimeMillis() - id;

        if ((mTakePictureObj != null) && (mTakePictureObj.getKey() == id)) {
            getAveragingMetricEvent().addTimer(TAKE_PICTURE_TO_THUMB, time);
            getAveragingMetricEvent().addTimer(TAKE_PICTURE_TO_THUMB + getCameraSuffix(cameraId), time);
        }

        if (isFlashImage != null) {
            String flashPrefix = isFlashImage ? EXIF_FLASH_ON : EXIF_FLASH_OFF;
            getAveragingMetricEvent().addTimer(TAKE_PICTURE_TO_THUMB + flashPrefix, time);

            if ((mTakePictureObj !=null) && (mTakePictureObj.getKey() == id)) {
                getAveragingMetricEvent().addTimer(TAKE_PICTURE_HW_CALL_TIME +
                        flashPrefix, mTakePictureObj.getTakePictureTime());
                getAveragingMetricEvent().addTimer(
                        TAKE_PICTURE_SHUTTER_CALLBACK_TIME + flashPrefix,
                        mTakePictureObj.getShutterCallbackTime());
                getAveragingMetricEvent().addTimer(PICTURE_CALLBACK_TIME +
                        flashPrefix, mTakePictureObj.getPictureCallbackTime());
            }
        }
    }

    /**
     * Because the flag is static, the toggle changes the rewind or single suffix for every
     * instance as well as counting the toggle.
     */
    public void onRewindToggle(boolean enabled) {
        mRewindCapture = enabled;
        if (enabled) {
            getAggregateMetricEvent().incrementCounter(REWIND_TOGGLE_ON, 1);
        } else {
            getAggregateMetricEvent().incrementCounter(REWIND_TOGGLE_OFF, 1);
        }
    }

    public void recordRewindSaveType(boolean onEarlySave) {
        if (onEarlySave) {
            getAggregateMetricEvent().incrementCounter(REWIND_EARLY_SAVE, 1);
        } else {
            getAggregateMetricEvent().incrementCounter(REWIND_STANDARD_SAVE, 1);
        }
    }

    /**
     * Sets the shared rewind state without counting a toggle.
     */
    public void initializeRewindState(boolean enabled) {
        mRewindCapture = enabled;
    }

    public void onRewindGalleryLaunch() {
        getAggregateMetricEvent().incrementCounter(REWIND_GALLERY_LAUNCH, 1);
    }

    /**
     * Appends the suffix for the current rewind state, so "ShutterLag" becomes "ShutterLag_rewind"
     * or "ShutterLag_single".
     */
    private String createShutterMetricString(String metric) {
        return metric.concat(mRewindCapture ? REWIND_CAPTURE_SUFFIX : SINGLE_CAPTURE_SUFFIX);
    }

    /**
     * The start and the stop must pass the same duration so that both calls resolve to the same
     * latency key. The duration itself goes to the aggregate event as a timer value.
     */
    public void onVideoLenticularProcessingStart(long durationMs) {
        String latencyMetricKey = generateVideoLenticularLatencyMetricKey(durationMs);
        getAveragingMetricEvent().startTimer(latencyMetricKey);
        getAggregateMetricEvent().addTimer(VIDEO_LEN_DURATION, durationMs);
    }

    public void onVideoLenticularProcessingStop(long durationMs) {
        String latencyMetricKey = generateVideoLenticularLatencyMetricKey(durationMs);
        getAveragingMetricEvent().stopTimer(latencyMetricKey);
    }

    private final static long SHORT_VIDEO_DURATION = 5 * 1000;

    /**
     * Strictly over 5000 ms is long: 8000 gives the long key, while 3000 and exactly 5000 give the
     * short key.
     */
    private String generateVideoLenticularLatencyMetricKey(long durationMs) {
        return durationMs > SHORT_VIDEO_DURATION ? LONG_VIDEO_LEN_LATENCY : SHORT_VIDEO_LEN_LATENCY;
    }
}
