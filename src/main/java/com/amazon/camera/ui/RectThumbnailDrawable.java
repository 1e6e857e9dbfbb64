package com.amazon.camera.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * A {@link ThumbnailBubblePopDrawable} with a circular reveal clip.
 */
public class RectThumbnailDrawable extends ThumbnailBubblePopDrawable {
    private final Paint mMaskPainter = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectThumbnailDrawable(Bitmap previousBitmap, Bitmap currentBitmap,
            Rect deflatedSize, Rect inflatedSize) {
        super(previousBitmap, currentBitmap, deflatedSize, inflatedSize);
        mMaskPainter.setColor(0xff424242);
    }

    /**
     * The base class field initializers call this before this constructor runs, so it must return
     * a constant. At 1000/30f ≈ 33.3 ms, SHRINK_OFFSET comes to about 233 ms.
     */
    @Override
    protected float getMsPerFrame() {
        // 30fps for rect thumbnail view
        return 1000 / 30f;
    }

    @Override
    protected void drawThumbnail(Canvas canvas, Bitmap bitmap, Rect position, Paint paint) {
        canvas.drawBitmap(bitmap, null, position, paint);
    }

    /**
     * This returns the 0.7072 (sqrt(2)/2) multiple of the largest size of the canvas.
     * Sqrt(2)/2 is used to ensure that the circle completely fills the square.
     *
     * @param canvas {@link Canvas}
     */
    @Override
    protected float getBubbleMaxRadius(Canvas canvas) {
        int maxSize = Math.max(canvas.getWidth(), canvas.getHeight());
        // Example: a 400x300 canvas gives 400 * 0.7072 ≈ 283 px.
        return maxSize * .7072f;
    }

    @Override
    protected void revealDraw(Canvas canvas, float currentDuration, float inflationProgress) {
        Bitmap resultBitmap = Bitmap.createBitmap(canvas.getWidth(),
                canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBitmap);
        // mMaskPainter still holds SRC_IN from the previous call, so its mode is cleared before
        // the circle is drawn as the mask. Then SRC_IN keeps the bitmap only inside that circle.
        resultCanvas.drawARGB(0, 0, 0, 0);

        // Draw the mask
        mMaskPainter.setXfermode(null);
        resultCanvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                getBubbleMaxRadius(canvas) * inflationProgress, mMaskPainter);

        // Draw the bitmap
        mMaskPainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Always draws the new screen instead of the old blended screen
        resultCanvas.drawBitmap(mCurrentBitmap, null, mFullCanvasRect, mMaskPainter);

        // Up to SHRINK_OFFSET the masked image fills the canvas. After that it shrinks toward the
        // padded rect.
        if (currentDuration <= SHRINK_OFFSET) {
            // Full Screen
            canvas.drawBitmap(resultBitmap, null, mFullCanvasRect, null);
        } else {
            drawThumbnail(canvas, resultBitmap, getDeflateRect(currentDuration), null);
        }
    }
}
