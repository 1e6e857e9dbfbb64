/*
 * Registers the stock set of camera services in the given registry, binding each key to one
 * instance created during this call. Optional features such as first-run, lenticular first-run and
 * cover tutorials get no-op factories. Storage, location, error handling and secure sessions use
 * stock or default implementations.
 */
package com.amazon.camera;

import android.content.Context;

import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.covertutorial.NoOpSlideCoverTutorialFactory;
import com.amazon.camera.lenticular.NoOpLenticularFirstRunDelegateFactory;
import com.amazon.camera.storage.StockStorageProviderFactory;
import com.amazon.camera.ui.BasicLowStorageDialogFactory;
import com.amazon.camera.utils.CameraLocationDataManager;
import com.ixtator.identifies.AbstractServiceRegistry;
import com.ixtator.identifies.ConfigModule;

public class StockCameraActivityConfig implements ConfigModule {
    public StockCameraActivityConfig() {
    }

    @Override
    public void configure(Context appContext, AbstractServiceRegistry registry) {
        registry.add(CameraServiceRegistryKeys.CAMERA_ACTIVITY_INTERFACE, new StockActivityComponentProvider());
        registry.add(CameraServiceRegistryKeys.SECURE_SESSION_FACTORY, new StockSecureSessionFactory());
        registry.add(CameraServiceRegistryKeys.LOW_STORAGE_DIALOG_FACTORY, new BasicLowStorageDialogFactory());
        // Dialogs registered here come from the Android dialog factory, not from
        // RotateDialogControllerFactory.
        registry.add(CameraServiceRegistryKeys.DIALOG_CONTROLLER_FACTORY, new AndroidDialogControllerFactory());
        registry.add(CameraServiceRegistryKeys.FIRST_RUN_DELEGATE_FACTORY, new NoOpFirstRunDelegateFactory());
        registry.add(CameraServiceRegistryKeys.LENTICULAR_FIRST_RUN_DELEGATE_FACTORY, new NoOpLenticularFirstRunDelegateFactory());
        registry.add(CameraServiceRegistryKeys.SLIDE_COVER_TUTORIAL_FACTORY, new NoOpSlideCoverTutorialFactory());
        // The location data manager is built from the application context passed to configure, not
        // from an activity context.
        registry.add(CameraServiceRegistryKeys.LOCATION_DATA_MANAGER, new CameraLocationDataManager(appContext, null));
        registry.add(CameraServiceRegistryKeys.OPEN_ERROR_HANDLER_FACTORY, new DefaultOpenErrorHandlerFactory());
        registry.add(CameraServiceRegistryKeys.STORAGE_PROVIDER_FACTORY, new StockStorageProviderFactory());

    }
}
