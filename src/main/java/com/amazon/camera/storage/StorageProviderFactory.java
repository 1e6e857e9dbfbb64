/*
 * Builds the StorageProvider that a saver uses from a Context.
 */
package com.amazon.camera.storage;

import android.content.Context;

public interface StorageProviderFactory {
    StorageProvider createStorageProvider(Context context);
}
