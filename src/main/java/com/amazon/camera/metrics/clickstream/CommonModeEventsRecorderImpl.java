package com.amazon.camera.metrics.clickstream;

import android.content.Context;

/**
 * Class for recording CommonModeEvents for all Camera modes.
 */
public class CommonModeEventsRecorderImpl extends ComponentEventsClickstreamRecorder implements CommonModeEventsRecorder {
    private static final String MODE_LAUNCH = "ModeLaunch";
    private static final String THUMBNAIL_CLICKED = "ThumbnailClicked";

    /**
     * Constructor
     *
     * @param context       Context for creating clickstream recorder.
     * @param appName       Application name.
     * @param variant       Application variant.
     * @param componentName The component name that current module is in.
     * @see {@link com.amazon.client.metrics.clickstream.UsageInfo}
     */
    CommonModeEventsRecorderImpl(Context context, String appName, String variant, String componentName) {
        super(context, appName, variant, componentName);
    }

    /**
     * Record the mode launch event.
     */
    @Override
    public void onModeLaunch() {
        // Mode launch counts as a page hit and a thumbnail click as a page touch. The mode name
        // passed as componentName becomes the sub-page type.
        recordEvent(HitType.PAGE_HIT, MODE_LAUNCH);
    }

    /**
     * Record the event that user clicks thumbnail.
     */
    @Override
    public void onThumbnailCicked() {
        // The name must match CommonModeEventsRecorder exactly, since this overrides it.
        recordEvent(HitType.PAGE_TOUCH, THUMBNAIL_CLICKED);
    }
}
