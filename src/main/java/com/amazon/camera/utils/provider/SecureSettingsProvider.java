/*
 * Places the static Settings.Secure string lookup behind an instance interface. The nested default
 * passes the resolver and setting name straight through.
 */
package com.amazon.camera.utils.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public interface SecureSettingsProvider {
    public String getString(ContentResolver resolver, String name);

    public static class DefaultSecureSettingsProvider implements SecureSettingsProvider {
        @Override
        public String getString(ContentResolver resolver, String name) {
            return Settings.Secure.getString(resolver, name);
        }
    }
}
