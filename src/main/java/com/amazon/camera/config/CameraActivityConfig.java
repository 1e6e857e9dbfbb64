package com.amazon.camera.config;

import com.amazon.android.trapz.TLogger;
import com.amazon.android.trapz.TLoggerFactory;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.metrics.TrapzLogger;
import com.ixtator.identifies.metrics.MetricsManager;

/**
 * Overrides only the trace logger; the metrics manager and the other services still come from the
 * common config unchanged.
 */
public class CameraActivityConfig extends CommonCameraActivityConfig {
    /**
     * New configuration for camera
     * @param metricName program name used for metrics
     * @param metricsManagerFactory factory creating the metrics manager
     */
    public CameraActivityConfig(final String metricName, final MetricsManager.MetricsManagerFactory metricsManagerFactory)
    {
        super(metricName, metricsManagerFactory);
    }

    /**
     * Object to use for activity trace logging
     *
     * @return Trace Logger which logs to TLOG and Trapz
     */
    @Override
    protected ITraceLogger getTraceLogger() {
        // Turns on both TLOG output and Trapz events for the shared "Camera" logger.
        TLogger logger = TLoggerFactory.getLogger(
                "Camera").enableLog(true).enableTrapz(true);

        return new TrapzLogger(logger);
    }
}
