/*
 * Chooses the storage provider: a FreeTimeStorageProvider when FreeTimeUtils.isFreeTimeActive
 * returns true for the context, otherwise a DefaultStorageProvider built on the context's
 * ContentResolver.
 */
package com.amazon.camera.storage;

import android.content.Context;

import com.amazon.camera.freetime.FreeTimeStorageProvider;
import com.amazon.camera.freetime.FreeTimeUtils;

public class AmazonStorageProviderFactory implements StorageProviderFactory {
    @Override
    public StorageProvider createStorageProvider(Context applicationContext) {
        return FreeTimeUtils.isFreeTimeActive(applicationContext)
                ? new FreeTimeStorageProvider(applicationContext)
                : new DefaultStorageProvider(applicationContext.getContentResolver());
    }
}
