package com.amazon.camera.metrics.clickstream;

import android.content.Context;

/**
 * Clickstream recorder for the CameraActivity component event.
 */
public class CameraActivityClickstreamRecorder extends ComponentEventsClickstreamRecorder {
    private static final String ACTIVITY_START = "ActivityStart";
    private static final String ACTIVITY_STOP = "ActivityStop";

    private static final String COMPONENT_NAME = "CameraActivity";

    /**
     * Constructor
     *
     * @param context Context for creating clickstream recorder.
     * @param appName Application name.
     * @param variant Application variant.
     *
     * @see {@link com.amazon.client.metrics.clickstream.UsageInfo}
     */
    public CameraActivityClickstreamRecorder(Context context, String appName, String variant) {
        // The component name serves as both the data source and the sub-page type, so events carry
        // pageType appName and subPageType "CameraActivity".
        super(context, appName, variant, COMPONENT_NAME);
    }

    /**
     * Record Camera Activity Start event.
     */
    public void onActivityStart() {
        // Start and stop are both page hits and differ only by action name.
        recordEvent(HitType.PAGE_HIT, ACTIVITY_START);
    }

    /**
     * Record Camera Activity Stop event.
     */
    public void onActivityStop() {
        recordEvent(HitType.PAGE_HIT, ACTIVITY_STOP);
    }
}
