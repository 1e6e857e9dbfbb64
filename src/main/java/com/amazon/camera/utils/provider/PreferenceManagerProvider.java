/*
 * Places the static PreferenceManager default-preferences lookup behind an instance interface. The
 * nested default implementation passes the context straight through, and another implementation
 * can be supplied wherever this interface is accepted.
 */
package com.amazon.camera.utils.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public interface PreferenceManagerProvider {
    public SharedPreferences getDefaultSharedPreferences(Context context);

    public static class DefaultPreferenceManagerProvider implements PreferenceManagerProvider {
        @Override
        public SharedPreferences getDefaultSharedPreferences(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }
}
