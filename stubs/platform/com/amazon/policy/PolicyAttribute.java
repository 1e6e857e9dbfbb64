/*
 * Stand-in for the device policy library (com.amazon.policy), which no registry serves: one
 * attribute of a policy with the value its setting holds.
 */
package com.amazon.policy;

public class PolicyAttribute {
    private final String mName;
    private final String mValue;

    PolicyAttribute(final String name, final String value) {
        mName = name;
        mValue = value;
    }

    /** True for the values "1" and "true" (any case). */
    public boolean getBoolean() {
        return "1".equals(mValue) || "true".equalsIgnoreCase(mValue);
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
