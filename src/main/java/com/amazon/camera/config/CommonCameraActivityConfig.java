/*
 * Builds the metrics and logging services that a camera activity shares and adds each one to the
 * service registry. configure first makes a metrics manager from the stored factory and program
 * name. It then makes a non-persisting MetricsSession factory and its session, three metric
 * objects that all use that one manager, a trace logger and a location data manager.
 * getTraceLogger and getMetricsManager are protected hooks: the default logger does nothing, and a
 * subclass may return a real one.
 */
package com.amazon.camera.config;

import android.content.Context;

import com.amazon.camera.metrics.CameraFluidityMetric;
import com.amazon.camera.metrics.CameraTransitionMetric;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.metrics.MediaCaptureActivityMetric;
import com.amazon.camera.utils.CameraLocationDataManager;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.dp.framework.session.NonPersistingSessionFactory;
import com.dp.framework.session.Session;
import com.dp.framework.session.SessionFactory;
import com.ixtator.identifies.AbstractServiceRegistry;
import com.ixtator.identifies.ConfigModule;
import com.ixtator.identifies.metrics.MetricsManager;
import com.ixtator.identifies.metrics.MetricsSession;

/**
 * Configuration module registering the camera activity's metrics and logging services.
 */
public class CommonCameraActivityConfig implements ConfigModule {

    public static final String METRIC_SESSION_IDENTIFIER = "metric-id";

    /**
     * Both are used only by getMetricsManager. A null factory does not fail here; it fails with
     * NullPointerException when configure runs.
     */
    private MetricsManager.MetricsManagerFactory mMetricsManagerFactory;
    private String mProgramName;

    /**
     * New configuration for camera
     * @param programName program name used for metrics
     * @param metricsManagerFactory factory creating the metrics manager
     */
    public CommonCameraActivityConfig(final String programName, final MetricsManager.MetricsManagerFactory metricsManagerFactory)
    {
        mProgramName = programName;
        mMetricsManagerFactory = metricsManagerFactory;
    }

    /**
     * Configures the Application context.
     * @param applicationContext The application context
     * @param serviceRegistry The registry of global services
     */
    @Override
    public void configure(final Context applicationContext, final AbstractServiceRegistry serviceRegistry) {
        
        // Created first because every metric object below is built on this same manager. It is
        // also registered so other modules, such as CameraConfig, can look it up under
        // METRICS_MANAGER.
        final MetricsManager metricsManager = getMetricsManager(applicationContext);
        serviceRegistry.add(CameraServiceRegistryKeys.METRICS_MANAGER, metricsManager);

        // The factory itself is registered, and its session for METRIC_SESSION_IDENTIFIER is
        // fetched or created right away and stored under METRIC_SESSION.
        SessionFactory<MetricsSession> sessionFactory = new NonPersistingSessionFactory<>(MetricsSession.class);
        serviceRegistry.add(CameraServiceRegistryKeys.SESSION_FACTORY, sessionFactory);

        Session<MetricsSession> metricsSession = sessionFactory.getOrMakeSession(METRIC_SESSION_IDENTIFIER);

        serviceRegistry.add(CameraServiceRegistryKeys.METRIC_SESSION, metricsSession);

        final CameraTransitionMetric metric = new CameraTransitionMetric(metricsManager);
        serviceRegistry.add(CameraServiceRegistryKeys.TRANSITION_METRIC, metric);

        final CameraFluidityMetric fluidityMetric = new CameraFluidityMetric(metricsManager);
        serviceRegistry.add(CameraServiceRegistryKeys.FLUIDITY_METRIC, fluidityMetric);

        final MediaCaptureActivityMetric captureActivityMetric = new MediaCaptureActivityMetric(metricsManager);
        serviceRegistry.add(CameraServiceRegistryKeys.CAPTURE_ACTIVITY_METRIC, captureActivityMetric);

        // Obtained through the overridable hook, so the registered logger is a no-op here but a
        // TLOG and Trapz logger when a subclass such as CameraActivityConfig overrides the hook.
        final ITraceLogger traceLogger = getTraceLogger();
        serviceRegistry.add(CameraServiceRegistryKeys.TRACE_LOGGER, traceLogger);

        serviceRegistry.add(CameraServiceRegistryKeys.LOCATION_DATA_MANAGER,
                new CameraLocationDataManager(applicationContext, null));
    }

    /**
     * Object to use for activity trace logging
     *
     * @return NoOp trace logger
     */
    protected ITraceLogger getTraceLogger() {
        return new ITraceLogger.NoOpLogger();
    }

    /**
     * Passes the platform metrics factory for this application context, together with the program
     * name from the constructor, to the stored factory. It is called on each configure, so each
     * run builds a new manager.
     */
    protected MetricsManager getMetricsManager(final Context applicationContext) {

        return mMetricsManagerFactory.create(AndroidMetricsFactoryImpl.getInstance(applicationContext), mProgramName);
    }
}
