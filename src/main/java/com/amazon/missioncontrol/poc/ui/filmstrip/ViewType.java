/*
 * Integer codes classify filmstrip items by orientation and media kind, and static predicates sort
 * them into video, lenticular, burst-group, burst-image and photo families. Each code from 1 to 12
 * falls into exactly one family, and any other int matches none.
 */
package com.amazon.missioncontrol.poc.ui.filmstrip;

public class ViewType {
    public static final int LANDSCAPE_BURST_GROUP = 1;
    public static final int PORTRAIT_BURST_GROUP = 2;
    public static final int LANDSCAPE_SINGLE_BURST_IMAGE = 3;
    public static final int PORTRAIT_SINGLE_BURST_IMAGE = 4;
    public static final int LANDSCAPE_VIDEO = 5;
    public static final int PORTRAIT_VIDEO = 6;
    public static final int LANDSCAPE_PANORAMA = 7;
    public static final int LANDSCAPE_PHOTO = 8;
    public static final int PORTRAIT_PHOTO = 9;
    public static final int LANDSCAPE_WIDE_PHOTO = 10;
    public static final int PORTRAIT_LENTICULAR = 11;
    public static final int LANDSCAPE_VIDEO_LENTICULAR = 12;

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its constants and static checks.
     */
    private ViewType() {
    }

    public static boolean isVideo(int type) {
        return type == LANDSCAPE_VIDEO || type == PORTRAIT_VIDEO;
    }

    /**
     * LANDSCAPE_VIDEO_LENTICULAR (12) matches here but not in isVideo, so a lenticular video is
     * never reported as a video.
     */
    public static boolean isLenticular(int type) {
        return type == PORTRAIT_LENTICULAR || type == LANDSCAPE_VIDEO_LENTICULAR;
    }

    public static boolean isBurstGroup(int type) {
        return type == LANDSCAPE_BURST_GROUP || type == PORTRAIT_BURST_GROUP;
    }

    public static boolean isBurstImage(int type) {
        return type == PORTRAIT_SINGLE_BURST_IMAGE || type == LANDSCAPE_SINGLE_BURST_IMAGE;
    }

    /**
     * Panorama (7) and wide photo (10) also return true, so this check does not tell them apart
     * from plain photos.
     */
    public static boolean isPhoto(int type) {
        return type == LANDSCAPE_PHOTO || type == PORTRAIT_PHOTO
            || type == LANDSCAPE_WIDE_PHOTO || type == LANDSCAPE_PANORAMA;
    }

}
