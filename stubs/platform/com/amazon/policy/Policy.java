/*
 * Stand-in for the device policy library (com.amazon.policy), which no registry serves: a named
 * policy whose attributes are read from the device's policies (see AmazonPolicyManager).
 */
package com.amazon.policy;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class Policy {
    /** Extras of the device-admin intent: the policy, the attribute and its value. */
    private static final String EXTRA_POLICY = "com.amazon.policy.extra.POLICY";
    private static final String EXTRA_ATTRIBUTE = "com.amazon.policy.extra.ATTRIBUTE";
    private static final String EXTRA_VALUE = "com.amazon.policy.extra.VALUE";

    private final String mName;
    /** Null for a policy made by newPolicy: it reads no policies. */
    private final Context mContext;

    Policy(final String name, final Context context) {
        mName = name;
        mContext = context;
    }

    /** A policy by name, for building intents. */
    public static Policy newPolicy(final String name) {
        return new Policy(name, null);
    }

    /** The attribute, or null when the device has no such policy. */
    public PolicyAttribute getAttribute(final String attributeName) {
        if (mContext == null || !"POLICY_CAMERA".equals(mName) || !"DISABLE".equals(attributeName)) {
            return null;
        }
        final DevicePolicyManager policies =
                (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return policies == null ? null
                : new PolicyAttribute(attributeName, String.valueOf(policies.getCameraDisabled(null)));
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
}
