/*
 * Stand-in for the device sip-flow library (com.amazon.sipflow), which no registry serves: the
 * outcome of a sip and the region of the view that was sipped.
 */
package com.amazon.sipflow;

import android.graphics.Rect;

public class SipFlowResult {
    private final boolean mSuccess;
    private final Rect mRect;

    public SipFlowResult(final boolean success, final Rect rect) {
        mSuccess = success;
        mRect = rect;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public Rect getRect() {
        return mRect;
    }
}
