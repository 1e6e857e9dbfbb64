package com.amazon.camera.utils;

import android.media.CameraProfile;

import java.util.HashMap;

/**
 * Maps the JPEG quality preference to the quality number the camera encodes with.
 */
public class JpegEncodingQualityMappings {
    private static final HashMap<String, Integer> QUALITY_LEVELS = new HashMap<String, Integer>();

    static {
        QUALITY_LEVELS.put("normal", CameraProfile.QUALITY_LOW);
        QUALITY_LEVELS.put("fine", CameraProfile.QUALITY_MEDIUM);
        QUALITY_LEVELS.put("superfine", CameraProfile.QUALITY_HIGH);
    }

    private JpegEncodingQualityMappings() {
    }

    /**
     * @param jpegQuality a named level (normal, fine, superfine), given the camera's quality for
     *            that level, or a quality number (e.g. "95") used as it is
     * @return the JPEG quality, 0..100
     */
    public static int getQualityNumber(String jpegQuality, int cameraId) {
        Integer level = QUALITY_LEVELS.get(jpegQuality);
        if (level == null) {
            try {
                return Integer.parseInt(jpegQuality);
            } catch (NumberFormatException e) {
                // An unknown name gets the camera's best quality.
                level = CameraProfile.QUALITY_HIGH;
            }
        }
        return CameraProfile.getJpegEncodingQualityParameter(cameraId, level);
    }
}
