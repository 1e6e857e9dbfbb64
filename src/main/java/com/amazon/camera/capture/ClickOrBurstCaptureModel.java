/*
 * Collects the JPEG frames of one capture and saves them either as a single click photo or as a
 * burst. Two inputs arrive in either order: the images cached before the shutter
 * (setPreBurstCache) and the capture type (handleClickCapture or handleBurstCapture), and
 * whichever comes second starts saving. Live frames passed to consume are queued until the burst
 * thread has drained the cache, then saved directly. A read-write lock guards the finished flag,
 * so finish cannot complete while the burst thread is still handing frames to the saver, and
 * waitUntilFinished blocks on a condition opened at completion.
 */
package com.amazon.camera.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ConditionVariable;

import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.callback.OnImageSavedListener;
import com.amazon.camera.callback.SnapshotMetadataInfo;
import com.amazon.camera.metrics.ImageCaptureMetricRecorder;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.storage.PhotoSaver;
import com.amazon.camera.utils.Exif;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;
import com.amazon.image.metadata.AmazonJPEGMetadataSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ClickOrBurstCaptureModel implements AmazonJpegPictureCallback.FrameConsumer {
  /**
   * Upper bound in milliseconds for waitUntilFinished.
   */
  private static final long MAX_COMPLETION_WAIT_TIME = 2000;
  private static final String TAG = ClickOrBurstCaptureModel.class.getSimpleName();

  /**
   * Set once by setPreBurstCache and drained by polling, so each cached image is persisted at most
   * once.
   */
  private Queue<Image> mImageCache;
  /**
   * Live frames that arrived before the burst thread finished draining the cache; consume fills it
   * under this object's monitor.
   */
  private final Queue<byte[]> mBurstImageQueue;
  /**
   * The burst thread holds the read lock for its whole run, so setStateToFinished, which needs the
   * write lock, waits until every cached and queued frame has been handed to the saver.
   */
  private ReadWriteLock mCompletionLock = new ReentrantReadWriteLock();
  private volatile boolean mIsComplete = false;
  private ConditionVariable mCompleteCondition = new ConditionVariable();
  protected final AmazonImageCaptureData.Photo.Builder mMetadataBuilder;
  protected final Context mContext;
  protected final UtilitiesProvider mUtilitiesProvider;
  protected final SecureSession mSecureSession;
  protected final ImageCaptureMetricRecorder mMetricRecorder;
  protected final PhotoSaver mPhotoSaver;
  protected ImageSavedListener mImageSavedListener;

  protected List<FutureUri> mPreBurstUris = Collections.emptyList();
  private CaptureType mCaptureType;
  private ImageSavedListener mIntermediateImageSavedListener;
  private volatile boolean mIsCollectingBurstFrames;
  /**
   * Once true, consume saves frames directly instead of queuing them.
   */
  private volatile boolean mBurstSavingStarted;
  private boolean mShutterCallbackWasBeforeCaptureType = false;
  private boolean mIfPlayedFirstCaputureAnimationInBurstMode = false;

  private byte[] mLatestFrameData;
  private final SnapshotMetadataInfo mSnapshotInfo;
  private Bitmap mClickCaptureAnimationFrame;

  public ClickOrBurstCaptureModel(Context context, UtilitiesProvider utilitiesProvider, SecureSession secureSession,
      ImageCaptureMetricRecorder metricRecorder, PhotoSaver photoSaver, ImageSavedListener originalImageSavedListener,
      AmazonImageCaptureData.Photo.Builder metadataBuilder, SnapshotMetadataInfo snapshotInfo) {
    mContext = context;
    mUtilitiesProvider = utilitiesProvider;
    mSecureSession = secureSession;
    mMetricRecorder = metricRecorder;
    mPhotoSaver = photoSaver;
    mBurstImageQueue = new LinkedList<>();
    // A null listener becomes a default OnImageSavedListener, so the intermediate listeners always
    // have a target to forward to.
    mImageSavedListener =
        (originalImageSavedListener == null) ? new OnImageSavedListener() : originalImageSavedListener;
    mMetadataBuilder = metadataBuilder;
    mSnapshotInfo = snapshotInfo;
  }

  public synchronized void setImageSavedListener(ImageSavedListener imageSavedListener) {
    mImageSavedListener = (imageSavedListener == null) ? new OnImageSavedListener() : imageSavedListener;
  }

  public synchronized void setClickCaptureAnimationFrame(Bitmap clickCaptureAnimationFrame) {
    mClickCaptureAnimationFrame = clickCaptureAnimationFrame;
  }

  public synchronized Bitmap getClickCaptureAnimationFrame() {
    return mClickCaptureAnimationFrame;
  }

  /**
   * Sets the type to click; throws if a type is already set, so only one of this and
   * handleBurstCapture may be called. If the cache is already present, queued live frames are
   * dropped and one cached image is saved now; otherwise setPreBurstCache does this later.
   */
  public void handleClickCapture() {
    final boolean isCachePopulated;
    synchronized (this) {
      if (mCaptureType != null) {
        throw new IllegalStateException("Attempted to change state to simple when state is already defined");
      }
      mCaptureType = CaptureType.CLICK;
      isCachePopulated = mImageCache != null;
    }
    if (isCachePopulated) {
      // Cache is already populated, we can safely immediately call persist
      mBurstImageQueue.clear();
      persistImagesForClick();
    }
  }

  public synchronized boolean isCapturingClick() {
    return CaptureType.CLICK.equals(mCaptureType);
  }

  /**
   * Burst counterpart of handleClickCapture: queued live frames are kept, and saving starts now if
   * the cache is present, else when setPreBurstCache is called.
   */
  public void handleBurstCapture() {
    final boolean isCachePopulated;
    synchronized (this) {
      if (mCaptureType != null) {
        throw new IllegalStateException("Attempted to change state to burst when state is already defined");
      }
      mCaptureType = CaptureType.BURST;
      isCachePopulated = mImageCache != null;
    }
    if (isCachePopulated) {
      // Cache is already populated, we can safely immediately call persist
      persistImagesForBurst();
    }
  }

  public synchronized boolean isCapturingBurst() {
    return CaptureType.BURST.equals(mCaptureType);
  }

  public synchronized boolean isCaptureTypeDefined() {
    return mCaptureType != null;
  }

  public synchronized void setIsCollectingBurstFrames(boolean state) {
    // The OR makes the flag sticky: once true, passing false leaves it true.
    mIsCollectingBurstFrames |= state;
  }

  public synchronized boolean isCollectingBurstFrames() {
    return mIsCollectingBurstFrames;
  }

  public synchronized void setIfPlayedFirstCaputureAnimationInBurstMode() {
    mIfPlayedFirstCaputureAnimationInBurstMode = true;
  }

  public synchronized boolean isIfPlayedFirstCaputureAnimationInBurstMode() {
    return mIfPlayedFirstCaputureAnimationInBurstMode;
  }

  public void setShutterOccurredBeforeTypeDetermined() {
    mShutterCallbackWasBeforeCaptureType = true;
  }

  public boolean getShutterOccurredBeforeTypeDetermined() {
    return mShutterCallbackWasBeforeCaptureType;
  }

  /**
   * May be called only once. Both this method and the handle methods set their own input and read
   * the other under the same monitor, so when both have been called exactly one of them starts
   * persistence; if no type is set yet, nothing is saved here.
   */
  public void setPreBurstCache(final Queue<Image> imageCache) {
    final boolean shouldClick;
    final boolean shouldBurst;
    synchronized (this) {
      if (mImageCache != null) {
        throw new IllegalStateException("Attempted to set Pre-Burst Cache when it already exists");
      }
      mImageCache = imageCache;
      shouldClick = isCapturingClick();
      shouldBurst = isCapturingBurst();
    }
    if (shouldClick) {
      mBurstImageQueue.clear();
      persistImagesForClick();
    } else if (shouldBurst) {
      persistImagesForBurst();
    }
  }

  /**
   * Saves only the first image polled from the cache and creates one pending FutureUri for it. The
   * model is marked finished even when the cache is empty, so consume refuses any later frame.
   */
  protected void persistImagesForClick() {
    final Image nextImage = getNextImageFromCache();
    if (nextImage != null) {
      mPreBurstUris = new ArrayList<>(1);
      mPreBurstUris.add(new FutureUri());
      persistCachedImage(nextImage);
    }
    setStateToFinished();
  }

  /**
   * Tags the shared metadata builder as burst, then saves on a new thread: every cached image
   * first, then the queued live frames. If the model finished before the thread ran, nothing is
   * saved.
   */
  private void persistImagesForBurst() {
    mMetadataBuilder.setMode(AmazonImageCaptureData.Photo.CaptureMode.BURST);
    final Thread burstSaveThread = new Thread() {
      @Override
      public void run() {
        mCompletionLock.readLock().lock();
        if (isFinished()) {
          mCompletionLock.readLock().unlock();
        } else {
          mPhotoSaver.startSavingBurst(getIntermediateImageSavedListener());

          for (Image nextImage = getNextImageFromCache(); nextImage != null; nextImage = getNextImageFromCache()) {
            final AmazonJPEG amznJpeg = AmazonJPEG.build(nextImage.getImageData());
            amznJpeg.addAppSegment(new AmazonJPEGMetadataSegment(mMetadataBuilder));

            // Size and orientation come from the cached Image; location and timestamp come from
            // the shared snapshot info, so every burst image gets the same ones.
            final ImageDescriptor descriptor =
                new ImageDescriptor(mSnapshotInfo.getLocation(), nextImage.getWidth(), nextImage
                    .getHeight(), nextImage.getOrientation(), mSnapshotInfo.getTimestamp());
            descriptor.setImageType(ImageType.BURST);
            mPhotoSaver.save(amznJpeg, descriptor, getIntermediateImageSavedListener());
          }

          // The queue is saved under the lock that consume takes, so no later frame is saved
          // before the queued ones.
          synchronized (ClickOrBurstCaptureModel.this) {
            for (byte[] imageData = mBurstImageQueue.poll(); imageData != null; imageData = mBurstImageQueue.poll()) {
              persistBurstImage(imageData, mSnapshotInfo);
            }
            // Set in the same block as the drain, so a frame reaching consume afterwards goes
            // straight to the saver.
            mBurstSavingStarted = true;
          }
          mCompletionLock.readLock().unlock();
        }
      }
    };
    burstSaveThread.start();
  }

  /**
   * Unlike cached images, a live frame's orientation is read from its EXIF and its size from the
   * parsed JPEG, and each one records a burst metric.
   */
  private void persistBurstImage(byte[] jpegData, SnapshotMetadataInfo snapshotInfo) {
    final int orientation = Exif.getOrientation(jpegData);
    final AmazonJPEG amznJpeg = AmazonJPEG.build(jpegData);
    amznJpeg.addAppSegment(new AmazonJPEGMetadataSegment(mMetadataBuilder));

    final ImageDescriptor descriptor =
        new ImageDescriptor(
            snapshotInfo.getLocation(), amznJpeg.getWidth(), amznJpeg.getHeight(), orientation, snapshotInfo
                .getTimestamp());
    descriptor.setImageType(ImageType.BURST);
    mPhotoSaver.save(amznJpeg, descriptor, getIntermediateImageSavedListener());

    mMetricRecorder.onBurstPictureTaken(false);
  }

  /**
   * Null when no cache is set or it is empty, which ends the draining loops.
   */
  protected Image getNextImageFromCache() {
    return (mImageCache != null) && !mImageCache.isEmpty() ? mImageCache.poll() : null;
  }

  /**
   * Empty until a click capture saves a cached image; then holds one future that the click
   * listener completes.
   */
  public List<? extends Future<Uri>> getAllPreBurstImageUris() {
    return Collections.unmodifiableList(mPreBurstUris);
  }

  public void setRewindTargetFrame(Image intendedRewindFrame) {
    throw new UnsupportedOperationException("Called setRewindTargetFrame on base type");
  }

  /**
   * Uses the descriptor stored in the Image, so the saved image type is whatever the cache gave
   * it.
   */
  protected void persistCachedImage(Image nextImage) {
    final AmazonJPEG amznJpeg = AmazonJPEG.build(nextImage.getImageData());
    amznJpeg.addAppSegment(new AmazonJPEGMetadataSegment(mMetadataBuilder));
    mPhotoSaver.save(amznJpeg, nextImage.getDescriptor(), getIntermediateImageSavedListener());
  }

  /**
   * Built on first use and reused; the type at that first call fixes which listener is built, and
   * an undefined type yields the burst one.
   */
  protected synchronized ImageSavedListener getIntermediateImageSavedListener() {
    if (mIntermediateImageSavedListener == null) {
      if (isCapturingClick()) {
        mIntermediateImageSavedListener = buildIntermediateClickImageSavedListener();
      } else {
        mIntermediateImageSavedListener = buildIntermediateBurstImageSavedListener();
      }
    }
    return mIntermediateImageSavedListener;
  }

  protected ImageSavedListener buildIntermediateClickImageSavedListener() {
    return new OnImageSavedListener() {
      @Override
      public void onImageSaved(final ImageDescriptor descriptor, Uri uri, String title) {
        mMetricRecorder.onImageSaved();
        mSecureSession.onNewContent(descriptor.getUri());
        // Broadcast new picture & complete the requests future iff it's a new image. It will not
        // be if it's an image rewound to.
        if (descriptor.getImageType() == ImageType.SIMPLE) {
          mUtilitiesProvider.broadcastNewPicture(mContext, descriptor.getUri());
          // Completes the single FutureUri made by persistImagesForClick; setUri throws if a
          // second SIMPLE image is reported.
          mPreBurstUris.get(0).setUri(descriptor.getUri());
        }
        mImageSavedListener.onImageSaved(descriptor, descriptor.getUri(), descriptor.getTitle());
      }
    };
  }

  private ImageSavedListener buildIntermediateBurstImageSavedListener() {
    return new OnImageSavedListener() {
      // Uri of the latest saved burst image, broadcast once when the saver reports the burst
      // complete.
      private Uri mLastBurstUri;

      @Override
      public void onBurstSaveStart() {
        mImageSavedListener.onBurstSaveStart();
      }

      @Override
      public void onImageSaved(final ImageDescriptor descriptor, Uri uri, String title) {
        mLastBurstUri = descriptor.getUri();
        mImageSavedListener.onImageSaved(descriptor, descriptor.getUri(), descriptor.getTitle());
      }

      @Override
      public void onBurstSaveComplete() {
        mUtilitiesProvider.broadcastNewPicture(mContext, mLastBurstUri);
        mImageSavedListener.onBurstSaveComplete();
      }
    };
  }

  /**
   * Accepts a frame only while unfinished, non-null and not in click mode, returning true so
   * AmazonJpegPictureCallback reports it; frames arriving while the type is still undefined are
   * queued too. Click captures get false and save nothing here.
   */
  @Override
  public synchronized boolean consume(int frameNumber, byte[] frameData) {
    if (!isFinished() && (frameData != null) && !isCapturingClick()) {
      if (mBurstSavingStarted) {
        persistBurstImage(frameData, mSnapshotInfo);
      } else {
        mBurstImageQueue.add(frameData);
      }

      mLatestFrameData = frameData;
      return true;
    }
    return false;
  }

  /**
   * Finishes once; under burst, this blocks on the write lock until the burst thread is done, then
   * tells the saver the burst is over. A click drops any queued frames.
   */
  @Override
  public void finish() {
    if (!isFinished()) {
      setStateToFinished();
      if (isCapturingClick()) {
        mBurstImageQueue.clear();
      } else if (isCapturingBurst() && (mImageSavedListener != null)) {
        mPhotoSaver.finishSavingBurst(getIntermediateImageSavedListener());
      }
    }
  }

  public byte[] getLatestFrameData() {
    return mLatestFrameData;
  }

  /**
   * Equivalent to: not finished, or queued burst frames still unsaved.
   */
  public boolean shouldPlayCaptureSound() {
    final boolean isCaptureComplete = isFinished();
    final boolean hasRemainingBurstImages = !mBurstImageQueue.isEmpty();

    return (!isCaptureComplete || (isCaptureComplete && hasRemainingBurstImages));
  }

  public boolean isFinished() {
    mCompletionLock.readLock().lock();
    try {
      return mIsComplete;
    } finally {
      mCompletionLock.readLock().unlock();
    }
  }

  /**
   * Opening the condition releases any caller blocked in waitUntilFinished.
   */
  protected void setStateToFinished() {
    mCompletionLock.writeLock().lock();
    mCompleteCondition.open();
    mIsComplete = true;
    mCompletionLock.writeLock().unlock();
  }

  /**
   * Returns when finished or after MAX_COMPLETION_WAIT_TIME, whichever is first; the caller cannot
   * tell which.
   */
  public void waitUntilFinished() {
    mCompleteCondition.block(MAX_COMPLETION_WAIT_TIME);
  }

  /**
   * Completed once by setUri and never cancellable.
   */
  protected static class FutureUri implements Future<Uri> {
    private boolean mHasUri;
    private Uri mUri;
    private ConditionVariable mGetUriCondition = new ConditionVariable();

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
      return false;
    }

    @Override
    public Uri get() throws InterruptedException, ExecutionException {
      mGetUriCondition.block();
      return mUri;
    }

    /**
     * The timeout is converted to milliseconds for ConditionVariable.block, e.g. 2 SECONDS becomes
     * 2000; throws if setUri has not run by then.
     */
    @Override
    public Uri get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
      final long blockTime = TimeUnit.MILLISECONDS.convert(timeout, unit);
      final boolean conditionOpened = mGetUriCondition.block(blockTime);
      if (!conditionOpened) {
        throw new TimeoutException("Timed out waiting for Uri to populate");
      }
      return mUri;
    }

    @Override
    public boolean isCancelled() {
      return false;
    }

    @Override
    public boolean isDone() {
      return mHasUri;
    }

    /**
     * May be called only once; opening the condition releases every thread blocked in get.
     */
    public void setUri(Uri uri) {
      if (mHasUri) {
        throw new IllegalStateException("Attempted to set uri twice");
      }
      mUri = uri;
      mHasUri = true;
      mGetUriCondition.open();
    }
  }

  private enum CaptureType {
    CLICK,
    BURST;
  }
}
