package com.amazon.camera.freetime;

import android.content.Context;

/**
 * Interface defining an interface for any FreeTime logic that we may need.
 */
public interface FreeTimeUtilsProvider {
    /**
     * Determine if the current execution Context is for a child profile.
     *
     * @param context The application context.
     * @return True if the current profile's role is for a child.
     */
    boolean isForegroundProfileAChild(Context context);

    /**
     * Determine if FreeTime is currently active.
     *
     * @param context The application context.
     * @return True if FreeTime is currently active, false otherwise.
     */
    boolean isFreeTimeActive(Context context);

    /**
     * Get the FreeTime Experience of the current profile.
     *
     * @param context The application context.
     * @return The current FreeTime experience.
     * @throws FreeTimeNotActiveException If FreeTime isn't currently enabled.
     */
    FreeTimeExperience getFreeTimeExperience(Context context);
}
