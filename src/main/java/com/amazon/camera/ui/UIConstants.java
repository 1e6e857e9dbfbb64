package com.amazon.camera.ui;

/**
 * General UI Constant values
 */
public class UIConstants {
    // Font scales
    public static final double FONT_SIZE_1 = 1.0;
    public static final double FONT_SIZE_2 = 1.25;
    public static final double FONT_SIZE_3 = 1.5;

    /* Empty private constructor to prevent instantiation. */
    private UIConstants() {
        // Throws even when reached through reflection, so the class never has instances.
        throw new AssertionError();
    }
}
