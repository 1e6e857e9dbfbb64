package com.amazon.camera.metrics.clickstream;

import android.content.Context;

import com.amazon.client.metrics.clickstream.UsageInfo;

/**
 * Clickstream recorder for component events.
 */
public class ComponentEventsClickstreamRecorder extends AbstractClickstreamRecorder {
    private final String mAppName;
    private final String mComponentName;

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
    ComponentEventsClickstreamRecorder(Context context, String appName, String variant, String componentName) {
        // componentName is passed up as the clickstream data source and kept again here as the
        // sub-page type.
        super(context, componentName, variant);
        mAppName = appName;
        mComponentName = componentName;
    }

    /**
     * Record an event based on the given hit type and given action name.
     *
     * @param hitType Type of hit, for more details, see {@link HitType}.
     * @param action Action name for describing what the user performed.
     */
    protected void recordEvent(HitType hitType, String action) {
        // Example: appName A, component "PanoramaMode", DEVICE_ACTION and "PictureTaken" give
        // pageType A, subPageType "PanoramaMode" and hit type "deviceAction".
        final UsageInfo usageInfo = createUsageInfo(mAppName, mComponentName, hitType, action);
        recordClickstreamEvent(usageInfo);
    }
}
