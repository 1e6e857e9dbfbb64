/*
 * Shows a bitmap with a pinhole reveal: setImageBitmap stores the bitmap and, once the view has a
 * size, scales it to the view and installs an AnimatedPinholeDrawable. That drawable paints the
 * full image under a translucent white wash, then a circle textured with the same image that grows
 * from the centre over 250 ms, redrawing itself every frame until only the plain image remains.
 * Either onSizeChanged or setImageBitmap can trigger the build, whichever comes second, and the
 * stored bitmap is cleared afterwards so each call builds once.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.widget.ImageView;

public class PinholeImageView extends ImageView {
    // Simple quadratic function to make things how I want them.
    private static final float ACCELERATION = -0.04f;

    private float mCircleRadius;
    private Bitmap mOriginalBitmap;

    public PinholeImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Half the diagonal, so a centred circle of this radius reaches every corner; for 600x800
        // the diagonal is 1000 and the radius 500.
        mCircleRadius = Double.valueOf(Math.hypot(w, h)).floatValue() / 2;

        updateDrawable();
    }

    @Override
    public void setImageBitmap(final Bitmap imgBitmap) {
        mOriginalBitmap = imgBitmap;
        updateDrawable();
    }

    private synchronized void updateDrawable() {
        // Until layout gives a width the bitmap is kept, and the later onSizeChanged call finishes
        // the job.
        if (getWidth() > 0 && mOriginalBitmap != null) {
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(mOriginalBitmap,
                    getWidth(), getHeight(), false);
            setImageDrawable(new AnimatedPinholeDrawable(scaledBitmap, mCircleRadius));
            // Dropped after use so a size change alone does not rebuild and restart the animation.
            mOriginalBitmap = null;
        }
    }

    private static class AnimatedPinholeDrawable extends Drawable {
        private static final long FULL_DURATION = 250;

        private long mStartTime;
        private final Bitmap mRawBitmap;
        private final Paint mRectPaint;
        private final Paint mCirclePaint;
        private final float mCircleRadius;
        /**
         * Moves STARTING to RUNNING on the first draw and to FINISHED once 250 ms have passed;
         * FINISHED draws only the bitmap.
         */
        private State mDrawState;

        private enum State { STARTING, RUNNING, FINISHED };

        public AnimatedPinholeDrawable(final Bitmap scaledBitmap, final float circleRadius) {
            mRawBitmap = scaledBitmap;
            final BitmapShader bitmapShader = new BitmapShader(scaledBitmap,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);


            mRectPaint = new Paint();
            mRectPaint.setARGB(60, 255, 255, 255);
            mCirclePaint = new Paint();
            // The clamp-tiled shader samples the scaled bitmap at canvas coordinates, so the
            // circle shows exactly the image pixels beneath it.
            mCirclePaint.setShader(bitmapShader);
            mCircleRadius = circleRadius;
            mDrawState = State.STARTING;
        }

        @Override
        public void draw(final Canvas canvas) {
            boolean drawComplete = true;

            float duration = 0;
            switch (mDrawState) {
                case STARTING:
                    // The clock starts on the first frame actually drawn, not at construction, so
                    // a delay before the drawable appears does not shorten the animation.
                    mStartTime = SystemClock.uptimeMillis();
                    drawComplete = false;
                    mDrawState = State.RUNNING;
                    break;
                case RUNNING:
                    // check this wasn't called before mStartTime is inited.
                    if (mStartTime >= 0) {
                        duration = SystemClock.uptimeMillis() - mStartTime;
                        drawComplete = duration >= FULL_DURATION;
                    }
                    break;
                default:
                    // Don't need to do anything in here for this mode.
                    break;
            }

            // drawComplete stays true in FINISHED, so that state falls through to drawing only the
            // bitmap.
            canvas.drawBitmap(mRawBitmap, 0, 0, null);
            if (drawComplete) {
                mDrawState = State.FINISHED;
            } else {
                canvas.drawPaint(mRectPaint);

                // Note that ax^2 has its max at 0. Moving x into a different scale, (100 - x),
                // moves that 0 point to 100.  We then use that percent value as the amount
                // we use to scale the path's radius.  Since we are animating over a 100%
                // value it's easy to use the normal time controller by just multiplying
                // by the precomputed circle radius.
                final float progress = duration / FULL_DURATION;
                // Worked: progress 0 gives -0.04*50^2+100 = 0 percent, progress 0.5 gives
                // -0.04*25^2+100 = 75 percent, progress 1 gives 100 percent, so the circle opens
                // quickly and eases to full size.
                final float radiusPercent = ACCELERATION * FloatMath.pow((50 - 50 * progress), 2)
                        + 100;
                final float radius = mCircleRadius * (radiusPercent / 100);
                canvas.drawCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, radius,
                        mCirclePaint);

                // Requests another frame; without it the animation would stop at the current
                // radius until something else redraws the view.
                invalidateSelf();
            }
        }

        @Override
        public void setAlpha(final int alpha) {
        }

        @Override
        public void setColorFilter(final ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
