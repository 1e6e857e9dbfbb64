/*
 * Records clickstream events for the video lenticular mode. It inherits the common mode recording
 * and forwards the lenticular-taken event to a separate LenticularEventsRecorder delegate, which
 * is either built from the same context, app name, variant and mode name or passed in by the
 * caller.
 */
package com.amazon.camera.metrics.clickstream;

import android.content.Context;

public class VideoLenticularModeClickstreamRecorder extends CommonModeClickstreamRecorder implements LenticularEventsRecorder {

    private final LenticularEventsRecorder mLenticularEventsRecorder;

    private static final String MODE_NAME = "VideoLenticularMode";

    public VideoLenticularModeClickstreamRecorder(
            final Context context,
            final String appName,
            final String variant) {
        super(context, appName, variant);
        // The delegate is tagged with this class's mode name, so its events carry the same mode as
        // the inherited ones.
        mLenticularEventsRecorder = new LenticularEventsRecorderImpl(
                context,
                appName,
                variant,
                getModeName()
        );

    }

    public VideoLenticularModeClickstreamRecorder(
            final Context context,
            final String appName,
            final String variant,
            final LenticularEventsRecorder lenticularEventsRecorder) {
        super(context, appName, variant);
        mLenticularEventsRecorder = lenticularEventsRecorder;

    }

    @Override
    protected String getModeName() {
        return MODE_NAME;
    }

    @Override
    public void onLenticularTaken() {
        mLenticularEventsRecorder.onLenticularTaken();
    }
}
