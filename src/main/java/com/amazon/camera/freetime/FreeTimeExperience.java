package com.amazon.camera.freetime;

/**
 * Describes the FreeTime experience for the current profile.
 * Currently, these are derived from the safe mode experience string.
 */
public enum FreeTimeExperience {
    CHILD("Child"),
    TWEEN("Tween"),
    TEEN("Teen");

    private final String mName;

    FreeTimeExperience(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        // Returns the display name, such as "Child". Use name() for the constant identifier.
        return mName;
    }
}
