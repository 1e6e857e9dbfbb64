package com.amazon.camera.ui;

import android.graphics.SurfaceTexture;
import android.os.Handler;

/**
 * The camera preview texture. Besides the listener that its view sets, it tells one extra
 * listener of each new frame, e.g. a fragment that waits for the first frame.
 */
public class CameraSurfaceTexture extends SurfaceTexture {
    private volatile OnFrameAvailableListener mListener;
    private volatile OnFrameAvailableListener mExtraListener;
    private Handler mHandler;

    /** Hands each frame to the view's listener, then to the extra one. */
    private final OnFrameAvailableListener mDispatcher = new OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            final OnFrameAvailableListener listener = mListener;
            final OnFrameAvailableListener extraListener = mExtraListener;
            if (listener != null) {
                listener.onFrameAvailable(surfaceTexture);
            }
            if (extraListener != null) {
                extraListener.onFrameAvailable(surfaceTexture);
            }
        }
    };

    public CameraSurfaceTexture(int texName) {
        super(texName);
    }

    @Override
    public void setOnFrameAvailableListener(OnFrameAvailableListener listener, Handler handler) {
        mListener = listener;
        mHandler = handler;
        updateDispatcher();
    }

    /**
     * Sets the listener that is told of each frame after the main one; {@code null} removes it.
     */
    public void setExtraListener(OnFrameAvailableListener listener) {
        mExtraListener = listener;
        updateDispatcher();
    }

    /**
     * Removes both the main and the extra listener.
     */
    public void clearOnFrameAvailableListeners() {
        mListener = null;
        mExtraListener = null;
        updateDispatcher();
    }

    private void updateDispatcher() {
        final boolean any = mListener != null || mExtraListener != null;
        super.setOnFrameAvailableListener(any ? mDispatcher : null, mHandler);
    }
}
