package com.amazon.camera.metrics.clickstream;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.ClickStreamMetricsEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.clickstream.UsageInfo;

/**
 * Abstract class for recording ClickStream events through a {@link MetricsFactory}.
 */
public abstract class AbstractClickstreamRecorder {
    private static final String CAMERA_TEAM_NAME = "CameraTeam";
    private static final String CAMERA_PROGRAM = "Camera";
    private static final String TAG = AbstractClickstreamRecorder.class.getSimpleName();

    private final String mDataSource;
    private final String mVariant;
    private final String mTeamName;
    private final String mProgram;
    private final MetricsFactory mMetricsFactory;

    /**
     * Constructor
     *
     * @param context Context for creating metric event.
     * @param dataSource Clickstream event data source.
     * @param variant Variant represents the different version or configuration of the camera app.
     */
    public AbstractClickstreamRecorder(Context context, String dataSource, String variant) {
        // The public path fixes the team name and program to the camera constants. The
        // package-private constructor below takes them and the factory directly.
        this(dataSource, variant, CAMERA_TEAM_NAME, CAMERA_PROGRAM, AndroidMetricsFactoryImpl.getInstance(context));
    }

    AbstractClickstreamRecorder(String dataSource, String variant, String teamName, String program, MetricsFactory metricsFactory) {
        mDataSource = dataSource;
        mVariant = variant;
        mTeamName = teamName;
        mProgram = program;
        mMetricsFactory = metricsFactory;
    }

    /**
     * Records ClickStreamMetricsEvents
     * If the event is valid, record the event. Otherwise, log error.
     *
     * @param usageInfo UsageInfo describes how user interacts with the app.
     */
    protected void recordClickstreamEvent(UsageInfo usageInfo) {
        // A new event is built on every call, keyed by program and data source.
        ClickStreamMetricsEvent csMetricEvent = mMetricsFactory.createClickStreamMetricEvent(mProgram, mDataSource);
        csMetricEvent.setUsageInfo(usageInfo);
        // An invalid event is logged and dropped. The caller gets no error and nothing is
        // recorded.
        if (csMetricEvent.validateMetricEvent()) {
            mMetricsFactory.record(csMetricEvent);
        } else {
            Log.e(TAG, "Metric Event was invalid " + csMetricEvent.toString());
        }
    }

    /**
     * Create UsageInfo to describe the page/event.
     *
     * @param pageType Describe the page that user is in, for example, CameraMode.
     * @param subPageType Describe the sub page that user is in, for example, CameraActivity. This can be null.
     * @param hitType Hit type of the usage, for more details, see {@link HitType}.
     * @param pageAction Describe the user action, for example, ActivityStart, PictureTaken.
     * @return UsageInfo.
     */
    protected UsageInfo createUsageInfo(String pageType, String subPageType, HitType hitType, String pageAction) {
        // hitType supplies its wire name, such as "pageHit", so it must not be null. Team name and
        // variant come from this recorder, and subPageType may be null.
        UsageInfo usageInfo =
                new UsageInfo(pageType, hitType.toString(), mTeamName, mVariant)
                        .setSubPageType(subPageType)
                        .setPageAction(pageAction);
        return usageInfo;
    }

}
