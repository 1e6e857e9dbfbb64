package com.amazon.camera.utils;

import android.media.MediaRecorder;

public class VideoUtils {

    private VideoUtils() {}

    /**
     * Converts a {@link MediaRecorder.OutputFormat} to the corresponding video mime type.
     */
    public static String convertOutputFormatToMimeType(int outputFileFormat) {
        String mimeType = "video/3gpp";
        // Every value other than MPEG_4, including unknown ones, maps to 3GPP.
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            mimeType = "video/mp4";
        }
        return mimeType;
    }

    /**
     * Converts a {@link MediaRecorder.OutputFormat} to the corresponding video file extension.
     */
    public static String convertOutputFormatToFileExt(int outputFileFormat) {
        // Kept in step with the MIME mapping: MPEG_4 gives .mp4, and everything else gives .3gp.
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return ".mp4";
        }
        return ".3gp";
    }
}
