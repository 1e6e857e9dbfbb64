/*
 * Default factory: every call wraps the Context's ContentResolver in a new DefaultStorageProvider.
 */
package com.amazon.camera.storage;

import android.content.Context;

public class StockStorageProviderFactory implements StorageProviderFactory {
    @Override
    public StorageProvider createStorageProvider(Context context) {
        return new DefaultStorageProvider(context.getContentResolver());
    }
}
