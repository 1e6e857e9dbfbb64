package com.amazon.camera.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.ParcelFileDescriptor;

import com.amazon.camera.ComboPreferences;
import com.amazon.camera.common.R;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of {@link BackupAgentHelper} to back up Camera preferences.
 */
public class CameraBackupAgent extends BackupAgentHelper {

    /**
     * The key identifying backup data for Camera preferences.
     */
    private static final String CAMERA_BACKUP_KEY = "com.amazon.camera-backup";

    /**
     * The name of preference file used system wide to backup/restore persistable data.
     */
    private static final String BACKUP_RESTORE_SHARED_PREFS_NAME = "com.amazon.camera.prefs.backup";

    /**
     * Initial capacity of the map of preferences to back up.
     */
    private static final int NUM_PREFS_TO_BACKUP = 2;

    /**
     * Map of keys (and default values) to backup.
     */
    private Map<String, Boolean> mKeysToBackup;

    /**
     * The local {@link SharedPreferences} associated with this device
     */
    private SharedPreferences mPreferences;

    /**
     * The {@link SharedPreferences} file where system wide persistent data is stored.
     */
    private SharedPreferences mBackUpRestorePrefs;

    /*
     * (non-Javadoc)
     * @see android.app.backup.BackupAgent#onCreate()
     */
    @Override
    public void onCreate() {
        mKeysToBackup = getKeyMapToBackup(this.getApplicationContext());
        SharedPreferencesBackupHelper prefsHelper =
                new SharedPreferencesBackupHelper(this, BACKUP_RESTORE_SHARED_PREFS_NAME);
        // The helper backs up the dedicated backup file, not the live preferences. onBackup and
        // onRestore move values between the two.
        addHelper(CAMERA_BACKUP_KEY, prefsHelper);
    }

    /**
     * Copies values from one set of {@link SharedPreferences} to another for all
     * the keys in {@link CameraBackupAgent#mKeysToBackup}. When a key is missing in the sourcePrefs,
     * the declared default value is copied over to the targetPrefs.
     *
     * @param sourcePrefs The preferences to copy the values from
     * @param targetPrefs The preferences to copy the values to
     */
    private void transferPreferences(SharedPreferences sourcePrefs, SharedPreferences targetPrefs) {
        SharedPreferences.Editor targetPrefsEditor = targetPrefs.edit();

        // Every mapped key is written even when the source lacks it, so the target always ends up
        // with the full key set, defaults filled in.
        for (Map.Entry<String, Boolean> key: mKeysToBackup.entrySet())
        {
            // Copy the value from the old set of preferences to the new one
            boolean valueToCopy = sourcePrefs.getBoolean(key.getKey(),
                                                         key.getValue());
            // This sets the key no matter what
            targetPrefsEditor.putBoolean(key.getKey(), valueToCopy);
        }

        // commit() writes synchronously, so the file is complete before it is read.
        targetPrefsEditor.commit();
    }

    /*
     * (non-Javadoc)
     * @see android.app.backup.BackupAgent#onBackup(android.os.ParcelFileDescriptor,
     *      android.app.backup.BackupDataOutput, android.os.ParcelFileDescriptor)
     */
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) throws IOException {
        // The preference objects are loaded on each call; onCreate does not set them up.
        loadPreferences();

        // Delete all preferences from the backup preferences list
        SharedPreferences.Editor editor = mBackUpRestorePrefs.edit();
        // Cleared first so keys no longer in mKeysToBackup do not remain in the backed-up file.
        editor.clear();
        editor.commit();

        // Must come before super.onBackup, which backs up the file filled here.
        transferPreferences(mPreferences, mBackUpRestorePrefs);

        // Let SharedPreferencesBackupHelper back up everything in mBackUpRestorePrefs
        super.onBackup(oldState, data, newState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.backup.BackupAgent#onRestore(android.app.backup.BackupDataInput, int,
     * android.os.ParcelFileDescriptor)
     */
    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        // Let SharedPreferencesBackupHelper copy restored preferences into mBackUpRestorePrefs
        super.onRestore(data, appVersionCode, newState);

        // Runs after super.onRestore, so the restored file contents are what get copied into the
        // live preferences.
        loadPreferences();

        transferPreferences(mBackUpRestorePrefs, mPreferences);
    }

    /**
     * Initializes the preference files which contain the values to backup.
     */
    private void loadPreferences() {
        ComboPreferences prefs = new com.amazon.camera.ComboPreferences(getApplicationContext());
        mPreferences = prefs.getGlobal();

        mBackUpRestorePrefs = this.getSharedPreferences(BACKUP_RESTORE_SHARED_PREFS_NAME,
                                                        Context.MODE_PRIVATE);
    }

    /**
     * Get the map of prefs to keys to backup with their default values
     *
     * @return the map of prefs to backup
     */
    private static Map<String, Boolean> getKeyMapToBackup(Context appContext) {
        Resources appObjRes = appContext.getResources();
        // Only one key is added. The map cannot be changed after this method returns.
        Map<String, Boolean> keyMap = new HashMap<String, Boolean>(NUM_PREFS_TO_BACKUP);
        {
            keyMap.put("pref_camera_keep_originals_key",
                       appObjRes.getBoolean(R.bool.keep_originals_default));
        }

        // Read-only, so callers cannot add or remove keys after construction.
        return Collections.unmodifiableMap(keyMap);
    }

    /**
     * A class which calls {@link BackupManager#dataChanged(String)} whenever a backed up
     * preference is changed.
     */
    public static class BackedUpSharedPreferencesChangeListener
    implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * The map of default preferences to back up.
         */
        private final Map<String, Boolean> mKeysToBackup;

        /**
         * The name of the current app.
         */
        private final String mPackageName;

        /**
         * Construct the listener so that when the preference it listens to is changed
         * {@link BackupManager#dataChanged(String)} will be called for that app.
         *
         * @param context The application context to listen for preference changes on
         */
        public BackedUpSharedPreferencesChangeListener(Context context) {
            // Built by the same method the agent uses, so the keys that trigger a backup request
            // are exactly the keys that get backed up.
            mKeysToBackup = getKeyMapToBackup(context);
            mPackageName = context.getPackageName();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Changes to keys outside the backup map never request a backup.
            if (mKeysToBackup.containsKey(key)) {
                 BackupManager.dataChanged(mPackageName);
            }
        }
    }
}
