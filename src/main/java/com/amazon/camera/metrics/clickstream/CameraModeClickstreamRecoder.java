/*
 * Records clickstream events for camera mode. Mode launch and thumbnail clicks go through the
 * common-mode recorder built by the superclass, and picture-taken events go to a separate camera
 * events recorder tagged with the CameraMode name.
 */
package com.amazon.camera.metrics.clickstream;

import android.content.Context;

/**
 * Clickstream recorder for CameraMode.
 */
public class CameraModeClickstreamRecoder extends CommonModeClickstreamRecorder implements CameraEventsRecorder {
    private static final String MODE_NAME = "CameraMode";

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
    public CameraModeClickstreamRecoder(Context context, String appName, String variant) {
        super(context, appName, variant);
        mCameraEventsRecorder = new CameraEventsRecorderImpl(context, appName, variant, getModeName());
    }

    /**
     * Takes the picture-taken recorder from the caller, while the superclass still builds its own
     * common-mode recorder from the context.
     */
    CameraModeClickstreamRecoder(Context context, String appName, String variant,
                                 CameraEventsRecorder cameraEventsRecorder) {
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
