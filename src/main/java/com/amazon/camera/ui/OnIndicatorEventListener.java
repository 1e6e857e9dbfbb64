package com.amazon.camera.ui;

/**
 * This interface defines the event listener to listen events from zoom indicator.
 */
public interface OnIndicatorEventListener {
    /**
     * These are plain int codes passed to onIndicatorEvent, so each value must stay distinct.
     */
    public static final int EVENT_ENTER_SECOND_LEVEL_INDICATOR_BAR = 0;
    public static final int EVENT_LEAVE_SECOND_LEVEL_INDICATOR_BAR = 1;
    public static final int EVENT_ENTER_ZOOM_CONTROL = 2;
    public static final int EVENT_LEAVE_ZOOM_CONTROL = 3;

    /**
     * Callback when events from zoom indicator are trigger.
     * 
     * @param eventCode one of the EVENT_* codes.
     */
    public void onIndicatorEvent(int eventCode);
}
