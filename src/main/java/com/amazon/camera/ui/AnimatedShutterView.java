package com.amazon.camera.ui;

/**
 * Something that has shutter closing animation.
 */
public interface AnimatedShutterView {

    /**
     * Animate a partial shutter closed.
     *
     * @param startRatio float between 0 and 1 where 1 is fully open and 0 is fully closed
     * @param endRatio float between 0 and 1 where 1 is fully open and 0 is fully closed
     * @param animateQuickly if true, use a faster animation speed
     */
    public void animatePartialShutter(float startRatio, float endRatio, boolean animateQuickly);

    /**
     * Animate the shutter closing completely and then re-opening
     */
    public void animateShutter();

    public void animateBurstStart();

    public void animateBurstFrame();

    public void animateBurstEnd();

    public void setListener(ShutterAnimationCompleteListener listener);

    public void clearShutterAnimation();

    /**
     * Same signature as View#announceForAccessibility, so a View implementing this interface
     * satisfies it as is.
     */
    void announceForAccessibility(CharSequence text);

    /**
     * Notified through setListener when a shutter animation finishes.
     */
    interface ShutterAnimationCompleteListener {
        public void onShutterAnimationComplete();
    }

}
