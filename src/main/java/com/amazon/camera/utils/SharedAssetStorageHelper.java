package com.amazon.camera.utils;

import android.content.Context;

import com.amazon.android.os.SharedAssetStorage;

import java.io.File;

/**
 * Interface to allow mocking of the SharedAssetStorage interface.
 * That allows us to unit test the code without dependencies on the
 * Shared Asset Storage.
 *
 */
public interface SharedAssetStorageHelper {
    /**
     * Get the secured storage directory for your application.
     *
     * @param context The Android application context for the calling application
     * @return The secured storage directory.
     */
    File getSecuredStorageDirectory(final Context context);

    /**
     * Share the given {@code fileName} with the given access rights.
     *
     * @param fileName file or directory as String
     * @param read Share read-access to the protected file
     * @param write Share write-access to the protected file
     * @param execute Share execute-access to the protected file
     * @return true if it succeeded, otherwise false
     */
    boolean shareFileOrDirectory(String fileName, boolean read, boolean write, boolean execute);

    /**
     * Production implementation that forwards each call to the static SharedAssetStorage, so
     * callers and tests can use the interface instead.
     */
    public static class DefaultSharedAssetStorageHelper implements SharedAssetStorageHelper {
        @Override
        public File getSecuredStorageDirectory(Context context) {
            // The directory comes straight from SharedAssetStorage for the given context; nothing
            // is created or checked here.
            return SharedAssetStorage.getSecuredStorageDirectory(context);
        }

        @Override
        public boolean shareFileOrDirectory(String fileName, boolean read, boolean write, boolean execute) {
            // The result is passed back unchanged: true if sharing succeeded, false otherwise.
            // Callers must check it.
            return SharedAssetStorage.shareFileOrDirectory(fileName, read, write, execute);
        }
    };
}
