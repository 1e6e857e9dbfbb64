/*
 * Maps the volume keys to zoom, using PinchZoomManager's zoom state and listener. Key-down on
 * volume up or down moves mCurrentZoom by a step that grows with the key's repeat count, clamps it
 * to mZoomMin..mZoomMax and reports each value. The first press (repeat count 0) signals zoom
 * start, and releasing either volume key signals zoom end.
 */
package com.amazon.camera;

import android.view.KeyEvent;

public class TabletZoomManager extends PinchZoomManager implements FragmentBase.HardwareKeyHandler {

    final int MINSTEP = 1;
    final int MAXSTEP = 10;

    public TabletZoomManager(float minZoom, int height, int width) {
        super(minZoom, height, width);
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {

            // Volume keys
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                mListener.onZoomEnd();
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Starts true and is cleared only in the default branch, so both volume keys count as
        // handled.
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                zoomIn(event.getRepeatCount());
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                zoomOut(event.getRepeatCount());
                break;

            default:
                handled = false;
        }

        return handled;
    }

    private void zoomIn(int repeatCount) {
        if (repeatCount == 0) {
            mListener.onZoomStart();
        }
        mCurrentZoom = mCurrentZoom + calculateStep(repeatCount);
        mCurrentZoom = (mCurrentZoom > mZoomMax) ? mZoomMax : mCurrentZoom;
        mListener.onZoomValueChanged(mCurrentZoom);
    }

    private void zoomOut(int repeatCount) {
        if (repeatCount == 0) {
            mListener.onZoomStart();
        }
        mCurrentZoom = mCurrentZoom - calculateStep(repeatCount);
        mCurrentZoom = (mCurrentZoom < mZoomMin) ? mZoomMin : mCurrentZoom;
        mListener.onZoomValueChanged(mCurrentZoom);
    }

    int calculateStep(int num) {
        // The step grows with the square of the repeat count, divided by the zoom range using
        // integer division. With a range of 50: repeat 3 gives 9/50=0, raised to 1; repeat 10
        // gives 100/50=2; repeat 30 gives 900/50=18, capped to 10.
        int step = Math.max(MINSTEP, (num * num) / (mZoomMax - mZoomMin));

        if (step > MAXSTEP) {
            step = MAXSTEP;
        }

        return step;
    }
}
