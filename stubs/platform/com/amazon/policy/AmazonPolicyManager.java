/*
 * Stand-in for the device policy library (com.amazon.policy), which no registry serves. Policies
 * answer from Settings.Global: attribute ATTR of policy POLICY is the key (POLICY + "_" + ATTR)
 * lower-cased. Here attribute DISABLE of POLICY_CAMERA is "policy_camera_disable": "1" or "true"
 * disables the camera; unset, the attribute is missing and the camera stays enabled.
 */
package com.amazon.policy;

import android.content.Context;

public class AmazonPolicyManager {
    private final Context mContext;

    private AmazonPolicyManager(final Context context) {
        mContext = context;
    }

    public static AmazonPolicyManager newInstance(final Context context) {
        return new AmazonPolicyManager(context);
    }

    public Policy getPolicy(final String policyName) {
        return new Policy(policyName, mContext.getContentResolver());
    }
}
