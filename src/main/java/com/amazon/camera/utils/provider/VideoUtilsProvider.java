/*
 * Puts the static VideoUtils conversions behind an instance interface, and the nested default
 * delegates each call. As VideoUtils is written, MPEG_4 maps to video/mp4 and .mp4, and every
 * other output format maps to video/3gpp and .3gp.
 */
package com.amazon.camera.utils.provider;

import com.amazon.camera.utils.VideoUtils;

public interface VideoUtilsProvider {
    public String convertOutputFormatToMimeType(int outputFileFormat);
    public String convertOutputFormatToFileExt(int outputFileFormat);

    public class DefaultVideoUtilsProvider implements VideoUtilsProvider {
        @Override
        public String convertOutputFormatToMimeType(int outputFileFormat) {
            return VideoUtils.convertOutputFormatToMimeType(outputFileFormat);
        }

        @Override
        public String convertOutputFormatToFileExt(int outputFileFormat) {
            return VideoUtils.convertOutputFormatToFileExt(outputFileFormat);
        }
    }
}
