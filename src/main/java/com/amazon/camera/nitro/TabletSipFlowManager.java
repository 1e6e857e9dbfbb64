/*
 * Declares the tablet sip-flow contract, joining the sip flow and heat zone handler interfaces
 * with attachSipView, and nests an implementation whose every method does nothing, for callers
 * that need an instance but no handling.
 */
package com.amazon.camera.nitro;

import android.view.View;

import com.amazon.sipflow.HeatZoneHandler;
import com.amazon.sipflow.SipFlowHandler;

/**
 * Manages sipflow for tablet
 */
public interface TabletSipFlowManager extends SipFlowHandler, HeatZoneHandler {
    /**
     * No-op implementation of TabletSipFlowManager, for when a TabletSipFlowManager is
     * required but no sipflow handling is needed.
     */
    public static class NoOpTabletSipFlowManager implements TabletSipFlowManager {
        @Override
        public void attachSipView(View page) {
        }

        @Override
        public HeatZoneHandler.HeatZoneData onHover(final View v, final float x, final float y) {
            // Always returns null, so no heat zone data is reported for any hover position.
            return null;
        }

        @Override
        public void onSipFlow(final View v, final float x, final float y, final int sessionId) {
        }

        @Override
        public void cancelSipFlow(final View v, final int sessionId) {
        }

        @Override
        public void onAnimationComplete(final View v, final int sessionId) {
        }
    }

    public void attachSipView(View view);
}
