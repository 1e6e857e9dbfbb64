package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.amazon.camera.R;

/**
 * This class defines Preview PanoCap Progress bar specific for Tablet.
 */
public class TabletPreviewPanoCapProgressBar extends PreviewPanoCapProgressBar {

  /**
   * Class's constructor. Calls the super class' constructor.
   *
   * @param context
   *          Context of the window.
   * @param attrSet
   *          The attributes on the main element.
   */
  public TabletPreviewPanoCapProgressBar(final Context context,
      final AttributeSet attrSet) {
    super(context, attrSet);
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * com.amazon.camera.ui.PreviewPanoCapProgressBar#isFullPan(android.graphics
   * .Bitmap)
   */
  @Override
  protected boolean isFullPan(final Bitmap previewBitmap) {
    // Either dimension alone is enough. A preview wider than the progress UI length, or taller
    // than the preview height, counts as a full pan.
    return previewBitmap.getWidth() > getContext().getResources()
        .getDimensionPixelSize(R.dimen.pano_capture_progress_ui_length)
        || previewBitmap.getHeight() > getContext().getResources()
            .getDimensionPixelSize(R.dimen.pano_capture_preview_height);
  }
}
