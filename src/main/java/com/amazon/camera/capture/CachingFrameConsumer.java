/*
 * Marks a frame consumer that keeps a deque of image descriptors and can remove one chosen frame
 * from it.
 */
package com.amazon.camera.capture;

import java.util.Deque;

public interface CachingFrameConsumer<T extends ImageDescriptor> extends AmazonJpegPictureCallback.FrameConsumer {

  Deque<T> getImageCache();

  T removeIntendedFrameFromCache();
}
