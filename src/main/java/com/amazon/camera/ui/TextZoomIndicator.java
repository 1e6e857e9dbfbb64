package com.amazon.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.amazon.camera.Util;
import com.amazon.camera.common.R;

/** Displays zoom values numerically. */
public class TextZoomIndicator extends AbstractZoomIndicator {
  private TextView mZoomValueTextView;

  /**
   * Creates a zoom indicator with text.
   *
   * @param context The Context the view is running in, through which it can access the current
   *     theme, resources, etc.
   * @param attrs The attributes of the XML tag that is inflating the view.
   */
  public TextZoomIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);

    // An id that is missing from the attributes comes back as -1.
    TypedArray a =
        context
            .getTheme()
            .obtainStyledAttributes(attrs, R.styleable.TextZoomIndicatorView, 0, 0);
    // TextZoomIndicatorView_zoomLayoutId: layout to inflate, TextZoomIndicatorView_zoomTextViewId:
    // text view showing the zoom ratio
    int textIndicatorId = a.getResourceId(R.styleable.TextZoomIndicatorView_zoomLayoutId, -1);
    final int zoomRatioId =
        a.getResourceId(R.styleable.TextZoomIndicatorView_zoomTextViewId, -1);
    a.recycle();

    final LayoutInflater inflater = LayoutInflater.from(context);
    // Attached to this view, so the following findViewById can find the ratio text.
    inflater.inflate(textIndicatorId, this, true);

    mZoomValueTextView = (TextView) findViewById(zoomRatioId);
  }

  @Override
  public void setZoomRatio(int index) {
    // Null when the inflated layout has no view with zoomRatioId. The ratio is then never shown.
    if (mZoomValueTextView != null) {
      mZoomValueTextView.setText(Util.getZoomStr(index));
    }
  }

  @Override
  public boolean isInitialized() {
    // All setup happens in the constructor, so this is always true.
    return true;
  }
}
