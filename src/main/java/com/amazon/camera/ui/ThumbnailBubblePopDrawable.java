package com.amazon.camera.ui;

import amazon.android.animation.RectEvaluator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * An image review animation drawable.
 * <p>
 * Bitmap drawing is processed in following order:<br>
 * 0: PreviousBitmap<br>
 * 1: Erase Hole<br>
 * 2: Reveal CurrentBitmap<br>
 * 3: Current Thumbnail<br>
 *
 */
public abstract class ThumbnailBubblePopDrawable extends Drawable {
    private static final float DECELERATION_FACTOR = 2.0f;

    protected final Bitmap mCurrentBitmap;
    private final Bitmap mPreviousBitmap;
    /** The canvas size of the {@link ThumbnailBubblePopDrawable} */
    protected final Rect mPaddedCanvasRect;
    /** The full size of the {@link ThumbnailBubblePopDrawable} */
    protected final Rect mFullCanvasRect;

    private long mStartTime = 0;
    protected final Paint mPreviousPaint = new Paint();
    protected final Paint mCurrentPaint = new Paint();
    protected final Paint mHolePainter;
    private boolean isAnimationFinished = false;

    /** Normal offset of each segments **/
    private final float FADE_DURATION = 8 * getMsPerFrame();
    /**
     * These initializers call getMsPerFrame() during construction, before subclass fields exist.
     * At 30 fps (≈33.3 ms): fade ≈267 ms, wipe ≈500, reveal from ≈67 to ≈567, shrink from ≈233 for
     * ≈600, finished after ≈667.
     */
    protected final float WIPE_DURATION = 15 * getMsPerFrame();
    private final float REVEAL_OFFSET = 2 * getMsPerFrame();
    protected final float SHRINK_OFFSET = 7 * getMsPerFrame();
    protected final float SHRINK_DURATION = 18 * getMsPerFrame();
    private final float FULL_DURATION = 20 * getMsPerFrame();
    /**
     * With factor 2 the curve is 1 - (1 - t)^4, so half the time gives about 94% progress.
     */
    private final Interpolator mInterpolator = new DecelerateInterpolator(DECELERATION_FACTOR);

    /**
     * Constructor.
     *
     * @param previousThumbnail The previous thumbnail {@link Bitmap}, may be null.
     * @param currentThumbnail The current thumbnail {@link Bitmap}.
     * @param deflatedSize The {@link Rect} for deflated size.
     * @param inflatedSize The {@link Rect} for inflated size.
     */
    public ThumbnailBubblePopDrawable(Bitmap previousThumbnail, Bitmap currentThumbnail,
            Rect deflatedSize, Rect inflatedSize) {
        mPreviousBitmap = previousThumbnail;
        mCurrentBitmap = currentThumbnail;
        mPaddedCanvasRect = deflatedSize;
        mFullCanvasRect = inflatedSize;

        mHolePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR makes every pixel under the circle fully transparent, punching the hole that the
        // reveal then fills.
        mHolePainter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void draw(Canvas canvas) {
        // After the animation ends, or after finish(), only the current thumbnail at the padded
        // rect is drawn, and no further frame is requested.
        if (isAnimationFinished) {
            drawThumbnail(canvas, mCurrentBitmap, mPaddedCanvasRect, mCurrentPaint);
            return;
        }
        // The clock starts on the first draw, not at construction. 0 means not started.
        if (mStartTime == 0) {
            mStartTime = SystemClock.uptimeMillis();
        }
        final float currentDuration = SystemClock.uptimeMillis() - mStartTime;

        drawAnimation(currentDuration, canvas);

        // Every animated draw requests the next frame.
        invalidateSelf();
    }

    protected void drawAnimation(final float currentDuration, final Canvas canvas) {
        final int centerX = canvas.getWidth() / 2;
        final int centerY = canvas.getHeight() / 2;
        final float bublbeMaxRadius = getBubbleMaxRadius(canvas);

        // Phases overlap: between about 67 and 267 ms at 30 fps, one frame draws the fading
        // previous image, the hole and the reveal, in that order.
        if (currentDuration <= FADE_DURATION) {
            // Create Bitmap color fading
            final float fadeProgress = mInterpolator.getInterpolation(currentDuration
                    / FADE_DURATION);
            if (mPreviousBitmap != null) {
                // Alpha runs from 255 down to 0 as fade progress goes from 0 to 1. A null previous
                // bitmap skips only the fade, and the hole is still cut.
                mPreviousPaint.setAlpha((int) (255.0f - 255.0f * fadeProgress));
                drawThumbnail(canvas, mPreviousBitmap, mPaddedCanvasRect, mPreviousPaint);
            }
            // Erase the previous Thumbnail image
            final float eraseWipeProgress = mInterpolator
                    .getInterpolation(currentDuration / WIPE_DURATION);
            // Progress is scaled by WIPE_DURATION but drawn only during the fade, so the hole
            // reaches about 95% of the max radius (t = 8/15) when the fade ends.
            canvas.drawCircle(centerX, centerY, bublbeMaxRadius * eraseWipeProgress, mHolePainter);
        }

        if (currentDuration > REVEAL_OFFSET && currentDuration <= REVEAL_OFFSET + WIPE_DURATION) {
            // Draw Current Bitmap
            final float inflationProgress = mInterpolator
                    .getInterpolation((currentDuration - REVEAL_OFFSET) / WIPE_DURATION);
            revealDraw(canvas, currentDuration, inflationProgress);
        }

        // Full screen to review frame
        if (currentDuration > REVEAL_OFFSET + WIPE_DURATION) {
            // Draw deflating current Bitmap
            drawThumbnail(canvas, mCurrentBitmap, getDeflateRect(currentDuration), mCurrentPaint);
        }

        // The flag is set after this frame is drawn, so the static final frame appears on the next
        // draw.
        if (currentDuration > FULL_DURATION) {
            isAnimationFinished = true;
        }
    }

    /**
     * Get the deflate {@link Rect} to be used while deflating.
     *
     * @param currenDuration The current duration in millis.
     * @return The deflate {@link Rect}.
     */
    protected Rect getDeflateRect(float currenDuration) {
        // currenDuration is expected to be at or past SHRINK_OFFSET. Progress 0 gives
        // mFullCanvasRect and 1 gives mPaddedCanvasRect, and a new Rect is returned on each call.
        float deflateProgress = mInterpolator.getInterpolation((currenDuration
                - SHRINK_OFFSET)
                / SHRINK_DURATION);
        return new RectEvaluator().evaluate(deflateProgress, mFullCanvasRect, mPaddedCanvasRect);
    }

    /**
     * Prematurely halt any future drawing of the animation
     */
    public void finish() {
        // Takes effect on the next draw, which shows the final thumbnail at once.
        isAnimationFinished = true;
    }

    @Override
    public void setAlpha(final int alpha) {
        // Do nothing
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        // Do nothing
    }

    /**
     * setAlpha and setColorFilter are ignored, and opacity is always reported as TRANSLUCENT.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Draw the {@link Bitmap} on the {@link Canvas} with the {@link Paint}.
     *
     * @param canvas canvas to draw on
     * @param bitmap The {@link Bitmap} to draw.
     * @param position The last position of the drawing {@link Bitmap}.
     * @param paint {@link Paint} being used.
     */
    protected abstract void drawThumbnail(Canvas canvas, Bitmap bitmap, Rect position,
            Paint paint);

    /**
     * Get the max size of the reveal/erasing bubble.
     *
     * @param canvas {@link Canvas} being used.
     * @return the radius of the max bubble size.
     */
    protected abstract float getBubbleMaxRadius(Canvas canvas);

    /**
     * Draw when transition from the erased screen to the reveal screen.
     *
     * @param canvas {@link Canvas} to draw on.
     * @param currenDuration The current duration in millis.
     * @param inflationProgress The inflation progress {@link Float}.
     */
    protected abstract void revealDraw(Canvas canvas, float currenDuration, float inflationProgress);

    /**
     * Get the number of millis for each frame of this animation
     *
     * @return millis (as a float) for each frame
     */
    protected abstract float getMsPerFrame();
}
