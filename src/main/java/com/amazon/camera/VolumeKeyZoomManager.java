/*
 * Turns volume-key presses into stepwise zoom changes on top of the pinch-zoom base class,
 * reporting each new value to the shared listener. The first key-down (repeat count zero) starts a
 * zoom session, each repeat moves the zoom by a step that grows as the key is held, and releasing
 * either volume key ends the session.
 */
package com.amazon.camera;

import android.view.KeyEvent;

public class VolumeKeyZoomManager extends PinchZoomManager implements FragmentBase.HardwareKeyHandler {

    final int MINSTEP = 1;
    final int MAXSTEP = 10;

    public VolumeKeyZoomManager(float minZoom) {
        super(minZoom);
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
            mListener.onZoomEnd();
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean handleKeyDown(int keycode, KeyEvent event) {
        // Both volume keys are reported as handled even when user zoom is unsupported, so they
        // never fall through to other key handling.
        boolean handled = true;

        switch (keycode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (supportsUserZoom()) {
                zoomIn(event.getRepeatCount());
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (supportsUserZoom()) {
                zoomOut(event.getRepeatCount());
            }
            break;
        default:
            handled = false;
            break;
        }

        return handled;
    }

    private void zoomIn(int repeatCnt) {
        if (repeatCnt == 0) {
            mListener.onZoomStart(false);
        }
        // The step accumulates in mCurrentZoom and is then clamped, so holding the key parks the
        // zoom at mZoomMax; the listener gets the value truncated to int.
        mCurrentZoom += calculateStep(repeatCnt);
        mCurrentZoom = Math.min(mCurrentZoom, mZoomMax);
        mListener.onZoomValueChanged((int)mCurrentZoom);
    }

    private void zoomOut(int repeatCnt) {
        if (repeatCnt == 0) {
            mListener.onZoomStart(false);
        }
        mCurrentZoom -= calculateStep(repeatCnt);
        mCurrentZoom = Math.max(mCurrentZoom, mZoomMin);
        mListener.onZoomValueChanged((int)mCurrentZoom);
    }

    /**
     * The step grows with the square of the key repeat count, scaled down by the
     * zoom range and clamped to [MINSTEP, MAXSTEP].
     */
    int calculateStep(int repeatCnt) {
        // Integer division: with a zoom range of 60, repeat counts 0 to 10 give step 1, 20 gives
        // 400/60 = 6, and 25 or more give the cap of 10.
        return Math.min(Math.max(MINSTEP, repeatCnt*repeatCnt / (mZoomMax-mZoomMin)), MAXSTEP);
    }

}
