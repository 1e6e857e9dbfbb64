package com.amazon.camera.gl;

import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Transforms the image represented by bounds to be scaled, rotated, and positioned to fit in the view
 * represented by viewRegion.
 */
public class TransformImageToFitMatrix extends Matrix {

    public TransformImageToFitMatrix(Rect bounds, Rect viewRegion, int degree) {
        // Multiples of 180 keep the view width as the target width; 90 and 270 use its height.
        // With degree 90, bounds 960x540 and a 1080x1920 view, both scales are 1920/960 = 1080/540
        // = 2.
        float cameraOrientedWidth = shouldSwitchViewDimens(degree) ? viewRegion.width() : viewRegion.height();
        float cameraOrientedHeight = shouldSwitchViewDimens(degree) ? viewRegion.height() : viewRegion.width();

        reset();

        postRotate(degree, bounds.centerX(), bounds.centerY());
        postTranslate(viewRegion.centerX() - bounds.centerX(), viewRegion.centerY() - bounds.centerY());

        postScale(cameraOrientedWidth / bounds.width(), cameraOrientedHeight / bounds.height(),
                viewRegion.centerX(), viewRegion.centerY());
    }

    private boolean shouldSwitchViewDimens(int degree) {
        return ( 0 == (degree % 180) );
    }

}
