package com.amazon.camera.utils;

/**
 * Allows getting systems clock related information
 */
public interface Clock {
    /**
     * Get the system's elapsed time from the start of the system, including sleep time
     */
    public long elapsedRealtime();

    /**
     * Gets the system's uptime in milliseconds, not counting deep sleep time.
     */
    public long uptimeMillis();

    /**
     * Gets the current system time in milliseconds
     */
    public long getTime();

    /**
     * Get the elapsed time from a target time, taken from uptimeMillis(), to the current time.
     * @param targetTime - target time
     * @return - elapsed time as long from target time to now.
     */
    public long getElapsedTimeFromTargetTimeToCurrent(final long targetTime);

}
