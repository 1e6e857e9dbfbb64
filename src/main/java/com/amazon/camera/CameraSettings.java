package com.amazon.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.util.Log;

import com.amazon.camera.model.CameraModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the preference screens of a camera, keeping only what the camera supports, and holds
 * the helpers that read and write the camera settings.
 */
public class CameraSettings {
    private static final String TAG = "CameraSettings";

    public static final String KEY_VERSION = "pref_version_key";
    public static final String KEY_LOCAL_VERSION = "pref_local_version_key";
    public static final String KEY_FLASH_MODE = "pref_camera_flashmode_key";
    public static final String KEY_VIDEO_FLASH_MODE = "pref_camera_video_flashmode_key";
    public static final String KEY_WHITE_BALANCE = "pref_camera_whitebalance_key";
    public static final String KEY_SCENE_MODE = "pref_camera_scenemode_key";
    public static final String KEY_FOCUS_MODE = "pref_camera_focusmode_key";
    public static final String KEY_COLOR_EFFECT = "pref_camera_coloreffect_key";
    public static final String KEY_PICTURE_SIZE = "pref_camera_picturesize_key";
    public static final String KEY_EXPOSURE = "pref_camera_exposure_key";

    /** The layout of the stored global preferences. */
    public static final int CURRENT_VERSION = 1;
    /** The layout of the stored per-camera preferences. */
    public static final int CURRENT_LOCAL_VERSION = 1;

    /** A video duration preference of -1 is the length of an MMS video. */
    private static final int MMS_VIDEO_DURATION_MS = 30 * 1000;

    /**
     * The capture aspect ratios, matched to the ratios of {@link CaptureRatios}.
     */
    public enum Ratio {
        RATIO_4x3(CaptureRatios.RATIO_4x3),
        RATIO_16x9(CaptureRatios.RATIO_16x9),
        RATIO_1x1(CaptureRatios.RATIO_1x1),
        RATIO_ARIEL_CUSTOM_30x17(CaptureRatios.RATIO_ARIEL_CUSTOM_30x17);

        /** Sizes whose ratios differ by less than this (e.g. 2592x1936 and 4:3) have the same ratio. */
        private static final double TOLERANCE = 0.01;

        private final com.amazon.camera.utils.Ratio mRatio;

        Ratio(com.amazon.camera.utils.Ratio ratio) {
            mRatio = ratio;
        }

        /**
         * @return true if a size of width x height has this ratio
         */
        public boolean isRatio(int width, int height) {
            return Math.abs((double) width / height - mRatio.asDouble()) < TOLERANCE;
        }

        /**
         * @param aspectRatio one of the R.string.camera_aspect_ratio_* strings
         * @throws CaptureRatios.InvalidCaptureRatioException if it is none of them
         */
        public static Ratio getRatio(String aspectRatio, Resources res) {
            com.amazon.camera.utils.Ratio ratio = CaptureRatios.fromString(aspectRatio, res);
            for (Ratio r : values()) {
                if (r.mRatio.equals(ratio)) {
                    return r;
                }
            }
            throw new CaptureRatios.InvalidCaptureRatioException(aspectRatio);
        }
    }

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final Parameters mParameters;

    /**
     * @param fragment the fragment whose preferences (set to the camera's id) hold the values
     * @param camera the open camera, whose parameters tell what it supports
     */
    public CameraSettings(FragmentBase<?> fragment, CameraModel camera) {
        mContext = fragment.getActivity();
        mPreferences = fragment.mPreferences;
        mParameters = camera.getParameters();
    }

    /**
     * Inflates the preference screen and keeps of each list only what the camera supports. A
     * list left with a single value or none is dropped.
     */
    public PreferenceGroup getPreferenceGroup(int preferenceRes) {
        PreferenceInflater inflater = new PreferenceInflater(mContext, mPreferences);
        PreferenceGroup group = (PreferenceGroup) inflater.inflate(preferenceRes);
        initPreference(group);
        return group;
    }

    private void initPreference(PreferenceGroup group) {
        for (int i = group.size() - 1; i >= 0; i--) {
            CameraPreference pref = group.get(i);
            if (pref instanceof PreferenceGroup) {
                initPreference((PreferenceGroup) pref);
            } else if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                List<String> supported = getSupported(listPref.getKey());
                if (supported == null) {
                    // Not a camera parameter: kept as it is.
                    continue;
                }
                listPref.filterUnsupported(supported);
                if (listPref.getEntryValues().length <= 1) {
                    group.removePreference(i);
                    continue;
                }
                // A stored value the camera doesn't support falls back to the first entry.
                if (listPref.findIndexOfValue(listPref.getValue()) == -1) {
                    listPref.setValueIndex(0);
                }
            }
        }
    }

    /**
     * @return the values the camera supports for the preference, an empty list if it supports
     *         none, or null if the preference is not a camera parameter
     */
    private List<String> getSupported(String key) {
        List<String> supported = null;
        if (KEY_FLASH_MODE.equals(key) || KEY_VIDEO_FLASH_MODE.equals(key)) {
            supported = mParameters.getSupportedFlashModes();
        } else if (KEY_WHITE_BALANCE.equals(key)) {
            supported = mParameters.getSupportedWhiteBalance();
        } else if (KEY_SCENE_MODE.equals(key)) {
            supported = mParameters.getSupportedSceneModes();
        } else if (KEY_FOCUS_MODE.equals(key)) {
            supported = mParameters.getSupportedFocusModes();
        } else if (KEY_COLOR_EFFECT.equals(key)) {
            supported = mParameters.getSupportedColorEffects();
        } else if (KEY_PICTURE_SIZE.equals(key)) {
            supported = sizeListToStringList(mParameters.getSupportedPictureSizes());
        } else {
            return null;
        }
        return supported == null ? new ArrayList<String>() : supported;
    }

    private static List<String> sizeListToStringList(List<Size> sizes) {
        ArrayList<String> list = new ArrayList<String>();
        if (sizes != null) {
            for (Size size : sizes) {
                list.add(size.width + "x" + size.height);
            }
        }
        return list;
    }

    /**
     * Brings the stored global preferences up to the current layout.
     */
    public static void upgradeGlobalPreferences(SharedPreferences pref) {
        upgradeVersion(pref, KEY_VERSION, CURRENT_VERSION);
    }

    /**
     * Brings the stored preferences of one camera up to the current layout.
     */
    public static void upgradeLocalPreferences(SharedPreferences pref) {
        upgradeVersion(pref, KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION);
    }

    private static void upgradeVersion(SharedPreferences pref, String key, int currentVersion) {
        int version = pref.getInt(key, 0);
        if (version == currentVersion) {
            return;
        }
        // Version 1 is the first layout; older files hold nothing that needs converting.
        pref.edit().putInt(key, currentVersion).apply();
    }

    /**
     * @return the stored exposure compensation index, 0 if none or if it is unreadable
     */
    public static int readExposure(SharedPreferences preferences) {
        String exposure = preferences.getString(KEY_EXPOSURE, "0");
        try {
            return Integer.parseInt(exposure);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid exposure: " + exposure);
        }
        return 0;
    }

    /**
     * @return defaultQuality if the camera has a camcorder profile of that quality, else the
     *         camera's high quality
     */
    public static int getDefaultVideoQuality(int cameraId, int defaultQuality) {
        if (CamcorderProfile.hasProfile(cameraId, defaultQuality)) {
            return defaultQuality;
        }
        return CamcorderProfile.QUALITY_HIGH;
    }

    /**
     * @return the default length limit of a video in milliseconds, from the default video
     *         duration in minutes (-1 is an MMS video); 0 is no limit
     */
    public static int getMaxVideoDuration(Context context) {
        String duration = context.getString(R.string.pref_camera_video_duration_default);
        int minutes;
        try {
            minutes = Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid video duration: " + duration);
            return 0;
        }
        if (minutes == -1) {
            return MMS_VIDEO_DURATION_MS;
        }
        return Math.max(minutes, 0) * 60 * 1000;
    }

    /**
     * Sets the largest picture size of the given ratio (or the largest of all if none has it) on
     * the camera and stores it as the camera's picture size preference.
     */
    public static void initializePhotoPictureSize(Context context, CameraModel camera, Ratio ratio) {
        Size largest = null;
        Size largestOfRatio = null;
        List<Size> supported = camera.getSupportedPictureSizes();
        if (supported == null) {
            return;
        }
        for (Size size : supported) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            if (ratio.isRatio(size.width, size.height) && (largestOfRatio == null
                    || size.width * size.height > largestOfRatio.width * largestOfRatio.height)) {
                largestOfRatio = size;
            }
        }
        Size chosen = largestOfRatio != null ? largestOfRatio : largest;
        if (chosen == null) {
            return;
        }
        camera.getParameters().setPictureSize(chosen.width, chosen.height);

        ComboPreferences preferences = new ComboPreferences(context);
        preferences.setLocalId(context, camera.getCameraId());
        preferences.edit().putString(KEY_PICTURE_SIZE, chosen.width + "x" + chosen.height).apply();
    }

    /**
     * Sets the picture size given as "WIDTHxHEIGHT" if the camera supports it and it has the ratio.
     *
     * @return true if the size was set
     */
    public static boolean setCameraPictureSize(String candidate, List<Size> supported,
            Parameters parameters, Ratio ratio) {
        int index = candidate.indexOf('x');
        if (index == -1 || supported == null) {
            return false;
        }
        int width;
        int height;
        try {
            width = Integer.parseInt(candidate.substring(0, index));
            height = Integer.parseInt(candidate.substring(index + 1));
        } catch (NumberFormatException e) {
            return false;
        }
        for (Size size : supported) {
            if (size.width == width && size.height == height && ratio.isRatio(width, height)) {
                parameters.setPictureSize(width, height);
                return true;
            }
        }
        return false;
    }
}
