/*
 * Records clickstream events for the unified mode, which handles both stills and video. Launch and
 * thumbnail clicks go through the superclass's common-mode recorder, picture-taken events go to a
 * camera events recorder and video-taken events go to a video events recorder, both created with
 * the UnifiedMode component name.
 */
package com.amazon.camera.metrics.clickstream;

import android.content.Context;

/**
 * Clickstream recorder for UnifiedMode.
 */
public class UnifiedModeClickstreamRecorder extends CommonModeClickstreamRecorder implements CameraEventsRecorder, VideoCameraEventsRecorder {
    private static final String MODE_NAME = "UnifiedMode";

    private final CameraEventsRecorder mCameraEventsRecorder;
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
    public UnifiedModeClickstreamRecorder(Context context, String appName, String variant) {
        super(context, appName, variant);
        // Both delegates share the same app name, variant and component, so photo and video events
        // differ only in their action name.
        mCameraEventsRecorder = new CameraEventsRecorderImpl(context, appName, variant, getModeName());
        mVideoCameraEventsRecorder = new VideoCameraEventsRecorderImpl(context, appName, variant, getModeName());
    }

    /**
     * Both mode-specific delegates come from the caller, and the common-mode recorder is still
     * built from the context.
     */
    UnifiedModeClickstreamRecorder(Context context, String appName, String variant, CameraEventsRecorder cameraEventsRecorder, VideoCameraEventsRecorder videoCameraEventsRecorder) {
        super(context, appName, variant);
        mCameraEventsRecorder = cameraEventsRecorder;
        mVideoCameraEventsRecorder = videoCameraEventsRecorder;
    }

    @Override
    protected String getModeName() {
        return MODE_NAME;
    }

    @Override
    public void onPictureTaken() {
        mCameraEventsRecorder.onPictureTaken();
    }

    @Override
    public void onVideoTaken() {
        mVideoCameraEventsRecorder.onVideoTaken();
    }
}
