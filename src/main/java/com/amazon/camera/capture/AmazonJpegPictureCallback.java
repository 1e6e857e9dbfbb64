package com.amazon.camera.capture;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import com.amazon.camera.FragmentBase;
import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.metrics.ITraceLogger;
import com.amazon.camera.utils.ExifProvider;

/**
 * Picture callback that handles the jpegs returned after takePicture() is called.
 * 
 * @param <T>
 *        The frame consumer for the JPEG frames received
 */
public class AmazonJpegPictureCallback<T extends AmazonJpegPictureCallback.FrameConsumer>
    implements Camera.PictureCallback {
  /**
   * Trace, handler cleanup and onPictureCallback run for every callback, including frames beyond
   * the expected count; only counting below is locked.
   */
  private static final String TAG = AmazonJpegPictureCallback.class.getSimpleName();

  private final Handler mListenerHandler;
  private final ImageCaptureListener<T> mCaptureCompleteListener;
  private final T mFrameConsumer;
  private final int mExpectedFrameCount;
  private final UtilitiesProvider mUtilitiesProvider;
  private final ExifProvider mExifProvider;
  private final ITraceLogger tlog;
  private int mFramesReceived;
  private int mFramesReported;

  /**
   * Constructs an instance with the parameters given.
   * 
   * @param captureCompleteListener
   *        The listener to notify of picture completion
   * @param listenerHandler
   *        The handler to post events to. Can be null to call listeners directly
   * @param frameConsumer
   *        The consumer to pass frames to. Not null.
   * @param maximumFrames
   *        The maximum number of frames to consume
   */
  public AmazonJpegPictureCallback(
      ImageCaptureListener<T> captureCompleteListener,
      Handler listenerHandler,
      T frameConsumer,
      int maximumFrames) {
    this(
        captureCompleteListener,
        listenerHandler,
        frameConsumer,
        maximumFrames,
        new UtilitiesProvider.DefaultUtilitiesProvider(),
        new ExifProvider.DefaultExifProvider());
  }

  /**
   * Constructs an instance with the parameters given. This also allows the caller to specify the exif and utilities
   * provider.
   * 
   * @param captureCompleteListener
   *        The listener to notify of picture completion
   * @param listenerHandler
   *        The handler to post events to. Can be null to call listeners directly
   * @param frameConsumer
   *        The consumer to pass frames to. Not null.
   * @param maximumFrames
   *        The maximum number of frames to consume
   * @param utilProvider
   *        The provider of Utilities functions to use
   * @param exifProvider
   *        The exif provider to use
   */
  AmazonJpegPictureCallback(
      ImageCaptureListener<T> captureCompleteListener, Handler listenerHandler, T frameConsumer, int maximumFrames,
      UtilitiesProvider utilProvider, ExifProvider exifProvider) {
    mCaptureCompleteListener = captureCompleteListener;
    mListenerHandler = listenerHandler;
    mFrameConsumer = frameConsumer;
    mExpectedFrameCount = maximumFrames;
    mFramesReceived = 0;
    mFramesReported = 0;
    mUtilitiesProvider = utilProvider;
    tlog = mUtilitiesProvider.getTraceLogger();
    mExifProvider = exifProvider;
  }

  @Override
  public void onPictureTaken(byte[] data, Camera camera) {
    tlog.l(tlog.getTraceId("PictureTakenCallbackJpeg"));
    if (mListenerHandler != null) {
      // Pending NO_CAMERA_CALLBACK messages are dropped as soon as any JPEG arrives, before the
      // frame is counted or checked.
      mListenerHandler.removeMessages(FragmentBase.NO_CAMERA_CALLBACK);
    }
    if (mCaptureCompleteListener != null) {
      // Fires for every returned frame, even one that is later dropped as surplus.
      mCaptureCompleteListener.onPictureCallback();
    }
    int frameNumber;
    boolean isCaptureComplete;
    // Counting and the completion test share one lock, so two overlapping callbacks never get the
    // same frame number and exactly one sees completion.
    synchronized (this) {
      // Frames are numbered from 1. With maximumFrames 3, the 4th callback makes mFramesReceived 4
      // > 3 and is dropped. With maximumFrames 0 or less, every frame is dropped and finish() is
      // never called.
      if (mExpectedFrameCount < ++mFramesReceived) {
        Log.e(
            TAG,
            String.format("Expected %s frames, received '%s'th frame", mExpectedFrameCount, mFramesReceived));
        // Received more frames then expected
        return;
      }
      frameNumber = mFramesReceived;
      // Only the callback whose number equals the expected count completes the capture.
      isCaptureComplete = mExpectedFrameCount == mFramesReceived;
    }

    // consume runs outside the lock, so overlapping callbacks reach the consumer concurrently.
    boolean alertCaptureListener = mFrameConsumer.consume(frameNumber, data);

    // A frame the consumer rejects gets no thumbnail and no onFrameCaptured call.
    if (alertCaptureListener && mCaptureCompleteListener != null) {
      final Bitmap thumbnail;
      // Either decode the full JPEG at the listener's size or use the thumbnail embedded in its
      // Exif data.
      if (mCaptureCompleteListener.requestsBitmapPreview(frameNumber)) {
        thumbnail = mUtilitiesProvider.makeBitmap(data, mCaptureCompleteListener.getFullResBitmapSize());
      } else {
        thumbnail = mExifProvider.getThumbnailBitmap(data);
      }
      notifyFrameCaptured(frameNumber, thumbnail);
      mFramesReported++;
    }

    // finish() and completion run whatever consume returned. On a shared handler,
    // onCaptureComplete is posted after the last onFrameCaptured, so it runs after it.
    if (isCaptureComplete) {
      mFrameConsumer.finish();
      if (mCaptureCompleteListener != null) {
        notifyCaptureComplete();
      }
    }
  }

  /**
   * With a handler, the listener runs on that handler's thread. Without one, it runs synchronously
   * on the camera callback thread.
   */
  private void notifyFrameCaptured(final int frameNumber, final Bitmap preview) {
    if (mListenerHandler != null) {
      mListenerHandler.post(new Runnable() {
        @Override
        public void run() {
          mCaptureCompleteListener.onFrameCaptured(frameNumber, preview, mFrameConsumer);
        }
      });
    } else {
      mCaptureCompleteListener.onFrameCaptured(frameNumber, preview, mFrameConsumer);
    }
  }

  /**
   * Same threading rule as notifyFrameCaptured.
   */
  private void notifyCaptureComplete() {
    if (mListenerHandler != null) {
      mListenerHandler.post(new Runnable() {
        @Override
        public void run() {
          mCaptureCompleteListener.onCaptureComplete(mFrameConsumer);
        }
      });
    } else {
      mCaptureCompleteListener.onCaptureComplete(mFrameConsumer);
    }
  }

  /**
   * Listener to receive picture picture completion and finalized frames.
   * 
   * @param <F>
   *        The type of frame consumed by the consumer for this callback.
   */
  public interface ImageCaptureListener<F extends FrameConsumer> {
    /**
     * Called when the capture of the final frame is complete.
     * 
     * @param frameConsumer
     *        The frame consumer that was utilized for this capture.
     */
    void onCaptureComplete(F frameConsumer);

    /**
     * Called when an individual frame of capture is complete
     * 
     * @param frameNumber
     *        Which frame number was completed
     * @param bitmap
     *        Thumbnail bitmap to use for preview
     * @param frameConsumer
     *        The frame consumer that was utilized for this capture.
     */
    void onFrameCaptured(int frameNumber, Bitmap bitmap, F frameConsumer);

    /**
     * Called as soon as any frame is returned.
     */
    void onPictureCallback();

    /**
     * Called to determine whether or not to re-render the Bitmap from the JPEG to use for Thumbnails and Previews.
     * 
     * @param frameNumber
     *        The number of the frame this is called for
     * @return true if the Bitmap should be rendered using the full resolution physical size, false to use the preview
     *         thumbnail in the Exif info.
     */
    boolean requestsBitmapPreview(int frameNumber);

    /**
     * The size to use for bitmap previews.
     * 
     * @return The size to use for the dimensions of a bitmap to use for previewing.
     */
    int getFullResBitmapSize();
  }

  /**
   * Interface for consuming frames from the AmazonJpegPictureCallback.
   */
  public interface FrameConsumer {
    /**
     * Called when a new frame is ready to be consumed.
     * 
     * @param frameNumber
     *        The frame number of the image
     * @param frameData
     *        The normal jpeg to consume.
     * @return true if the consumption was successful and completed, false otherwise
     */
    boolean consume(int frameNumber, byte[] frameData);

    /**
     * Called to complete all processing and cleanup of resources. This is called only when the expected
     * <code>maxFrameCount</code> of frames has been read, regardless of if any of those calls to
     * {@link FrameConsumer#consume(int, byte[])} returned <code>true</code>
     */
    void finish();
  }
}
