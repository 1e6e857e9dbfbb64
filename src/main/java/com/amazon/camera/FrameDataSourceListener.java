package com.amazon.camera;

/**
 * Callbacks arrive on a worker thread, so UI work has to be posted to the main thread. Each
 * received buffer must be returned to its source.
 */
public interface FrameDataSourceListener {
    /**
     * Will be called on a worker thread when the new frame is received.
     *
     * Make sure, either now or later, to call
     * FrameDataSource#notifyFinishedProcessingFrame(byte[]) to let the data source know that it's
     * no longer in use. Failing to do so will end in an out of memory error or lead to stalls and
     * leaked buffers.
     *
     * If you choose to call notifyFinishedProcessingFrame after this method has returned,
     * DO NOT USE 'data' after you call notifyFinishedProcessingFrame. The memory buffer may be
     * reused for other frame data as soon as you notify.
     *
     * @param data - byte[] containing YUV data for the new frame
     */
    void onFrameAvailable(byte[] data);
}
