package com.amazon.camera;

import com.amazon.camera.model.PanoramaModel;

/**
 * Source of camera frame data delivered to a {@link FrameDataSourceListener}.
 */
public interface FrameDataSource {
    /**
     * This listener receives the frames. See FrameDataSourceListener for the rule that every
     * delivered buffer has to be handed back.
     */
    void setListener(FrameDataSourceListener listener);

    /**
     * Start should be non-blocking.
     *
     * notifyFinishedProcessingFrame may be called before or after this method is called.
     *
     * Start must be called before the frame data source will generate frames.
     */
    public void start();

    public void stop();

    /**
     * Once you've processed the frame data, make sure you notify the frame data source that it's
     * safe to use the buffer to populate subsequent frames.
     *
     * You can either do this from the callback from FrameDataSourceListener#onFrameAvailable, or
     * (if appropriate) any time after.
     *
     * If you do not call this method after you're finished using received buffers, new frames may
     * either block or end up leaking out of your allocated buffers.
     */
    public void notifyFinishedProcessingFrame(byte[] buffer);

    public void notifyFrameNotNeeded(byte[] buffer);

    public android.hardware.Camera.Size getImageSize();

    public int getPictureFormat();

    /**
     * init receives the PanoramaModel, so any source that needs model state depends on this call.
     */
    public void init(PanoramaModel model);

    public void clear();

    public void shutdown();
}
