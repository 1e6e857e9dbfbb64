/*
 * Stand-in for the device policy library (com.amazon.policy), which no registry serves. Policies
 * answer from the device's policies (DevicePolicyManager): attribute DISABLE of POLICY_CAMERA is
 * the camera-disabled policy that Util.openCamera checks too.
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
        return new Policy(policyName, mContext);
    }
}
