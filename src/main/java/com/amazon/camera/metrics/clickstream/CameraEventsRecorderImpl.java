package com.amazon.camera.metrics.clickstream;

import android.content.Context;

/**
 * Class for recording Camera Modules events.
 */
public class CameraEventsRecorderImpl extends ComponentEventsClickstreamRecorder implements CameraEventsRecorder {
    private static final String PICTURE_TAKEN = "PictureTaken";

    /**
     * Constructor
     *
     * @param context Context for creating clickstream recorder.
     * @param appName Application name.
     * @param variant Application variant.
     * @param componentName The component name that current module is in.
     *
     * @see {@link com.amazon.client.metrics.clickstream.UsageInfo}
     */
    CameraEventsRecorderImpl(Context context, String appName, String variant, String componentName) {
        // Mode recorders build this with their mode name as the component, so the picture event is
        // attributed to that mode.
        super(context, appName, variant, componentName);
    }

    /**
     * Record the picture taken event.
     */
    @Override
    public void onPictureTaken() {
        // Recorded as a device action, not a page hit.
        recordEvent(HitType.DEVICE_ACTION, PICTURE_TAKEN);
    }
}
