/*
 * Places images in the Camera folder under DCIM and raw captures in a raw subfolder below it. All
 * other storage behaviour comes from AbstractStorageProvider, which is given the ContentResolver.
 */
package com.amazon.camera.storage;

import android.content.ContentResolver;

/**
 * Stock storage provider that stores images under the camera directory.
 */
public class DefaultStorageProvider extends AbstractStorageProvider {

    private static final String TAG = DefaultStorageProvider.class.getSimpleName();

    private static final String DIRECTORY = DCIM + "/Camera";

    private static final String RAW_DIRECTORY = DIRECTORY + "/raw";

    public DefaultStorageProvider(ContentResolver cr) {
        super(cr);
    }

    @Override
    public String getDirectory() {
        return DIRECTORY;
    }

    @Override
    public String getRawDirectory() {
        return RAW_DIRECTORY;
    }
}
