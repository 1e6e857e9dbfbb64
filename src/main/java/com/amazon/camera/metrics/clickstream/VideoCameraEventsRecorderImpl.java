package com.amazon.camera.metrics.clickstream;

import android.content.Context;

/**
 * Class for recording Video Camera Module events.
 */
public class VideoCameraEventsRecorderImpl extends ComponentEventsClickstreamRecorder implements VideoCameraEventsRecorder {

    private static final String VIDEO_TAKEN = "VideoTaken";

    /**
     * Constructor
     *
     * @param context       Context for creating clickstream recorder.
     * @param appName       Application name.
     * @param variant       Application variant.
     * @param componentName The component name that current module is in.
     * @see {@link com.amazon.client.metrics.clickstream.UsageInfo}
     */
    VideoCameraEventsRecorderImpl(Context context, String appName, String variant, String componentName) {
        // Video and unified mode recorders create this, passing their mode name as the component.
        super(context, appName, variant, componentName);
    }

    /**
     * Record the video taken event.
     */
    @Override
    public void onVideoTaken() {
        // A device action whose action name "VideoTaken" is its only distinction from other
        // captures.
        recordEvent(HitType.DEVICE_ACTION, VIDEO_TAKEN);
    }
}
