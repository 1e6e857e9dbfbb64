/*
 * Registers the tablet camera configuration in a service registry. It first runs the inherited
 * configuration, then adds one object under each of eight camera registry keys. These cover the
 * activity component provider, secure sessions, rotating dialogs, the first-run and lenticular
 * first-run delegates, the slide-cover tutorial, open-error handling and storage. Each call
 * creates fresh instances, so nothing is shared between calls.
 */
package com.amazon.camera;

import android.content.Context;

import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.covertutorial.TabletSlideCovertutorialFactory;
import com.amazon.camera.lenticular.NoOpLenticularFirstRunDelegateFactory;
import com.amazon.camera.securesession.TabletSecureSessionFactory;
import com.amazon.camera.storage.AmazonStorageProviderFactory;
import com.ixtator.identifies.AbstractServiceRegistry;

/**
 * Tablet configuration for FireOS-specific business logic for camera
 */
public class TabletCameraActivityConfig extends AmazonCameraActivityConfig {
    @Override
    public void configure(final Context context, final AbstractServiceRegistry registry) {
        // The parent configuration runs first, so the registry already holds its entries before
        // any tablet entry is added.
        super.configure(context, registry);
        registry.add(CameraServiceRegistryKeys.CAMERA_ACTIVITY_INTERFACE, new TabletActivityComponentProvider());
        registry.add(CameraServiceRegistryKeys.SECURE_SESSION_FACTORY, new TabletSecureSessionFactory());
        registry.add(CameraServiceRegistryKeys.DIALOG_CONTROLLER_FACTORY, new RotateDialogControllerFactory());
        // Both first-run keys get no-op delegate factories, the standard one here and the
        // lenticular one next.
        registry.add(CameraServiceRegistryKeys.FIRST_RUN_DELEGATE_FACTORY, new NoOpFirstRunDelegateFactory());
        registry.add(CameraServiceRegistryKeys.LENTICULAR_FIRST_RUN_DELEGATE_FACTORY, new NoOpLenticularFirstRunDelegateFactory());
        registry.add(CameraServiceRegistryKeys.SLIDE_COVER_TUTORIAL_FACTORY, new TabletSlideCovertutorialFactory());
        registry.add(CameraServiceRegistryKeys.OPEN_ERROR_HANDLER_FACTORY, new AmazonOpenErrorHandlerFactory());

        // Setting up storage provider
        final AmazonStorageProviderFactory storageFactory = new AmazonStorageProviderFactory();
        // The storage factory is kept in a local variable only to register it under the storage
        // provider key.
        registry.add(CameraServiceRegistryKeys.STORAGE_PROVIDER_FACTORY, storageFactory);
    }
}
