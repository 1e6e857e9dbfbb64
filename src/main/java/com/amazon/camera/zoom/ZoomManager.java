/*
 * Zoom controller contract: a scale-gesture listener configured with bounds, index range, current
 * index and enable flag, reporting index changes and zoom start/end.
 */
package com.amazon.camera.zoom;

import android.view.ScaleGestureDetector;

public interface ZoomManager extends ScaleGestureDetector.OnScaleGestureListener {
    public void setZoomAreaBounds(int width, int height);

    public void setOnZoomChangeListener(OnZoomChangedListener listener);

    public void setZoomIndexRange(int zoomMinIndex, int zoomMaxIndex);

    public void setZoom(int index);

    public void toggleZoom(boolean shouldZoom);

    public interface OnZoomChangedListener {
        public void onZoomValueChanged(int newZoom);

        /**
         * Shown implementations pass true for pinch and false for volume keys.
         */
        public void onZoomStart(boolean starting);

        public void onZoomEnd();
    }
}
