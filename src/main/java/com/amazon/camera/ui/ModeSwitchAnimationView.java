/*
 * Contract for a view that plays a mode-switch animation, taking a listener and a snap-to-close
 * flag, with calls to clear and run it.
 */
package com.amazon.camera.ui;

import android.animation.Animator;

public interface ModeSwitchAnimationView {

    public void setSnapToClose(boolean snapToClose);
    public void setAnimationListener(Animator.AnimatorListener animationListener);
    public void clearAnimation();
    public void runModeSwitchAnimation();
}
