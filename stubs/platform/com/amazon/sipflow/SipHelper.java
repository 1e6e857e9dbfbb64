/*
 * Stand-in for the device sip-flow library (com.amazon.sipflow), which no registry serves.
 * A sip is a press on a sippable view inside the heat zone that its HeatZoneHandler gives for the
 * pressed point. A press made with the stylus button held is a sip; a plain finger press is one
 * only if the view was made sippable with fingerSip. Other presses go on to the view as usual.
 * On a sip the SipFlowHandler's onSipFlow is called with a new session id; the handler answers with
 * sendSipFlowResult: success finishes the sip (onAnimationComplete, posted to the main thread),
 * failure cancels it (cancelSipFlow). A sip still waiting for its result when the press ends is
 * cancelled. Hovering over the view asks the HeatZoneHandler for its zone as well.
 */
package com.amazon.sipflow;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class SipHelper {
    private static final Map<View, Sippable> sSippables = new WeakHashMap<View, Sippable>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static int sLastSessionId;

    private SipHelper() {
    }

    public static void setSippable(final View view, final SipFlowHandler sipFlowHandler,
            final HeatZoneHandler heatZoneHandler, final boolean fingerSip) {
        final Sippable sippable = new Sippable(sipFlowHandler, heatZoneHandler, fingerSip);
        synchronized (sSippables) {
            sSippables.put(view, sippable);
        }
        view.setOnTouchListener(sippable);
        view.setOnHoverListener(sippable);
    }

    public static void sendSipFlowResult(final View view, final SipFlowResult result,
            final int sessionId) {
        final Sippable sippable;
        synchronized (sSippables) {
            sippable = sSippables.get(view);
        }
        if (sippable != null) {
            sippable.onResult(view, result, sessionId);
        }
    }

    private static synchronized int nextSessionId() {
        return ++sLastSessionId;
    }

    private static class Sippable implements View.OnTouchListener, View.OnHoverListener {
        private final SipFlowHandler mSipFlowHandler;
        private final HeatZoneHandler mHeatZoneHandler;
        private final boolean mFingerSip;
        /** True from the press that started a sip until the press ends. */
        private boolean mInSip;
        /** The session waiting for its result, or 0. */
        private int mPendingSessionId;

        Sippable(final SipFlowHandler sipFlowHandler, final HeatZoneHandler heatZoneHandler,
                final boolean fingerSip) {
            mSipFlowHandler = sipFlowHandler;
            mHeatZoneHandler = heatZoneHandler;
            mFingerSip = fingerSip;
        }

        @Override
        public boolean onHover(final View v, final MotionEvent event) {
            mHeatZoneHandler.onHover(v, event.getX(), event.getY());
            return false;
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (!mFingerSip && !event.isButtonPressed(MotionEvent.BUTTON_STYLUS_PRIMARY)) {
                        return false;
                    }
                    final HeatZoneHandler.HeatZoneData zone =
                            mHeatZoneHandler.onHover(v, event.getX(), event.getY());
                    if (zone == null || zone.getRect() == null
                            || !zone.getRect().contains((int) event.getX(), (int) event.getY())) {
                        return false;
                    }
                    final int sessionId = nextSessionId();
                    mInSip = true;
                    mPendingSessionId = sessionId;
                    mSipFlowHandler.onSipFlow(v, event.getX(), event.getY(), sessionId);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!mInSip) {
                        return false;
                    }
                    mInSip = false;
                    if (mPendingSessionId != 0) {
                        final int pending = mPendingSessionId;
                        mPendingSessionId = 0;
                        mSipFlowHandler.cancelSipFlow(v, pending);
                    }
                    return true;
                default:
                    return mInSip;
            }
        }

        void onResult(final View v, final SipFlowResult result, final int sessionId) {
            if (sessionId != mPendingSessionId) {
                return;
            }
            mPendingSessionId = 0;
            if (result != null && result.isSuccess()) {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSipFlowHandler.onAnimationComplete(v, sessionId);
                    }
                });
            } else {
                mSipFlowHandler.cancelSipFlow(v, sessionId);
            }
        }
    }
}
