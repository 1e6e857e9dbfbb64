/*
 * Stand-in for the device shared-asset storage (com.amazon.android.os), which no registry serves.
 * The secured storage directory of an app is "secured" under its external files directory;
 * sharing a file or directory grants everyone the asked access rights on it.
 */
package com.amazon.android.os;

import android.content.Context;

import java.io.File;

public class SharedAssetStorage {
    private static final String SECURED_DIRECTORY = "secured";

    private SharedAssetStorage() {
    }

    /** The directory, made if missing; null when external storage is not available. */
    public static File getSecuredStorageDirectory(final Context context) {
        final File externalFiles = context.getExternalFilesDir(null);
        if (externalFiles == null) {
            return null;
        }
        final File directory = new File(externalFiles, SECURED_DIRECTORY);
        directory.mkdirs();
        return directory;
    }

    /** True when the file exists and every asked right could be granted. */
    public static boolean shareFileOrDirectory(final String fileName, final boolean read,
            final boolean write, final boolean execute) {
        final File file = new File(fileName);
        return file.exists()
                && (!read || file.setReadable(true, false))
                && (!write || file.setWritable(true, false))
                && (!execute || file.setExecutable(true, false));
    }
}
