/*
 * Adapts the ITraceLogger calls onto a wrapped TLogger, passing every argument through unchanged;
 * trace ids come straight from it, and no state beyond the wrapped logger is kept.
 */
package com.amazon.camera.metrics;

import com.amazon.android.trapz.TLogger;

public class TrapzLogger implements ITraceLogger {
    private final TLogger tlog;

    public TrapzLogger(final TLogger tlogger) {
        tlog = tlogger;
    }

    public int getTraceId(final String eventName) {
        return tlog.getTraceId(eventName);
    }

    /**
     * These two overloads forward to h, while the six-argument one forwards to l.
     */
    public void l(final int eventId) {
        tlog.h(eventId);
    }

    public void l(final int eventId, final int reserved, final int reserved2, final int reserved3, final int value) {
        tlog.h(eventId, reserved, reserved2, reserved3, value);
    }

    public void l(final int eventId, final int reserved, final int reserved2, final int reserved3, final int value,
                  final String customParam) {
        tlog.l(eventId, reserved, reserved2, reserved3, value, customParam);
    }
}
