package com.amazon.camera;

import com.amazon.camera.utils.Clock;

public class SystemClock implements Clock {

    @Override
    public long getTime() {
        // Wall-clock time; it can jump when the system clock is changed.
        return System.currentTimeMillis();
    }

    @Override
    public long uptimeMillis() {
        // Time since boot excluding deep sleep; it never goes backwards.
        return android.os.SystemClock.uptimeMillis();
    }

    @Override
    public long elapsedRealtime() {
        // Time since boot including deep sleep.
        return android.os.SystemClock.elapsedRealtime();
    }

    @Override
    public long getElapsedTimeFromTargetTimeToCurrent(final long targetTime) {
        // Callers take the target time from uptimeMillis().
        return uptimeMillis() - targetTime;
    }
}
