// Host stand-in for the native part of android.app.backup.BackupAgentHelper (its helper
// dispatcher and the file backup helpers), which Robolectric lacks: on backup, the preferences
// file of each group of a SharedPreferencesBackupHelper goes into the backup data as one entity
// ("<helper key>:<group>"); on restore, each such entity is written back to that file and the
// app's preferences are read again from their files, as the framework does after a restore.
package com.amazon.camera.host;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

@Implements(BackupAgentHelper.class)
public class HostBackupAgentHelper {
    @RealObject
    private BackupAgentHelper mAgent;
    private final Map<String, BackupHelper> mHelpers = new TreeMap<>();

    @Implementation
    protected void addHelper(String keyPrefix, BackupHelper helper) {
        mHelpers.put(keyPrefix, helper);
    }

    @Implementation
    protected void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) throws IOException {
        for (Map.Entry<String, BackupHelper> helper : mHelpers.entrySet()) {
            for (String group : groups(helper.getValue())) {
                File file = mAgent.getSharedPreferencesPath(group);
                if (file.exists()) {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    data.writeEntityHeader(helper.getKey() + ":" + group, bytes.length);
                    data.writeEntityData(bytes, bytes.length);
                }
            }
        }
    }

    @Implementation
    protected void onRestore(BackupDataInput data, int appVersionCode,
            ParcelFileDescriptor newState) throws IOException {
        while (data.readNextHeader()) {
            String key = data.getKey();
            int colon = key.indexOf(':');
            byte[] bytes = new byte[data.getDataSize()];
            data.readEntityData(bytes, 0, bytes.length);
            BackupHelper helper = colon < 0 ? null : mHelpers.get(key.substring(0, colon));
            String group = key.substring(colon + 1);
            if (helper != null && Arrays.asList(groups(helper)).contains(group)) {
                Files.write(mAgent.getSharedPreferencesPath(group).toPath(), bytes);
            }
        }
        ReflectionHelpers.callInstanceMethod(mAgent.getBaseContext(), "reloadSharedPreferences");
    }

    private static String[] groups(BackupHelper helper) {
        return helper instanceof SharedPreferencesBackupHelper
                ? ReflectionHelpers.<String[]>getField(helper, "mPrefGroups") : new String[0];
    }
}
