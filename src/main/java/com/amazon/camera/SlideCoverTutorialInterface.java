/*
 * Lifecycle calls the camera screen makes on a cover tutorial. DefaultSlideCoverTutorial answers
 * every call with a no-op and always reports itself not visible.
 */
package com.amazon.camera;

public interface SlideCoverTutorialInterface {
    void onCameraChanged();

    void onResume();

    void onPause();

    boolean isVisible();

    public static class DefaultSlideCoverTutorial implements SlideCoverTutorialInterface {
        @Override
        public void onCameraChanged() {
            // No-op
        }

        @Override
        public void onResume() {
            // No-op
        }

        @Override
        public void onPause() {
            // No-op
        }

        @Override
        public boolean isVisible() {
            return false;
        }
    }
}
