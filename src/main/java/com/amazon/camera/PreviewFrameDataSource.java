package com.amazon.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.amazon.camera.model.PanoramaModel;
import com.amazon.camera.panorama.PanoramaBCEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame data source fed by the camera's preview callbacks: while started, each preview frame is
 * handed to the listener in one of a few reused buffers of the preview's size and format.
 */
public class PreviewFrameDataSource implements FrameDataSource {
    /** One buffer filling in the camera while the listener still holds others. */
    private static final int BUFFER_COUNT = 3;

    private FrameDataSourceListener mListener;
    private PanoramaModel mCameraModel;
    private boolean mStarted;

    /** Every buffer of this source; buffers handed back that are not here are dropped. */
    private final List<byte[]> mBuffers = new ArrayList<byte[]>();
    /** Buffers given to the camera to fill. */
    private final List<byte[]> mQueued = new ArrayList<byte[]>();
    /** Buffers handed back while stopped. */
    private final List<byte[]> mFree = new ArrayList<byte[]>();

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            final FrameDataSourceListener listener;
            synchronized (PreviewFrameDataSource.this) {
                mQueued.remove(data);
                listener = mListener;
            }
            if (listener != null) {
                listener.onFrameAvailable(data);
            }
        }
    };

    @Override
    public synchronized void setListener(FrameDataSourceListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void init(PanoramaModel model) {
        mCameraModel = model;
    }

    @Override
    public synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        if (mBuffers.isEmpty()) {
            final int frameSize = getFrameSize(mCameraModel.getParameters());
            for (int i = 0; i < BUFFER_COUNT; i++) {
                final byte[] buffer = new byte[frameSize];
                mBuffers.add(buffer);
                mFree.add(buffer);
            }
        }
        for (byte[] buffer : mFree) {
            queue(buffer);
        }
        mFree.clear();
        mCameraModel.setPreviewCallbackWithBuffer(mPreviewCallback);
    }

    @Override
    public synchronized void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        // Clearing the callback also clears the camera's buffer queue.
        mCameraModel.setPreviewCallbackWithBuffer(null);
        mFree.addAll(mQueued);
        mQueued.clear();
    }

    @Override
    public void notifyFinishedProcessingFrame(byte[] buffer) {
        handBack(buffer);
    }

    @Override
    public void notifyFrameNotNeeded(byte[] buffer) {
        handBack(buffer);
    }

    private synchronized void handBack(byte[] buffer) {
        if (buffer == null || !mBuffers.contains(buffer)) {
            return;
        }
        if (mStarted) {
            queue(buffer);
        } else {
            mFree.add(buffer);
        }
    }

    private void queue(byte[] buffer) {
        mQueued.add(buffer);
        mCameraModel.addCallbackBuffer(buffer);
    }

    /**
     * @return null: frames have the preview's size
     */
    @Override
    public Camera.Size getImageSize() {
        return null;
    }

    /**
     * @return the stitching plugin's id of the preview's NV21 format
     */
    @Override
    public int getPictureFormat() {
        return PanoramaBCEngine.NV21_PIXEL_FORMAT;
    }

    /**
     * Stops the frames and drops the buffers; the next start makes new ones for the preview size
     * then in effect.
     */
    @Override
    public synchronized void clear() {
        stop();
        mBuffers.clear();
        mQueued.clear();
        mFree.clear();
    }

    @Override
    public synchronized void shutdown() {
        clear();
        mListener = null;
    }

    private static int getFrameSize(Camera.Parameters parameters) {
        final Camera.Size size = parameters.getPreviewSize();
        return size.width * size.height * ImageFormat.getBitsPerPixel(parameters.getPreviewFormat()) / 8;
    }
}
