package com.amazon.camera.covertutorial;

/**
 * Interface to SlideCoverTutorial.
 * <p>
 * This interface exists so that it is possible to have no op implementation of the {@link SlideCoverTutorial}. The
 * actual instance: {@link SlideCoverTutorial} needs the window decorations to compute values. There is no such notion
 * in the test environment.
 */
public interface SlideCoverTutorialInterface {

    /**
     * Called when the CameraController changes its CameraProxy.
     */
    void onCameraChanged();

    /**
     * Called when this Activity is resumed.
     */
    void onResume();

    /**
     * Called when this Activity is paused.
     */
    void onPause();

    /**
     * @return <code>true</code> when the tutorial is currently shown.
     */
    boolean isVisible();

    /**
     * No op implementation of  {@link SlideCoverTutorialInterface}.
     */
    public static class NoOpSlideCoverTutorial implements SlideCoverTutorialInterface {

        /**
         * The lifecycle hooks are empty, so callers can invoke them unconditionally without
         * checking which implementation they hold.
         */
        @Override
        public void onCameraChanged() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public boolean isVisible() {
            // Always reports the tutorial as hidden, so callers treat a device without the
            // tutorial as having nothing on screen.
            return false;
        }

    }


}
