/*
 * Extends the base registry keys with one key per camera service, where each key is the Class
 * object of the service's type. Because a key carries its value's type, a lookup returns that type
 * without a cast, as CameraConfig's get of METRICS_MANAGER shows. Keys used by the config modules
 * but not declared here, such as METRICS_MANAGER, SESSION_FACTORY, METRIC_SESSION,
 * LOCATION_DATA_MANAGER and CAMERA_OPENER, are static fields inherited from ServiceRegistryKeys.
 */
package com.amazon.camera.config;

import com.amazon.camera.CameraActivityComponentProviderInterface;
import com.amazon.camera.DialogControllerFactory;
import com.amazon.camera.FirstRunDelegateFactory;
import com.amazon.camera.OpenErrorHandlerFactory;
import com.amazon.camera.covertutorial.SlideCoverTutorialFactory;
import com.amazon.camera.lenticular.LenticularFirstRunDelegateFactory;
import com.amazon.camera.metrics.CameraFluidityMetric;
import com.amazon.camera.metrics.CameraTransitionMetric;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.metrics.MediaCaptureActivityMetric;
import com.amazon.camera.securesession.ISecureSessionFactory;
import com.amazon.camera.storage.StorageProviderFactory;
import com.amazon.camera.ui.LowStorageDialogFactory;
import com.ixtator.identifies.ServiceRegistryKeys;

public class CameraServiceRegistryKeys extends ServiceRegistryKeys {

    /**
     * Filled by CommonCameraActivityConfig.configure, as are FLUIDITY_METRIC,
     * CAPTURE_ACTIVITY_METRIC and TRACE_LOGGER below.
     */
    public static final Class<CameraTransitionMetric> TRANSITION_METRIC = CameraTransitionMetric.class;
    /**
     * The value stored under this key is whatever getTraceLogger returns, so it is a no-op logger
     * from the common config and a Trapz-backed logger from CameraActivityConfig.
     */
    public static final Class<ITraceLogger> TRACE_LOGGER = ITraceLogger.class;
    public static final Class<CameraFluidityMetric> FLUIDITY_METRIC = CameraFluidityMetric.class;
    public static final Class<MediaCaptureActivityMetric> CAPTURE_ACTIVITY_METRIC = MediaCaptureActivityMetric.class;
    public static final Class<CameraActivityComponentProviderInterface> CAMERA_ACTIVITY_INTERFACE = CameraActivityComponentProviderInterface.class;
    public static final Class<ISecureSessionFactory> SECURE_SESSION_FACTORY = ISecureSessionFactory.class;
    public static final Class<LowStorageDialogFactory> LOW_STORAGE_DIALOG_FACTORY = LowStorageDialogFactory.class;
    public static final Class<DialogControllerFactory> DIALOG_CONTROLLER_FACTORY = DialogControllerFactory.class;
    public static final Class<FirstRunDelegateFactory> FIRST_RUN_DELEGATE_FACTORY = FirstRunDelegateFactory.class;
    public static final Class<LenticularFirstRunDelegateFactory> LENTICULAR_FIRST_RUN_DELEGATE_FACTORY = LenticularFirstRunDelegateFactory.class;
    public static final Class<SlideCoverTutorialFactory> SLIDE_COVER_TUTORIAL_FACTORY = SlideCoverTutorialFactory.class;
    public static final Class<StorageProviderFactory> STORAGE_PROVIDER_FACTORY = StorageProviderFactory.class;
    public static final Class<OpenErrorHandlerFactory> OPEN_ERROR_HANDLER_FACTORY
            = OpenErrorHandlerFactory.class;
}
