package com.amazon.camera.lenticular;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A factory class to create abstract LenticularImageTracker's, such that the Lenticular experience
 * isn't constrained by the tracker that we use.
 */
public interface LenticularImageTrackerFactory {

    /**
     * Creates a LenticularImageTracker
     * @param imageView - the {@link FadeImageView} that will be used by tracker
     * @param images - the images that the tracker will iterate over
     * @return - a Lenticular image tracker
     */
    LenticularImageTracker createLenticularImageTracker(FadeImageView imageView, List<Bitmap> images);
}
