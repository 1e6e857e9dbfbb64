/*
 * Lists the kinds of captured image, each carrying the suffix that getSuffix appends to filenames;
 * RewindImage extends the REWIND_EXTRA suffix with a frame index.
 */
package com.amazon.camera.capture;

/**
 * An enum representing the different types of images captured.
 *
 */
public enum ImageType {
    SIMPLE(""),
    PANORAMA("_pan"),
    HDR("_hdr"),
    BURST("_burst"),
    LENTICULAR(".len"),
    REWIND("_rewind"),
    REWIND_EXTRA("_rewind."),
    HDR_REWIND("_hdr_rewind");

    private String mFilenameSuffix;

    ImageType(String filenameSuffix) {
        mFilenameSuffix = filenameSuffix;
    }

    public String getFilenameSuffix() {return mFilenameSuffix;}
};
