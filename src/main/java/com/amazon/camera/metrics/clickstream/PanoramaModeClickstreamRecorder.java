/*
 * Records clickstream events for panorama mode. Launch and thumbnail clicks go through the
 * superclass's common-mode recorder, and picture-taken events are forwarded to a camera events
 * recorder tagged PanoramaMode, so panorama shots are reported as a deviceAction PictureTaken
 * under that component.
 */
package com.amazon.camera.metrics.clickstream;

import android.content.Context;

/**
 * Clickstream recorder for PanoramaMode.
 */
public class PanoramaModeClickstreamRecorder extends CommonModeClickstreamRecorder implements CameraEventsRecorder {
    private static final String MODE_NAME = "PanoramaMode";

    private final CameraEventsRecorder mCameraEventsRecorder;

    /**
     * Constructor
     *
     * @param context Context for creating clickstream recorder.
     * @param appName Application name.
     * @param variant Application variant.
     *
     * @see {@link com.amazon.client.metrics.clickstream.UsageInfo}
     */
    public PanoramaModeClickstreamRecorder(Context context, String appName, String variant) {
        super(context, appName, variant);
        mCameraEventsRecorder = new CameraEventsRecorderImpl(context, appName, variant, getModeName());
    }

    /**
     * The picture-taken recorder is injected, while the superclass still builds the common-mode
     * recorder from the context.
     */
    PanoramaModeClickstreamRecorder(Context context, String appName, String variant, CameraEventsRecorder cameraEventsRecorder) {
        super(context, appName, variant);
        mCameraEventsRecorder = cameraEventsRecorder;
    }

    @Override
    protected String getModeName() {
        return MODE_NAME;
    }

    @Override
    public void onPictureTaken() {
        mCameraEventsRecorder.onPictureTaken();
    }
}
