package com.amazon.camera.metrics.clickstream;

/**
 * HitType indicates how the user interacts with the application.
 */
enum HitType {
    PAGE_HIT("pageHit"),
    PAGE_TOUCH("pageTouch"),
    DEVICE_ACTION("deviceAction");

    private final String mName;

    /**
     * Constructor
     *
     * @param name Name of the usage hit type.
     */
    HitType(String name) {
        mName = name;
    }

    /**
     * Get hit type name.
     *
     * @return Name of the hit type.
     */
    @Override
    public String toString() {
        // Returns the wire name, not the constant name. UsageInfo receives this string, for
        // example "pageTouch".
        return mName;
    }
}
