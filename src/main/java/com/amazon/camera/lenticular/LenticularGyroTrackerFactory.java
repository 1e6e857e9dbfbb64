/*
 * Builds the gyroscope-driven tracker, so any code holding this factory gets a
 * LenticularGyroTracking for the given view and images.
 */
package com.amazon.camera.lenticular;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A tracker factory for LenticularGyroTracking.
 */
public class LenticularGyroTrackerFactory implements LenticularImageTrackerFactory {

    @Override
    public LenticularImageTracker createLenticularImageTracker(FadeImageView imageView, List<Bitmap> images) {
        // Each call makes a new tracker; initialize must run before register, because register
        // uses the sensor manager that initialize looks up.
        return new LenticularGyroTracking(imageView, images);
    }

}
