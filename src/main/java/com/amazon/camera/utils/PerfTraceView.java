package com.amazon.camera.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.camera.Util;
import com.amazon.camera.common.R;
import com.amazon.camera.metrics.ITraceLogger;

/**
 * This view is for tracing a certain perf indicator. The trace point is defined in XMLs.
 *
 */
public class PerfTraceView extends View {
  /**
   * Trace point: When Preview is drawn
   */
  protected String mTracePoint;

  /**
   * True until the first onDraw logs mTracePoint, so that point is logged once per view instance.
   */
  protected boolean mFirstDraw;

  private boolean mFirstFrameDraw;

  private final ITraceLogger tlog;

  /**
   * The layout must set the trace point attribute; without it, construction throws.
   */
  public PerfTraceView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // We want to draw on this View even when no drawing commands are issued so that
    // we can trace that the draw occurred
    setWillNotDraw(false);

    // Load the trace point attribute
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PerfTraceView);
    // PerfTraceView_trapzTracePoint is the first attribute of the PerfTraceView styleable.
    mTracePoint = a.getString(R.styleable.PerfTraceView_trapzTracePoint);
    if (mTracePoint == null || mTracePoint.length() == 0) {
      throw new IllegalArgumentException("PerfTraceView trace point must be defined");
    }
    a.recycle();

    tlog = Util.getTraceLogger();

    mFirstDraw = true;
    mFirstFrameDraw = false;
  }

  @Override
  protected void onDraw(Canvas canvas) {

    if (mFirstDraw) {
      tlog.l(tlog.getTraceId(mTracePoint));
      mFirstDraw = false;
    }

    // Set by onFirstFrameDrawing and cleared after logging, so each call logs at most once.
    if (mFirstFrameDraw) {
      tlog.l(tlog.getTraceId("CameraFragmentSurfaceTextureFirstFrameDrawn"));
      mFirstFrameDraw = false;
    }
  }

  public void onFirstFrameDrawing() {
    mFirstFrameDraw = true;
    // We want a onDraw callback.
    invalidate();
  }
}
