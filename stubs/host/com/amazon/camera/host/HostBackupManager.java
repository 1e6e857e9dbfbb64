// Host stand-in for the device's backup service, behind android.app.backup.BackupManager
// (Robolectric's ShadowBackupManager does the rest): it records the packages that ask for a
// backup through BackupManager.dataChanged(packageName), and runs the backup and restore passes
// the service makes, through the app's backup agent (the manifest's android:backupAgent). The
// data of the last backup pass is kept, as the backup transport would keep it, for the restore.
package com.amazon.camera.host;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadows.ShadowBackupManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Implements(BackupManager.class)
public class HostBackupManager extends ShadowBackupManager {
    private static final Set<String> sRequested = new HashSet<>();
    private static List<BackupDataEntity> sBackup = new ArrayList<>();

    @Resetter
    public static void reset() {
        ShadowBackupManager.reset();
        sRequested.clear();
        sBackup = new ArrayList<>();
    }

    @Implementation
    protected static void dataChanged(String packageName) {
        sRequested.add(packageName);
    }

    /** Whether the package asked for a backup since the last backup pass. */
    public static boolean isBackupRequested(String packageName) {
        return sRequested.contains(packageName);
    }

    /** The backup pass: the app's agent writes its backup data, which is kept for a restore. */
    public static void backup() throws IOException {
        BackupDataOutput data = BackupDataOutputFactory.newInstance();
        agent().onBackup(null, data, null);
        sBackup = new ArrayList<>(((ShadowBackupDataOutput) Shadow.extract(data)).getEntities());
        sRequested.remove(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The restore pass, as on a new device: the app's agent reads the kept backup data. */
    public static void restore() throws IOException {
        BackupDataInputBuilder data = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity entity : sBackup) {
            data.addEntity(entity);
        }
        agent().onRestore(data.build(), 1, null);
    }

    private static BackupAgent agent() {
        String name = RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName;
        try {
            return Robolectric.buildBackupAgent(Class.forName(name).asSubclass(BackupAgent.class))
                    .create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no backup agent " + name, e);
        }
    }
}
