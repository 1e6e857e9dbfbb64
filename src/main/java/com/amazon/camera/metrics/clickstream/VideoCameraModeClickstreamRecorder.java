/*
 * Records clickstream events for video camera mode. Launch and thumbnail clicks are delegated to
 * the superclass's common-mode recorder, and each video taken is forwarded to a video events
 * recorder whose component name is VideoCameraMode.
 */
package com.amazon.camera.metrics.clickstream;

import android.content.Context;

/**
 * Clickstream recorder for VideoCameraMode.
 */
public class VideoCameraModeClickstreamRecorder extends CommonModeClickstreamRecorder implements VideoCameraEventsRecorder {
    private static final String MODE_NAME = "VideoCameraMode";

    private final VideoCameraEventsRecorder mVideoCameraEventsRecorder;

    /**
     * Constructor
     *
     * @param context Context for creating clickstream recorder.
     * @param appName Application name.
     * @param variant Application variant.
     *
     * @see {@link com.amazon.client.metrics.clickstream.UsageInfo}
     */
    public VideoCameraModeClickstreamRecorder(Context context, String appName, String variant) {
        super(context, appName, variant);
        // getModeName returns the same constant here as during the superclass constructor, so both
        // recorders share one component name.
        mVideoCameraEventsRecorder = new VideoCameraEventsRecorderImpl(context, appName, variant, getModeName());
    }

    /**
     * The caller supplies the video recorder, and the common-mode recorder is still built from the
     * context.
     */
    VideoCameraModeClickstreamRecorder(Context context, String appName, String variant, VideoCameraEventsRecorder videoCameraEventsRecorder) {
        super(context, appName, variant);
        mVideoCameraEventsRecorder = videoCameraEventsRecorder;
    }

    @Override
    protected String getModeName() {
        return MODE_NAME;
    }

    @Override
    public void onVideoTaken() {
        mVideoCameraEventsRecorder.onVideoTaken();
    }
}
