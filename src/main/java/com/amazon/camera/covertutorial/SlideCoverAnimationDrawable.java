/*
 * Plays a looping tutorial animation drawn from elapsed uptime. While playing, each draw picks one
 * phase of a 4500 ms cycle: the start image with two thumbnail wedges sweeping open, then the
 * whole-circle image, then a crossfade into the final image, which is then held. Every playing
 * frame calls invalidateSelf to request the next one, so the loop runs until stop() clears the
 * flag. The five paints are built once in the constructor and reused by every frame. Their alpha
 * values persist between frames, so each phase sets the alpha it needs.
 */
package com.amazon.camera.covertutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.amazon.camera.R;

/**
 * An animation Drawable to play the cover tutorial animation.
 */
public class SlideCoverAnimationDrawable extends Drawable {
    private static final int MAX_ALPHA = 255;

    private static final int SHOW_START_IMAGE_TIME = 1200;
    private static final int DRAW_CIRCLE_TIME = 500;
    private static final int SHOW_WHOLE_CIRCLE_TIME = 700;
    private static final int SLIDING_DEVICE_TIME = 400;
    private static final int SHOW_FINAL_IMAGE_TIME = 1700;

    /**
     * Phase boundaries on the cycle clock are 1200, 1700, 2400 and 2800 ms, and the cycle length
     * is 4500 ms.
     */
    private static final int TIME_TO_BEGIN_DRAW_CIRCLE = SHOW_START_IMAGE_TIME;
    private static final int TIME_TO_BEGIN_SHOW_WHOLE_CIRCLE_IMAGE = TIME_TO_BEGIN_DRAW_CIRCLE + DRAW_CIRCLE_TIME;
    private static final int TIME_TO_BEGIN_SLIDE_DEVICE = TIME_TO_BEGIN_SHOW_WHOLE_CIRCLE_IMAGE + SHOW_WHOLE_CIRCLE_TIME;
    private static final int TIME_TO_BEGIN_FINAL_IMAGE = TIME_TO_BEGIN_SLIDE_DEVICE + SLIDING_DEVICE_TIME;
    private static final int TOTAL_TIME = TIME_TO_BEGIN_FINAL_IMAGE + SHOW_FINAL_IMAGE_TIME;

    private static final float LEFT_START_DEGREE = 180;
    private static final float RIGHT_START_DEGREE = 0;
    private static final float WHOLE_DEGREE = 360;

    private Paint mStartImagePaint;
    private Paint mLeftThumbnailCirclePaint;
    private Paint mRightThumbnailCirclePaint;
    private Paint mWholeCircleImagePaint;
    private Paint mFinalImagePaint;
    private int mCircleSize;

    private boolean mShouldPlayAnimation = false;
    /**
     * A value of -1 means no frame has been drawn since play began. The first playing frame
     * records the clock here, and nothing resets it, so a stop followed by a start continues the
     * same cycle timing.
     */
    private long mStartAnimationTime = -1;

    private int mLeftCircleMarginLeft, mLeftCircleMarginTop;
    private int mRightCircleMarginLeft, mRightCircleMarginTop;

    /**
     * Constructor of {@link SlideCoverAnimationDrawable}.
     * @param context Context used to get the thumbnail shader and circle size.
     */
    public SlideCoverAnimationDrawable(Context context) {
        mStartImagePaint = new Paint();
        mLeftThumbnailCirclePaint = new Paint();
        mRightThumbnailCirclePaint = new Paint();
        mWholeCircleImagePaint = new Paint();
        mFinalImagePaint = new Paint();
        Bitmap startImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.anim_cover_tutorial_start_image);
        mStartImagePaint.setAntiAlias(true);
        mStartImagePaint.setShader(getShader(startImage));

        Bitmap thumbnailCircle = BitmapFactory.decodeResource(context.getResources(), R.drawable.anim_cover_tutorial_thumb_circle_left);
        mLeftThumbnailCirclePaint.setAntiAlias(true);
        mLeftThumbnailCirclePaint.setShader(getShader(thumbnailCircle));
        // The left circle bitmap's width serves as both sides of the square used for both wedges.
        mCircleSize = thumbnailCircle.getWidth();

        thumbnailCircle = BitmapFactory.decodeResource(context.getResources(), R.drawable.anim_cover_tutorial_thumb_circle_right);
        mRightThumbnailCirclePaint.setAntiAlias(true);
        mRightThumbnailCirclePaint.setShader(getShader(thumbnailCircle));

        Bitmap wholeCircleImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.anim_cover_tutorial_whole_circle_image);
        mWholeCircleImagePaint.setAntiAlias(true);
        mWholeCircleImagePaint.setShader(getShader(wholeCircleImage));

        Bitmap finalImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.anim_cover_tutorial_final_image);
        mFinalImagePaint.setAntiAlias(true);
        mFinalImagePaint.setShader(getShader(finalImage));

        // These resource integers are used directly as pixel offsets for drawBitmap.
        mLeftCircleMarginLeft = context.getResources().getInteger(R.integer.cover_tutorial_left_circle_marginLeft);
        mLeftCircleMarginTop = context.getResources().getInteger(R.integer.cover_tutorial_left_circle_marginTop);
        mRightCircleMarginLeft = context.getResources().getInteger(R.integer.cover_tutorial_right_circle_marginLeft);
        mRightCircleMarginTop = context.getResources().getInteger(R.integer.cover_tutorial_right_circle_marginTop);
    }

    /**
     * Gets the shader of a bitmap.
     * @param bitmap The bitmap which will be converted to a shader.
     * @return The shader.
     */
    private BitmapShader getShader(Bitmap bitmap) {
        // CLAMP repeats the edge pixels beyond the bitmap. The bitmap is anchored at the canvas
        // origin and is not scaled to the bounds.
        return new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    /**
     * See {@link Drawable#draw(Canvas)}.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mShouldPlayAnimation) {
            if (mStartAnimationTime == -1) {
                mStartAnimationTime = SystemClock.uptimeMillis();
            }
            // The difference is cast to int before the modulo, giving the position within one
            // cycle. For example, 5000 ms elapsed gives 500, which is in the start-image phase
            // with no wedges yet.
            int duration = (int) (SystemClock.uptimeMillis() - mStartAnimationTime) % TOTAL_TIME;
            if (duration <= TIME_TO_BEGIN_SHOW_WHOLE_CIRCLE_IMAGE) {
                // Draw start image and animate the thumbnails
                canvas.drawRect(getBounds(), mStartImagePaint);
                // Wedges appear only after 1200 ms. Before that, the start image is shown alone.
                if (duration > TIME_TO_BEGIN_DRAW_CIRCLE) {
                    // The sweep grows linearly over 500 ms. For example, a duration of 1450 gives
                    // a progress of 0.5 and an angle of 180 degrees.
                    float angle = WHOLE_DEGREE * getProgress(duration - TIME_TO_BEGIN_DRAW_CIRCLE, DRAW_CIRCLE_TIME);
                    RectF rectF = new RectF(0, 0, mCircleSize, mCircleSize);

                    // The wedge is drawn on a bitmap whose origin matches the shader's origin, so
                    // the circle image lines up with the arc. That bitmap is then placed at the
                    // margin.
                    Bitmap bitmap = Bitmap.createBitmap(mCircleSize, mCircleSize,
                            Bitmap.Config.ARGB_8888);
                    Canvas arcCanvas = new Canvas(bitmap);
                    // The sweep ends at 180 degrees, with the start moving back as the angle
                    // grows, so this wedge mirrors the right one, which starts at 0. useCenter
                    // makes each arc a pie slice.
                    arcCanvas.drawArc(rectF, LEFT_START_DEGREE - angle, angle, true,
                            mLeftThumbnailCirclePaint);
                    canvas.drawBitmap(bitmap, mLeftCircleMarginLeft, mLeftCircleMarginTop, null);

                    bitmap = Bitmap.createBitmap(mCircleSize, mCircleSize, Bitmap.Config.ARGB_8888);
                    arcCanvas = new Canvas(bitmap);
                    arcCanvas.drawArc(rectF, RIGHT_START_DEGREE, angle, true,
                            mRightThumbnailCirclePaint);
                    canvas.drawBitmap(bitmap, mRightCircleMarginLeft, mRightCircleMarginTop, null);
                }
            } else if (duration <= TIME_TO_BEGIN_SLIDE_DEVICE) {
                // Show whole circle
                mWholeCircleImagePaint.setAlpha(MAX_ALPHA);
                // Alpha is restored to full because the crossfade phase leaves it lowered on this
                // shared paint.
                canvas.drawRect(getBounds(), mWholeCircleImagePaint);
            } else if (duration <= TIME_TO_BEGIN_FINAL_IMAGE) {
                // Alpha blend of circle image and final image
                int invertProgress = TIME_TO_BEGIN_FINAL_IMAGE - duration;
                float progress = getProgress(invertProgress, SLIDING_DEVICE_TIME);
                mWholeCircleImagePaint.setAlpha((int) (progress * MAX_ALPHA));
                canvas.drawRect(getBounds(), mWholeCircleImagePaint);
                mFinalImagePaint.setAlpha((int) ((1 - progress) * MAX_ALPHA));
                canvas.drawRect(getBounds(), mFinalImagePaint);
            } else {
                // Alpha is reset to full, since the crossfade leaves a partial value on this
                // paint.
                mFinalImagePaint.setAlpha(MAX_ALPHA);
                canvas.drawRect(getBounds(), mFinalImagePaint);
            }
            // Only playing frames schedule another draw. After stop(), the next draw renders
            // nothing and the loop ends.
            invalidateSelf();
        }
    }

    /**
     * Gets the progress as a fraction between 0 and 1.
     * @param dividend The dividend of the progress.
     * @param divisor The divisor of the progress.
     * @return The calculated progress.
     */
    private float getProgress(int dividend, int divisor) {
        // Both callers pass a dividend within 0 to divisor for their phase, so the range check
        // holds. Any other input throws.
        float progress = (float) dividend / divisor;
        if (progress < 0 || progress > 1) {
            throw new IllegalArgumentException("The progress range should be 0 ~ 1 but it is " + progress);
        }
        return progress;
    }

    /**
     * See {@link Drawable#setAlpha(int)}.
     */
    @Override
    public void setAlpha(int alpha) {
        // No-op
    }

    /**
     * See {@link Drawable#setColorFilter(ColorFilter)}.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        // No-op
    }

    /**
     * See {@link Drawable#getOpacity()}.
     */
    @Override
    public int getOpacity() {
        // The result is translucent because the crossfade draws the images with partial alpha and
        // the wedges leave transparent areas.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Starts the animation.
     */
    public void start() {
        // Only the flag is set. Frames begin when the drawable is next drawn.
        mShouldPlayAnimation = true;
    }

    /**
     * Stops the animation.
     */
    public void stop() {
        // The start time is kept, so a later start() resumes the cycle relative to the first
        // start.
        mShouldPlayAnimation = false;
    }
}
