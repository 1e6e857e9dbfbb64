package com.amazon.camera.metrics.clickstream;

import android.content.Context;

/**
 * Clickstream recorder class for mode events.
 */
public abstract class CommonModeClickstreamRecorder implements CommonModeEventsRecorder {
    private final CommonModeEventsRecorder mCommonModeEventsRecorder;

    /**
     * Constructor
     *
     * @param context Context for creating clickstream recorder.
     * @param appName Application name.
     * @param variant Application variant.
     *
     * @see {@link com.amazon.client.metrics.clickstream.UsageInfo}
     */
    public CommonModeClickstreamRecorder(Context context, String appName, String variant) {
        // The abstract getModeName is called here, before subclass fields are assigned. Overrides
        // must return a value that needs no instance state, as the constant-returning ones do.
        mCommonModeEventsRecorder = new CommonModeEventsRecorderImpl(context, appName, variant, getModeName());
    }

    /**
     * Takes an existing recorder and never calls getModeName.
     */
    CommonModeClickstreamRecorder(CommonModeEventsRecorder commonModeEventsRecorder) {
        mCommonModeEventsRecorder = commonModeEventsRecorder;
    }

    /**
     * Get mode name.
     *
     * @return mode name
     */
    protected abstract String getModeName();

    /**
     * Record the mode launch event.
     */
    @Override
    public void onModeLaunch() {
        mCommonModeEventsRecorder.onModeLaunch();
    }

    /**
     * Record thumbnail clicked event.
     */
    @Override
    public void onThumbnailCicked() {
        mCommonModeEventsRecorder.onThumbnailCicked();
    }
}
