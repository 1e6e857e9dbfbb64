package com.amazon.camera.ui;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A path for an ObjectAnimator to follow: its points are the animator's key values, and a
 * {@link PathEvaluator} finds the places in between.
 */
public class AnimatorPath {
    private final ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();

    /** Starts the path at (x, y), or jumps there. */
    public void moveTo(float x, float y) {
        mPoints.add(PathPoint.moveTo(x, y));
    }

    /** A cubic Bezier curve from the last point to (x, y), with control points c0 and c1. */
    public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
    }

    public Collection<PathPoint> getPoints() {
        return mPoints;
    }
}
