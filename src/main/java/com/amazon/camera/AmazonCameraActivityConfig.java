/*
 * Registers the Amazon low-storage dialog factory under its registry key when configure is called;
 * the class is abstract, so only subclasses are instantiated.
 */
package com.amazon.camera;

import android.content.Context;

import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.ui.AmazonLowStorageDialogFactory;
import com.ixtator.identifies.AbstractServiceRegistry;
import com.ixtator.identifies.ConfigModule;

public abstract class AmazonCameraActivityConfig implements ConfigModule
{

	@Override
	public void configure(Context ctx, AbstractServiceRegistry registry)
	{
		registry.add(CameraServiceRegistryKeys.LOW_STORAGE_DIALOG_FACTORY, new AmazonLowStorageDialogFactory());
	}

}
