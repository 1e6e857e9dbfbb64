/*
 * Hosts the camera settings screen. The activity inflates its layout, places a MainPrefsFragment
 * in the android.R.id.list container, and on start sets the header bar title and back navigation.
 * The fragment loads the base preferences from XML and, on each resume, adds the cover tutorial
 * preference once the user has used the cover. If the screen still has no preferences, it shows a
 * dialog whose OK button closes the activity.
 */
package com.amazon.camera.settings;

import amazon.dialog.AmazonAlertDialog;
import amazon.widget.HeaderActionBar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.amazon.camera.common.R;

public class CameraPreferenceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // replace swaps out any fragment already in the container, including one the fragment
        // manager restored after the activity was recreated, so only one settings fragment is
        // shown.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.list, new MainPrefsFragment())
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();

        // set the title of the preference screen
        CharSequence title = getTitle();
        HeaderActionBar actionBar = (HeaderActionBar) findViewById(R.id.title_view);

        // Without a header bar in the layout, the screen gets no title and no navigation listener.
        if (title != null && actionBar != null) {
            actionBar.setTitle((String) title);
            actionBar.setOnHeaderActionBarClickListener(new HeaderActionBar.OnHeaderActionBarClickListener() {

                @Override
                public void onNavigationClick(HeaderActionBar.NavigationSetting setting) {
                    // Back navigation in the header closes the whole settings activity.
                    finish();
                }

                @Override
                public void onActionClick(MenuItem item) {

                }
            });
        }
    }

    public static class MainPrefsFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences_fragment);
        }

        @Override
        public void onResume() {
            super.onResume();

            // This check runs on every resume rather than once in onCreate, so the preference
            // appears as soon as the flag is set while the screen is open or returning.
            if (hasUserSeenCoverTutorial()) {
                addShowCoverTutorialPreference();
            }

            // This runs after the optional preference may have been added, so a screen whose only
            // entry is the cover tutorial still counts as non-empty.
            if (hasNoPreferences()) {
                showNoPreferencesDialog();
            }
        }

        private void addShowCoverTutorialPreference() {
            // Because onResume can run many times, any preference with this key is removed before
            // the optional XML is inflated again, so the screen does not list two copies.
            Preference coverTutorialPreference = getPreferenceManager().findPreference(
                    "pref_camera_show_cover_tutorial_key");
            if (coverTutorialPreference != null) {
                getPreferenceScreen().removePreference(coverTutorialPreference);
            }

            addPreferencesFromResource(R.xml.optional_cover_tutorial_preference);
        }

        private boolean hasUserSeenCoverTutorial() {
            final SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
            // When the key has never been written, the default false keeps the tutorial preference
            // hidden.
            return preferences.getBoolean("pref_neptune_cover_used", false);
        }

        private boolean hasNoPreferences() {
            return getPreferenceScreen().getPreferenceCount() == 0;
        }

        private void showNoPreferencesDialog() {
            AmazonAlertDialog.AmazonAlertDialogBuilder noSettingsDialogBuilder = new AmazonAlertDialog.AmazonAlertDialogBuilder(getActivity());
            final Resources resources = getActivity().getResources();
            noSettingsDialogBuilder.setMessage(resources.getString(R.string.no_settings_message));
            noSettingsDialogBuilder.setPositiveButton(
                resources.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // OK finishes the hosting activity, which also dismisses the dialog.
                        getActivity().finish();
                    }
                });
            final AmazonAlertDialog dialog = noSettingsDialogBuilder.create();
            dialog.show();
        }
    }
}
