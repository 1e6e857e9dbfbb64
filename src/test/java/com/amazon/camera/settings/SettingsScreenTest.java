/*
 * Launches the preferences activity the way the system's app-settings intent does, and drives it
 * by clicking rows of its list. The test first checks that the activity component is enabled and
 * that tapping keep originals stores true. It then checks that the cover-tutorial checkbox is
 * absent until the cover-used flag is set. After that, the reopened screen must show the checkbox
 * checked and store false when it is tapped.
 */
package com.amazon.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @After
    public void leave() {
        Start.finish();
    }

    /** Opens the settings screen as the system's app settings do. */
    private static Activity open() {
        return Start.launch(CameraPreferenceActivity.class,
                new Intent(Intent.ACTION_APPLICATION_PREFERENCES)
                        .setClassName("com.amazon.camera", CameraPreferenceActivity.class.getName()));
    }

    private static PreferenceFragment fragment(Activity activity) {
        // The preference fragment is looked up by android.R.id.list, and tap() finds its list view
        // by the same id inside the fragment's view.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.list);
    }

    /** Taps the row of the preference with this key in the screen's list. */
    private static void tap(Activity activity, String key) {
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        // Rows are matched by key rather than by position, so section headers do not shift the
        // target; only CheckBoxPreference rows can match.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CheckBoxPreference && key.equals(((CheckBoxPreference) item).getKey())) {
                // getChildAt(i) returns the row's view only while the list has not scrolled,
                // because child indexes count from the first visible row.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // Reached when no checkbox row has the key, for example while that preference is hidden.
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void keepOriginalsAndCoverTutorialToggle() {
        Activity activity = open();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, CameraPreferenceActivity.class)));
        // The tutorial preference is absent while the cover has not yet been used.
        assertNull(fragment(activity).findPreference("pref_camera_show_cover_tutorial_key"));

        tap(activity, "pref_camera_keep_originals_key");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("pref_camera_keep_originals_key", false));

        // Once the cover tutorial has been seen, the screen offers to show it again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("pref_neptune_cover_used", true).commit();
        // Reopened after the flag is committed, so the new screen is built with the flag already
        // set.
        activity = open();
        CheckBoxPreference tutorial = (CheckBoxPreference) fragment(activity)
                .findPreference("pref_camera_show_cover_tutorial_key");
        assertTrue(tutorial.isChecked());
        tap(activity, "pref_camera_show_cover_tutorial_key");
        // The default passed is true, so reading false means false was actually stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("pref_camera_show_cover_tutorial_key", true));
    }
}
