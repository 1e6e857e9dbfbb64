/*
 * Wraps a saved image descriptor for gallery use, copying its location, size, orientation,
 * timestamp, uri, filename and saved state, and adding a storage directory and a checked flag. It
 * derives shape tests from width and height, builds the media file path, and creates share and
 * full-screen intents.
 */
package com.amazon.camera.capture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.camera.storage.StorageProvider;
import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;
import com.amazon.missioncontrol.poc.utilities.IntentUtils;

import java.io.File;

public class ExtendedImageDescriptor extends ImageDescriptor implements ImageInterface, Cloneable {
  private boolean mIsChecked;
  private final String mStorageDirectory;

  public ExtendedImageDescriptor(ImageDescriptor descriptor, String storageDirectory) {
    super(
        descriptor.getLocation(),
        descriptor.getWidth(),
        descriptor.getHeight(),
        descriptor.getOrientation(),
        descriptor.getTimestamp());
    setUri(descriptor.getUri());
    setFilename(descriptor.getFilename());
    setImageSavedState(descriptor.getImageSavedState());
    mStorageDirectory = storageDirectory;
  }

  @Override
  public void recordOnPreviewMetric(MissionControlMetrics metricRecorder) {
    metricRecorder.onPhotoPreview();
  }

  public ImageInterface copy() {
    return (ImageInterface) clone();
  }

  /**
   * Compares the long side to the short side; 4000x2000 gives 2.0, above 16/9 (about 1.78), so
   * true, while 1920x1080 equals 16/9 exactly and is false.
   */
  public boolean isPanoramic() {
    double ratio = (1.0 * mWidth / mHeight);
    if (isPortrait()) {
      ratio = (1.0 * mHeight / mWidth);
    }
    return (ratio > (16.0 / 9.0));
  }

  public boolean isLandscapePanorama() {
    return isPanoramic() && !isPortrait();
  }

  public boolean isChecked() {
    return mIsChecked;
  }

  public void setChecked(boolean isChecked) {
    mIsChecked = isChecked;
  }

  public String getCaption() {
    return null;
  }

  public void setCaption(String caption) {
    // Captions are not supported
  }

  /**
   * Joins the storage directory, the title and a ".jpg" suffix.
   */
  public File getMediaFile() {
    return new File(mStorageDirectory + File.separator + getTitle() + ".jpg");
  }

  public Intent getShareIntent() {
    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    final Uri fileUri = getUri();
    shareIntent.setData(fileUri);
    shareIntent.setType("image/jpeg");
    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
    return shareIntent;
  }

  public void delete(StorageProvider storageProvider) {
    storageProvider.deleteImage(getUri());
  }

  public Intent getFullScreenIntent(Context context) {
    return IntentUtils.getReviewImageIntent(context, this);
  }

  /**
   * True only for exact 16:9 landscape; 1920x1080 gives 17280 on both sides, while 1080x1920 gives
   * 9720 against 30720.
   */
  public boolean isExtraWideImage() {
    return ((mWidth * 9) == (mHeight * 16.0));
  }

  public boolean isPortrait() {
    return mHeight > mWidth;
  }
}
