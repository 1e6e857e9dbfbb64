package com.amazon.camera.ui;

import android.animation.TypeEvaluator;

/**
 * Finds the place between two points of an {@link AnimatorPath}, along the way the end point is
 * reached: on its curve, or at the end point for a jump.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {
    @Override
    public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
        final float x;
        final float y;
        switch (endValue.mOperation) {
            case PathPoint.CURVE:
                final float u = 1 - t;
                final float a = u * u * u;
                final float b = 3 * u * u * t;
                final float c = 3 * u * t * t;
                final float d = t * t * t;
                x = a * startValue.mX + b * endValue.mControl0X + c * endValue.mControl1X
                        + d * endValue.mX;
                y = a * startValue.mY + b * endValue.mControl0Y + c * endValue.mControl1Y
                        + d * endValue.mY;
                break;
            default:
                x = endValue.mX;
                y = endValue.mY;
                break;
        }
        return PathPoint.moveTo(x, y);
    }
}
