/*
 * Holds compile-time String constants: the camera package name, the JPEG file extension, and a
 * long set of TRAPZ_ labels. Because each is a static final String with a literal initializer,
 * Java inlines the value into code that refers to it, so changing one requires recompiling those
 * callers. Each label value in this class is distinct.
 */
package com.amazon.camera;

/**
 * Constants for the camera project.
 */
public class CameraConstants {
    /** The package name of the camera app */
    public static final String CAMERA_PACKAGE_NAME = "com.amazon.camera";
    /** The file extension of a JPEG file */
    public static final String JPEG_FILE_EXTENSION = ".jpg";

    /**
     * E2E labels keep the E2E prefix in their value and spell the rest of the field name in camel
     * case, so TRAPZ_E2E_COLD_LAUNCH becomes E2EColdLaunch.
     */
    public static final String TRAPZ_E2E_COLD_LAUNCH = "E2EColdLaunch";
    public static final String TRAPZ_E2E_WARM_LAUNCH = "E2EWarmLaunch";
    public static final String TRAPZ_E2E_VIDEO_START = "E2EVideoStart";
    public static final String TRAPZ_E2E_VIDEO_STOP = "E2EVideoStop";
    public static final String TRAPZ_E2E_SHUTTER_TO_THUMB = "E2EShutterToThumb";
    public static final String TRAPZ_E2E_SHOT_TO_SHOT = "E2EShotToShot";
    public static final String TRAPZ_E2E_SHUTTER_LAG = "E2EShutterLag";
    public static final String TRAPZ_E2E_CAMERA_TRANSITION = "E2ECameraTransition";
    public static final String TRAPZ_E2E_MODE_TRANSITION = "E2EModeTransition";
    public static final String TRAPZ_E2E_COLD_LAUNCH_TO_FIRST_FRAME = "E2EColdLaunchToFirstFrame";
    public static final String TRAPZ_E2E_WARM_LAUNCH_TO_FIRST_FRAME = "E2EWarmLaunchToFirstFrame";
    public static final String TRAPZ_E2E_TAP_TO_FOCUS = "E2ETapToFocus";
    public static final String TRAPZ_E2E_APPLICATION_EXIT = "E2EApplicationExit";

    /**
     * Most values here follow the same naming rule without a prefix, for example
     * TRAPZ_CAMERA_APP_ONCREATE becomes CameraAppOnCreate.
     */
    public static final String TRAPZ_CAMERA_APP_ONCREATE = "CameraAppOnCreate";
    public static final String TRAPZ_CAMERA_APP_ONRESUME = "CameraAppOnResume";
    /**
     * Two values break the rule: this one reads CameraFragmentFirstDraw, and the next adds
     * FragmentSurfaceTexture to what the field name alone would give.
     */
    public static final String TRAPZ_CAMERA_FRAGMENT_DRAW = "CameraFragmentFirstDraw";
    public static final String TRAPZ_CAMERA_FIRST_FRAME_DRAWN = "CameraFragmentSurfaceTextureFirstFrameDrawn";
    public static final String TRAPZ_CAMERA_OPEN_START = "CameraOpenStart";
    public static final String TRAPZ_CAMERA_OPEN_FINISHED = "CameraOpenFinished";
    public static final String TRAPZ_VIDEO_FRAGMENT_DRAW = "VideoFragmentFirstDraw";
    public static final String TRAPZ_VIDEO_STARTED = "VideoStarted";
    public static final String TRAPZ_CAMERA_STARTED = "CameraStarted";
    public static final String TRAPZ_CAMERA_START_PREVIEW_START = "CameraStartPreviewStart";

    public static final String TRAPZ_FRAGMENT_INFLATE_LAYOUT = "FragmentLayoutInflation";
    public static final String TRAPZ_ACTIVITY_INFLATE_LAYOUT = "ActivityLayoutInflation";

    public static final String TRAPZ_MODE_SWITCH_ACTIVATED = "ModeSwitchActivated";
    public static final String TRAPZ_FFC_RFC_SWITCH_ACTIVATED = "FfcRfcSwitchActivated";

    public static final String TRAPZ_SHUTTER_BUTTON_PRESSED = "ShutterButtonPressed";
    public static final String TRAPZ_SHUTTER_BUTTON_PRESSED_WHILE_BUSY = "ShutterButtonPressedWhileBusy";
    public static final String TRAPZ_PICTURE_SAVED = "PictureSaved";

    /**
     * Hw labels name an android.hardware.Camera method after the prefix, for example
     * TRAPZ_HW_SETPARAMS is HwSetParameters, matching Camera.setParameters, and
     * TRAPZ_HW_TAKEPICTURE matches takePicture.
     */
    public static final String TRAPZ_HW_SETPARAMS = "HwSetParameters";
    public static final String TRAPZ_HW_GETPARAMS = "HwGetParameters";
    public static final String TRAPZ_HW_OPEN = "HwOpen";
    public static final String TRAPZ_HW_RELEASE = "HwRelease";
    public static final String TRAPZ_HW_TAKEPICTURE = "HwTakePicture";
    public static final String TRAPZ_HW_SETPREVIEWDISPLAY = "HwSetPreviewDisplay";
    public static final String TRAPZ_HW_SETPREVIEWTEXTURE = "HwSetPreviewTexture";
    public static final String TRAPZ_HW_RECONNECT = "HwReconnect";
    public static final String TRAPZ_HW_UNLOCK = "HwUnlock";
    public static final String TRAPZ_HW_LOCK = "HwLock";
    public static final String TRAPZ_HW_STARTPREVIEW = "HwStartPreview";
    public static final String TRAPZ_HW_STOPPREVIEW = "HwStopPreview";

	/**
	 * The autofocus labels continue the Hw set: HwAutoFocus and HwCancelAutoFocus match
	 * Camera.autoFocus and cancelAutoFocus.
	 */
	public static final String TRAPZ_HW_AUTOFOCUS = "HwAutoFocus";
	public static final String TRAPZ_HW_CANCELAUTOFOCUS = "HwCancelAutoFocus";
	public static final String TRAPZ_HW_SETAFMOVECALLBACK = "HwSetAfMoveCallback";

    /**
     * Preview callback labels are split by method: one for setPreviewCallback and one for
     * setPreviewCallbackWithBuffer.
     */
    public static final String TRAPZ_HW_SETPREVIEWCALLBACK = "HwSetPreviewCallback";
    public static final String TRAPZ_HW_SETPREVIEWCALLBACKWITHBUFFER = "HwSetPreviewCallbackWithBuffer";
    public static final String TRAPZ_HW_SETDISPLAYORIENTATION = "HwSetDisplayOrientation";
    public static final String TRAPZ_HW_STARTFACEDETECTION = "HwStartFaceDetection";
    public static final String TRAPZ_HW_STOPFACEDETECTION = "HwStopFaceDetection";
    public static final String TRAPZ_HW_ADDCALLBACKBUFFER = "HwAddCallbackBuffer";
    public static final String TRAPZ_HW_SETMETADATACALLBACK = "HwSetMetadataCallback";
    public static final String TRAPZ_HW_SETERRORCALLBACK = "HwSetErrorCallback";
    public static final String TRAPZ_HW_SETZOOMCHANGELISTENER = "HwSetZoomChangeListener";
    public static final String TRAPZ_HW_SETFACEDETECTLISTENER = "HwSetFaceDetectListener";
    /**
     * These two keep the uppercase suffixes OPENED and CLOSED in the value instead of camel case.
     */
    public static final String TRAPZ_SNAP_CLOSED_MODE_SWITCH_OPENED = "SnapClosedModeSwitchOPENED";
    public static final String TRAPZ_SNAP_CLOSED_MODE_SWITCH_CLOSED = "SnapClosedModeSwitchCLOSED";
    /**
     * In these values CB is spelled out as Callback, and the suffix names the picture callback
     * variant: Jpeg, Postview or Raw.
     */
    public static final String TRAPZ_PICTURE_TAKEN_CB_JPEG = "PictureTakenCallbackJpeg";
    public static final String TRAPZ_PICTURE_TAKEN_CB_POSTVIEW = "PictureTakenCallbackPostview";
    public static final String TRAPZ_PICTURE_TAKEN_CB_RAW = "PictureTakenCallbackRaw";
    /**
     * Likewise spelled out, giving ShutterCallback, the same name as the Camera.ShutterCallback
     * interface.
     */
    public static final String TRAPZ_SHUTTER_CB = "ShutterCallback";

}
