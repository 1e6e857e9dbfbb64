package com.amazon.camera.metrics.clickstream;

import android.content.Context;

import com.amazon.camera.metrics.clickstream.appvariant.AppVariant;
import com.amazon.camera.metrics.clickstream.appvariant.AppVariantProvider;
import com.amazon.camera.metrics.clickstream.appvariant.DefaultAppVariantProvider;

/**
 * Factory for clickstream recorders, configured with the current application variant.
 */
public class ClickstreamRecorderFactory {
    /**
     * Supplies the app name and variant. It is asked again on every create call, so a changed
     * variant reaches only recorders created afterwards.
     */
    private final AppVariantProvider mAppVariantProvider;

    public ClickstreamRecorderFactory() {
        // The public constructor uses the default provider. The package-private one accepts any
        // provider.
        this(new DefaultAppVariantProvider());
    }

    ClickstreamRecorderFactory(AppVariantProvider appVariantProvider) {
        mAppVariantProvider = appVariantProvider;
    }

    /**
     * Creates a {@link CameraActivityClickstreamRecorder}
     *
     * @param context
     * @return {@link CameraActivityClickstreamRecorder}
     */
    public CameraActivityClickstreamRecorder createCameraActivityClickstreamRecorder(Context context) {
        // Every factory method follows this pattern: look up the variant for the given context,
        // then pass its app name and variant to the recorder constructor.
        final AppVariant appVariant = mAppVariantProvider.getAppVariant(context);
        return new CameraActivityClickstreamRecorder(context, appVariant.getAppName(), appVariant.getVariant());
    }

    /**
     * Creates a {@link CameraModeClickstreamRecoder}
     *
     * @param context
     * @return {@link CameraModeClickstreamRecoder}
     */
    public CameraModeClickstreamRecoder createCameraModeClickstreamRecorder(Context context) {
        final AppVariant appVariant = mAppVariantProvider.getAppVariant(context);
        // Each mode recorder builds its own underlying clickstream recorders, so two calls give
        // two independent recorders.
        return new CameraModeClickstreamRecoder(context, appVariant.getAppName(), appVariant.getVariant());
    }

    /**
     * Creates a {@link VideoCameraModeClickstreamRecorder}
     *
     * @param context
     * @return {@link VideoCameraModeClickstreamRecorder}
     */
    public VideoCameraModeClickstreamRecorder createVideoCameraModeClickstreamRecorder(Context context) {
        final AppVariant appVariant = mAppVariantProvider.getAppVariant(context);
        return new VideoCameraModeClickstreamRecorder(context, appVariant.getAppName(), appVariant.getVariant());
    }

    /**
     * Creates a {@link UnifiedModeClickstreamRecorder}
     *
     * @param context
     * @return {@link UnifiedModeClickstreamRecorder}
     */
    public UnifiedModeClickstreamRecorder createUnifiedModeClickstreamRecorder(Context context) {
        final AppVariant appVariant = mAppVariantProvider.getAppVariant(context);
        // Unified mode records both picture and video events under the single mode name
        // "UnifiedMode".
        return new UnifiedModeClickstreamRecorder(context, appVariant.getAppName(), appVariant.getVariant());
    }

    /**
     * Creates a {@link PanoramaModeClickstreamRecorder}
     *
     * @param context
     * @return {@link PanoramaModeClickstreamRecorder}
     */
    public PanoramaModeClickstreamRecorder createPanoramaModeClickstreamRecorder(Context context) {
        final AppVariant appVariant = mAppVariantProvider.getAppVariant(context);
        return new PanoramaModeClickstreamRecorder(context, appVariant.getAppName(), appVariant.getVariant());
    }

    /**
     * Creates a {@link LenticularModeClickstreamRecorder}
     *
     * @param context
     * @return {@link LenticularModeClickstreamRecorder}
     */
    public LenticularModeClickstreamRecorder createLenticularModeClickstreamRecorder(Context context) {
        final AppVariant appVariant = mAppVariantProvider.getAppVariant(context);
        return new LenticularModeClickstreamRecorder(context, appVariant.getAppName(), appVariant.getVariant());
    }

    /**
     * Creates a {@link VideoLenticularModeClickstreamRecorder}
     *
     * @param context
     * @return {@link VideoLenticularModeClickstreamRecorder}
     */
    public VideoLenticularModeClickstreamRecorder createVideoLenticularModeClickstreamRecorder(Context context) {
        final AppVariant appVariant = mAppVariantProvider.getAppVariant(context);
        return new VideoLenticularModeClickstreamRecorder(context, appVariant.getAppName(), appVariant.getVariant());
    }
}
