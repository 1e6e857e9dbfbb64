/*
 * Stand-in for the device policy library (com.amazon.policy), which no registry serves: a named
 * policy whose attributes are read from Settings.Global (key: policy and attribute names joined by
 * "_", lower-cased, e.g. "policy_camera_disable"; see AmazonPolicyManager).
 */
package com.amazon.policy;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import java.util.Locale;

public class Policy {
    /** Extras of the device-admin intent: the policy, the attribute and its value. */
    private static final String EXTRA_POLICY = "com.amazon.policy.extra.POLICY";
    private static final String EXTRA_ATTRIBUTE = "com.amazon.policy.extra.ATTRIBUTE";
    private static final String EXTRA_VALUE = "com.amazon.policy.extra.VALUE";

    private final String mName;
    /** Null for a policy made by newPolicy: it reads no settings. */
    private final ContentResolver mResolver;

    Policy(final String name, final ContentResolver resolver) {
        mName = name;
        mResolver = resolver;
    }

    /** A policy by name, for building intents. */
    public static Policy newPolicy(final String name) {
        return new Policy(name, null);
    }

    /** The attribute, or null when its setting is not set. */
    public PolicyAttribute getAttribute(final String attributeName) {
        if (mResolver == null) {
            return null;
        }
        final String value = Settings.Global.getString(mResolver, getSettingKey(attributeName));
        return value == null ? null : new PolicyAttribute(attributeName, value);
    }

    /**
     * Opens the device-administration (security) settings, where the administrator that set the
     * attribute of this policy is shown.
     */
    public Intent getIntentForDeviceAdmin(final String attributeName, final boolean value) {
        return new Intent(Settings.ACTION_SECURITY_SETTINGS)
                .putExtra(EXTRA_POLICY, mName)
                .putExtra(EXTRA_ATTRIBUTE, attributeName)
                .putExtra(EXTRA_VALUE, value);
    }

    String getSettingKey(final String attributeName) {
        return (mName + "_" + attributeName).toLowerCase(Locale.US);
    }
}
