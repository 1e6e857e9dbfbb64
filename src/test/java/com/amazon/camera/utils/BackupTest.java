/*
 * Clicks the keep-originals row on the settings screen and checks that the change requests a
 * backup of the package. It then checks that HostBackupManager.backup() writes the value into the
 * backup preferences file, and that a change made with no activity resumed requests no backup.
 * Finally it wipes both the default preferences and the backup file and checks that restore()
 * brings the value back.
 */
package com.amazon.camera.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.amazon.camera.host.HostBackupManager;
import com.amazon.camera.host.Start;
import com.amazon.camera.settings.CameraPreferenceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private static final String KEY = "pref_camera_keep_originals_key";

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void keepOriginalsIsBackedUpAndRestored() throws Exception {
        Activity settings = Start.launch(CameraPreferenceActivity.class,
                new Intent(Intent.ACTION_APPLICATION_PREFERENCES)
                        .setClassName("com.amazon.camera", CameraPreferenceActivity.class.getName()));
        // The preference fragment and its list view are both found under android.R.id.list.
        ListView list = (ListView) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.list)).getView().findViewById(android.R.id.list);
        // Row 0 is the section header, row 1 keep originals.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // The click alone must already have requested a backup for the package.
        assertTrue(HostBackupManager.isBackupRequested("com.amazon.camera"));

        HostBackupManager.backup();
        SharedPreferences global = PreferenceManager.getDefaultSharedPreferences(settings);
        SharedPreferences backupFile =
                settings.getSharedPreferences("com.amazon.camera.prefs.backup", Context.MODE_PRIVATE);
        // backup() has copied the true value into the backup file.
        assertTrue(backupFile.getBoolean(KEY, false));

        // With no activity resumed, changes ask for no backup.
        Start.finish();
        // Written after Start.finish(), so no activity is resumed when the value changes.
        global.edit().putBoolean(KEY, false).commit();
        assertFalse(HostBackupManager.isBackupRequested("com.amazon.camera"));

        // A new device: nothing set, until the restore brings the backed-up value back.
        global.edit().clear().commit();
        // The backup file is emptied too, so the restored value cannot come from that file's
        // current contents.
        backupFile.edit().clear().commit();
        // The default here is false, so this check confirms the key is gone.
        assertFalse(global.getBoolean(KEY, false));
        HostBackupManager.restore();
        assertTrue(global.getBoolean(KEY, false));
    }
}
