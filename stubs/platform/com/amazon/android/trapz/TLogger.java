/*
 * Stand-in for the device trace library (com.amazon.android.trapz), which no registry serves. The
 * device library writes trace points to the kernel trace buffer; this one gives each trace name a
 * stable id and writes each trace point to the log (tag "Trapz-<component>") while logging or
 * trace events are enabled.
 */
package com.amazon.android.trapz;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TLogger {
    /** Trace ids are shared by all loggers: the id is the index of the name here. */
    private static final List<String> sTraceNames = new ArrayList<String>();
    private static final Map<String, Integer> sTraceIds = new HashMap<String, Integer>();

    private final String mTag;
    private volatile boolean mLogEnabled;
    private volatile boolean mTrapzEnabled;

    TLogger(final String component) {
        mTag = "Trapz-" + component;
    }

    public TLogger enableLog(final boolean enabled) {
        mLogEnabled = enabled;
        return this;
    }

    public TLogger enableTrapz(final boolean enabled) {
        mTrapzEnabled = enabled;
        return this;
    }

    /** The id of the named trace point; the same name always gives the same id. */
    public int getTraceId(final String traceName) {
        synchronized (sTraceNames) {
            Integer id = sTraceIds.get(traceName);
            if (id == null) {
                id = sTraceNames.size();
                sTraceNames.add(traceName);
                sTraceIds.put(traceName, id);
            }
            return id;
        }
    }

    /** A trace point. */
    public void h(final int traceId) {
        trace(traceId, "");
    }

    /** A trace point with its reserved words and value (1 marks a start, 0 an end). */
    public void h(final int traceId, final int reserved, final int reserved2, final int reserved3,
            final int value) {
        trace(traceId, " " + reserved + " " + reserved2 + " " + reserved3 + " value=" + value);
    }

    /** As h, with a custom parameter. */
    public void l(final int traceId, final int reserved, final int reserved2, final int reserved3,
            final int value, final String customParam) {
        trace(traceId, " " + reserved + " " + reserved2 + " " + reserved3 + " value=" + value
                + " " + customParam);
    }

    private void trace(final int traceId, final String args) {
        if (!mLogEnabled && !mTrapzEnabled) {
            return;
        }
        final String name;
        synchronized (sTraceNames) {
            name = traceId >= 0 && traceId < sTraceNames.size()
                    ? sTraceNames.get(traceId) : "#" + traceId;
        }
        Log.d(mTag, SystemClock.uptimeMillis() + " " + name + args);
    }
}
