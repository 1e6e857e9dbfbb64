/*
 * Maps volume key presses onto the zoom index kept by PinchZoomManager, so keys and pinch share
 * mCurrentZoom and mLastReportedZoom. Each key-down moves the index by a step that grows with the
 * repeat count, clamps it to the range and reports it, and key-up sends onZoomEnd. A listener must
 * be set before any volume key arrives, since these paths call it directly.
 */
package com.amazon.camera.zoom;

import android.view.KeyEvent;

import com.amazon.camera.FragmentBase;

public class VolumeKeyZoomManager extends PinchZoomManager implements FragmentBase.HardwareKeyHandler {

    static final int MINSTEP = 1;
    static final int MAXSTEP = 10;
    /**
     * Set on the first step of a press and cleared on key-up, so a held key sends onZoomStart only
     * once.
     */
    private boolean mZoomHasStarted = false;

    public VolumeKeyZoomManager(float min_zoom) {
        super(min_zoom);
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent e) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN: // fall through
            case KeyEvent.KEYCODE_VOLUME_UP:
                mZoomHasStarted = false;
                mListener.onZoomEnd();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent e) {
        // Volume keys are reported handled even when supportsUserZoom is false.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (this.supportsUserZoom()) {
                    int repeatCount = e.getRepeatCount();
                    this.zoomIn(repeatCount);
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (this.supportsUserZoom()) {
                    int repeatCount = e.getRepeatCount();
                    this.zoomOut(repeatCount);
                }
                break;
            }
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void zoomIn(int repeatCount) {
        if ((repeatCount == 0) || (!mZoomHasStarted)) {
            mZoomHasStarted = true;
            mListener.onZoomStart(false);
        }
        mCurrentZoom += calculateStep(repeatCount);
        mCurrentZoom = Math.min(mCurrentZoom, mZoomMax);
        mListener.onZoomValueChanged((int) mCurrentZoom);
        // Keeping this in sync stops a following pinch from re-reporting the same index.
        mLastReportedZoom = (int) mCurrentZoom;
    }

    private void zoomOut(int repeatCount) {
        if ((repeatCount == 0) || (!mZoomHasStarted)) {
            mZoomHasStarted = true;
            mListener.onZoomStart(false);
        }
        mCurrentZoom -= calculateStep(repeatCount);
        mCurrentZoom = Math.max(mCurrentZoom, mZoomMin);
        mListener.onZoomValueChanged((int) mCurrentZoom);
        mLastReportedZoom = (int) mCurrentZoom;
    }

    int calculateStep(int num) {
        // The divisor is nonzero here because key-down only zooms when min and max differ; with
        // range 30, repeats 0, 10 and 20 give 0, 3 and 13, clamped to steps 1, 3 and 10.
        int step = num * num / (mZoomMax - mZoomMin);
        return Math.min(Math.max(MINSTEP, step), MAXSTEP);
    }
}
