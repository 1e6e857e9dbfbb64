package com.amazon.camera.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.amazon.camera.R;

/**
 * An image view that turns its image to stay upright when the device rotates. The image turns
 * about the view's centre, by the shorter way; with the attribute shouldRotateBackground the
 * background turns with it. As an {@link AnimateImageView} it also shows thumbnails.
 */
public class RotateImageView extends AnimateImageView implements Rotatable {
    /** Speed of an animated turn, in degrees per second. */
    private static final int ANIMATION_SPEED = 270;

    private final boolean mShouldRotateBackground;

    /** Degrees the content is turned counter-clockwise, [0, 359]. */
    private float mCurrentDegree = 0;
    private int mTargetDegree = 0;
    private ValueAnimator mAnimator;

    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateImageView);
        mShouldRotateBackground = a.getBoolean(R.styleable.RotateImageView_shouldRotateBackground, false);
        a.recycle();
    }

    /**
     * @param degree the orientation in degrees, as given by an OrientationEventListener
     * @param animation {@code true} to turn gradually, {@code false} to turn at once
     */
    @Override
    public void setOrientation(int degree, boolean animation) {
        final int target = ((degree % 360) + 360) % 360;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (target == mTargetDegree && mCurrentDegree == target) {
            return;
        }
        mTargetDegree = target;

        if (!animation) {
            mCurrentDegree = target;
            invalidate();
            return;
        }
        // Turn by the shorter way: the difference lies in [-179, 180].
        float diff = (target - mCurrentDegree + 360) % 360;
        if (diff > 180) {
            diff -= 360;
        }
        final float start = mCurrentDegree;
        mAnimator = ValueAnimator.ofFloat(start, start + diff);
        mAnimator.setDuration((long) (Math.abs(diff) * 1000 / ANIMATION_SPEED));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mCurrentDegree = (((Float) animator.getAnimatedValue()) % 360 + 360) % 360;
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mShouldRotateBackground || mCurrentDegree == 0) {
            super.draw(canvas);
            return;
        }
        final int saveCount = canvas.save();
        canvas.rotate(-mCurrentDegree, getWidth() / 2f, getHeight() / 2f);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShouldRotateBackground || mCurrentDegree == 0) {
            super.onDraw(canvas);
            return;
        }
        final int saveCount = canvas.save();
        // Turn about the centre of the content area, inside the padding.
        final float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        final float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.rotate(-mCurrentDegree, centerX, centerY);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
