package com.amazon.camera;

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
}
