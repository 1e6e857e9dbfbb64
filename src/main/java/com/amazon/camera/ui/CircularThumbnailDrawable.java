package com.amazon.camera.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Draws thumbnails as a circle with a border ring and an optional drop shadow offset down and
 * right.
 */
public class CircularThumbnailDrawable extends ThumbnailBubblePopDrawable {
    /** Paint used to draw the border. */
    protected final Paint mBorderPaint = new Paint();
    /** Paint used to draw the drop shadow. */
    protected final Paint mShadowPaint = new Paint();
    /** Border outline of the drawn image. */
    private final int mBorderWidth;
    /** The pixel offset for applying drop shadow. */
    private final int mShadowOffset;

    public CircularThumbnailDrawable(final Bitmap previousThumbnailBitmap, final Bitmap thumbnailBitmap,
            final Rect paddedCanvasRect, final Rect canvasRect, final int borderWidth, final int borderColor,
            final int shadowColor, final int shadowOffset) {
        super(previousThumbnailBitmap, thumbnailBitmap, paddedCanvasRect, canvasRect);

        mBorderWidth = borderWidth;
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(borderColor);

        mShadowOffset = shadowOffset;
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setColor(shadowColor);

        // A null bitmap leaves its paint without a shader.
        if (previousThumbnailBitmap != null) {
            final BitmapShader previousThumbnailBitmapShader = new BitmapShader(previousThumbnailBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPreviousPaint.setAntiAlias(true);
            mPreviousPaint.setShader(previousThumbnailBitmapShader);
        }
        if (thumbnailBitmap != null) {
            // CLAMP repeats the edge pixels wherever the circle reaches past the bitmap.
            final BitmapShader bitmapShader = new BitmapShader(thumbnailBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mCurrentPaint.setAntiAlias(true);
            mCurrentPaint.setShader(bitmapShader);
        }
    }

    @Override
    protected float getMsPerFrame() {
        // 1000 / 24, about 24 frames per second.
        return 41.666668f;
    }

    @Override
    protected void drawThumbnail(final Canvas canvas, final Bitmap bitmap, final Rect srcRect, final Paint paint) {
        // We assume a square bitmap here that's fit inside the destination rect.

        // First draw the circle which will be used as the 'border' of the circle drawn.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, srcRect.width() / 2, mBorderPaint);

        // Second, draw the circle into the center of border that we draw above.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, (srcRect.width() / 2) - mBorderWidth, paint);
    }

    @Override
    protected float getBubbleMaxRadius(Canvas canvas) {
        // A 200x120 canvas gives 100.
        int longAxis = Math.max(canvas.getWidth(), canvas.getHeight());
        return (float) longAxis / 2;
    }

    @Override
    protected void revealDraw(Canvas canvas, float currentDuration, float inflationProgress) {
        // Up to SHRINK_OFFSET the circle grows with inflationProgress, for example 0.5 on a
        // 200x120 canvas gives radius 50. After that the bordered thumbnail is drawn in the
        // deflating rect.
        if (currentDuration <= SHRINK_OFFSET) {
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, getBubbleMaxRadius(canvas) * inflationProgress,
                    mCurrentPaint);
        } else {
            drawThumbnail(canvas, mCurrentBitmap, getDeflateRect(currentDuration), mCurrentPaint);
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        // The shadow is drawn first so the image covers it. With an offset of 0, the default, no
        // shadow is drawn.
        if (mShadowOffset > 0) {
            // Draw a circle as drop shadow.
            canvas.drawCircle(
                    canvas.getWidth() / 2 + mShadowOffset,
                    canvas.getHeight() / 2 + mShadowOffset,
                    mPaddedCanvasRect.width() / 2,
                    mShadowPaint);
        }
        // Call super method to draw the image.
        super.draw(canvas);
    }
}
