package com.amazon.camera.ui;

/**
 * A point of an {@link AnimatorPath}, with how the path reaches it: jumping to it or along a
 * cubic Bezier curve with two control points.
 */
public class PathPoint {
    public static final int MOVE = 0;
    public static final int CURVE = 1;

    /** The point. */
    public final float mX;
    public final float mY;

    /** The control points of a curve to this point. */
    public final float mControl0X;
    public final float mControl0Y;
    public final float mControl1X;
    public final float mControl1Y;

    /** How the path reaches this point: MOVE or CURVE. */
    public final int mOperation;

    private PathPoint(int operation, float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        mOperation = operation;
        mControl0X = c0X;
        mControl0Y = c0Y;
        mControl1X = c1X;
        mControl1Y = c1Y;
        mX = x;
        mY = y;
    }

    public static PathPoint moveTo(float x, float y) {
        return new PathPoint(MOVE, 0, 0, 0, 0, x, y);
    }

    public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        return new PathPoint(CURVE, c0X, c0Y, c1X, c1Y, x, y);
    }
}
