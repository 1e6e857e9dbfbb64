/*
 * Registers a camera opener in the global service registry, backed by one lazily created event
 * thread. configure starts that thread, looks up a metrics manager that an earlier module may have
 * registered, and hands both to the opener, which it stores under CAMERA_OPENER.
 */
package com.amazon.camera.config;

import android.content.Context;

import com.amazon.camera.CameraOpener;
import com.ixtator.identifies.AbstractServiceRegistry;
import com.ixtator.identifies.ConfigException;
import com.ixtator.identifies.ConfigModule;
import com.ixtator.identifies.data.EventHandlerThread;
import com.ixtator.identifies.metrics.MetricsManager;

public class CameraConfig implements ConfigModule {

    /**
     * Created on the first call to getCameraThread and reused after that, so every caller gets the
     * same thread object.
     */
    private EventHandlerThread mCameraThread;

    /**
     * Configures the Application context.
     * @param applicationContext The application context
     * @param serviceRegistry The registry of global services
     */
    @Override
    public void configure(final Context applicationContext, AbstractServiceRegistry serviceRegistry) {

        EventHandlerThread cameraThread = getCameraThread();
        // The thread is started before the opener is built, so the opener receives a thread that
        // is already running.
        cameraThread.start();

        MetricsManager metricsManager = null;
        // If the lookup throws ConfigException, the exception is swallowed, metricsManager stays
        // null, and the opener is built with null.
        try {
            metricsManager = serviceRegistry.get(CameraServiceRegistryKeys.METRICS_MANAGER);
        } catch (ConfigException e){
        }

        CameraOpener cameraOpener = new CameraOpener(cameraThread, metricsManager);
        serviceRegistry.add(CameraServiceRegistryKeys.CAMERA_OPENER, cameraOpener);
    }

    /**
     * Protected so a subclass can supply a different thread. By default it creates one thread
     * named CameraThread on the first call only.
     */
    protected EventHandlerThread getCameraThread(){
        if (mCameraThread == null) {
            mCameraThread = new EventHandlerThread("CameraThread");
        }

        return mCameraThread;
    }
}
