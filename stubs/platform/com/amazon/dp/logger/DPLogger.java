/*
 * Stand-in for the device logging library (com.amazon.dp.logger), which no registry serves: each
 * call writes its method, message and key/value pairs to the log (tag "DPLogger"); a Throwable
 * given as the last argument is logged with its stack trace.
 */
package com.amazon.dp.logger;

import android.util.Log;

public class DPLogger {
    private static final String TAG = "DPLogger";

    public void info(final String method, final String message, final Object... keyValues) {
        log(Log.INFO, method, message, keyValues);
    }

    public void error(final String method, final String message, final Object... keyValues) {
        log(Log.ERROR, method, message, keyValues);
    }

    private static void log(final int priority, final String method, final String message,
            final Object[] keyValues) {
        final StringBuilder text = new StringBuilder(method).append(": ").append(message);
        int count = keyValues.length;
        Throwable throwable = null;
        if (count > 0 && keyValues[count - 1] instanceof Throwable) {
            throwable = (Throwable) keyValues[--count];
        }
        for (int i = 0; i < count; i += 2) {
            text.append(i == 0 ? " [" : ", ").append(keyValues[i]);
            if (i + 1 < count) {
                text.append('=').append(keyValues[i + 1]);
            }
        }
        if (count > 0) {
            text.append(']');
        }
        if (throwable != null) {
            text.append('\n').append(Log.getStackTraceString(throwable));
        }
        Log.println(priority, TAG, text.toString());
    }
}
