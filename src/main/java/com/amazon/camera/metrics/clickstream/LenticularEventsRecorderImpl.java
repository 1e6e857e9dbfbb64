package com.amazon.camera.metrics.clickstream;

import android.content.Context;

/**
 * Lenticular module events clickstream recorder.
 */
public class LenticularEventsRecorderImpl extends ComponentEventsClickstreamRecorder implements LenticularEventsRecorder {
    private static final String LENTICULAR_TAKEN = "LenticularTaken";

    /**
     * Constructor
     *
     * @param context       Context for creating clickstream recorder.
     * @param appName       Application name.
     * @param variant       Application variant.
     * @param componentName The component name that current module is in.
     * @see {@link com.amazon.client.metrics.clickstream.UsageInfo}
     */
    LenticularEventsRecorderImpl(Context context, String appName, String variant, String componentName) {
        // LenticularModeClickstreamRecorder creates this with "LenticularMode" as the component
        // name.
        super(context, appName, variant, componentName);
    }

    /**
     * Record the lenticular taken event.
     */
    @Override
    public void onLenticularTaken() {
        // A device action, like pictures and videos, told apart only by the action
        // "LenticularTaken".
        recordEvent(HitType.DEVICE_ACTION, LENTICULAR_TAKEN);
    }
}
