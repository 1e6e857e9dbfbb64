/*
 * Stand-in for the device sip-flow library (com.amazon.sipflow), which no registry serves: what a
 * sippable view calls back during a sip (see SipHelper).
 */
package com.amazon.sipflow;

import android.view.View;

public interface SipFlowHandler {
    /** A sip starts on the view at (x, y); answer with SipHelper.sendSipFlowResult. */
    void onSipFlow(View v, float x, float y, int sessionId);

    /** The sip ended without a successful result. */
    void cancelSipFlow(View v, int sessionId);

    /** A successful sip has finished. */
    void onAnimationComplete(View v, int sessionId);
}
