/*
 * String keys and values for camera parameters, plus two integer mode codes. A key that names the
 * list of supported values is the plain key with SUPPORTED_VALUES_SUFFIX appended. For example,
 * KEY_DENOISE "denoise" becomes KEY_SUPPORTED_DENOISE "denoise-values".
 */
package com.amazon.camera.constants;

/**
 * This defines the camera parameters constant for platform specific
 */
public class ParametersConstants {
    /**
     * Private, so callers use the prebuilt KEY_SUPPORTED_* constants instead of joining strings
     * themselves.
     */
    private static final String SUPPORTED_VALUES_SUFFIX = "-values";

    public static final String KEY_CAMERA_MODE = "camera-mode";
    public static final String KEY_ZSL = "zsl";
    public static final String KEY_POWER_MODE_SUPPORTED = "power-mode-supported";
    public static final String KEY_VIDEO_HFR = "video-hfr";

    public static final String KEY_REDEYE_REDUCTION = "redeye-reduction";
    /**
     * Uses the literal instead of KEY_REDEYE_REDUCTION but yields the same text,
     * "redeye-reduction-values".
     */
    public static final String KEY_SUPPORTED_REDEYE_REDUCTION_MODES = "redeye-reduction" + SUPPORTED_VALUES_SUFFIX;
    public static final String REDEYE_REDUCTION_ENABLE = "enable";
    public static final String REDEYE_REDUCTION_DISABLE = "disable";

    public static final String KEY_VIDEO_HDR = "video-hdr";
    public static final String VIDEO_HDR_ON = "on";
    public static final String VIDEO_HDR_OFF = "off";

    public static final String KEY_AUTO_EXPOSURE = "auto-exposure";
    public static final String KEY_SUPPORTED_AUTO_EXPOSURE = KEY_AUTO_EXPOSURE + SUPPORTED_VALUES_SUFFIX;
    public static final String AUTO_EXPOSURE_CENTER_WEIGHTED = "center-weighted";

    public static final String KEY_DENOISE = "denoise";
    public static final String KEY_SUPPORTED_DENOISE = KEY_DENOISE + SUPPORTED_VALUES_SUFFIX;

    public static final String KEY_FACE_DETECTION = "face-detection";
    public static final String KEY_SUPPORTED_FACE_DETECTION = KEY_FACE_DETECTION + SUPPORTED_VALUES_SUFFIX;

    public static final String KEY_ACTUATOR_OIS = "actuator-ois";
    public static final String KEY_SUPPORTED_ACTUATOR_OIS = KEY_ACTUATOR_OIS + SUPPORTED_VALUES_SUFFIX;

    public static final String KEY_AE_BRACKET_HDR = "ae-bracket-hdr";
    /**
     * These values are capitalised ("Off", "HDR"), unlike the lowercase "on" and "off" used for
     * ZSL and video HDR, so a string comparison must match the exact case.
     */
    public static final String AE_BRACKET_OFF = "Off";
    public static final String AE_BRACKET_HDR = "HDR";
    public static final String AE_BRACKET_AE_BRACKET = "AE-Bracket";

    public static final String TRUE = "true";

    public static final String ZSL_ON = "on";
    public static final String ZSL_OFF = "off";
    public static final int CAMERA_SUPPORT_MODE_ZSL = 2;
    public static final int CAMERA_SUPPORT_MODE_NONZSL = 3;
}
