/*
 * Records clickstream events for lenticular mode. Launch and thumbnail clicks are delegated to the
 * superclass's common-mode recorder, and each lenticular capture is forwarded to a lenticular
 * events recorder whose component name is LenticularMode.
 */
package com.amazon.camera.metrics.clickstream;

import android.content.Context;

/**
 * Clickstream recorder for LenticularMode.
 */
public class LenticularModeClickstreamRecorder extends CommonModeClickstreamRecorder implements LenticularEventsRecorder {

    private static final String MODE_NAME = "LenticularMode";

    private final LenticularEventsRecorder mLenticularEventsRecorder;

    /**
     * Constructor
     *
     * @param context Context for creating clickstream recorder.
     * @param appName Application name.
     * @param variant Application variant.
     *
     * @see {@link com.amazon.client.metrics.clickstream.UsageInfo}
     */
    public LenticularModeClickstreamRecorder(Context context, String appName, String variant) {
        super(context, appName, variant);
        // getModeName returns a constant, so this recorder gets the same component name as the
        // superclass's common-mode recorder.
        mLenticularEventsRecorder = new LenticularEventsRecorderImpl(context, appName, variant, getModeName());
    }

    /**
     * The caller supplies the lenticular recorder, and the common-mode recorder is still created
     * from the context.
     */
    LenticularModeClickstreamRecorder(Context context, String appName, String variant, LenticularEventsRecorder lenticularEventsRecorder) {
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
