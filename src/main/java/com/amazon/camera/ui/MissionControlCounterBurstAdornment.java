/*
 * A burst counter adornment that uses its own exit animation when a burst ends sideways while the
 * hosting context reports mission control visible; in every other case the parent's behaviour
 * runs. The custom path brings the view to the front and plays an animation loaded from resources.
 * When that animation ends, it hides both this view and the adornment layout and resets
 * translation.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.interfaces.MissionControlInterface;

public class MissionControlCounterBurstAdornment extends SimpleCounterBurstAdornment {

    private final Animation mMissionControlEnabledExitAnimation;

    public MissionControlCounterBurstAdornment(Context context, AttributeSet attrs) {
        super(context, attrs);
       
        mMissionControlEnabledExitAnimation = AnimationUtils
                .loadAnimation(this.getContext(), R.anim.burst_adorner_to_mc);

    }

    @Override
    public void onBurstCaptureEnded(int orientation) {
        // Example: orientation 90 or 270 with mission control visible takes the custom path; 0,
        // 180, or any orientation with it hidden uses the parent.
        if(shouldUseParentAnimation(orientation)) {
            super.onBurstCaptureEnded(orientation);
        } else {
            initializeExitAnimation(orientation);
            //Draw this view over everything else in its container
            bringToFront();
            //Invalidate the parent so the new drawing order is applied
            ((ViewGroup)getParent()).invalidate();
            startAnimation(mMissionControlEnabledExitAnimation);
        }
    }

    @Override
    protected void initializeExitAnimation(int orientation) {
        if(shouldUseParentAnimation(orientation)) {
            super.initializeExitAnimation(orientation);
        } else {
            mMissionControlEnabledExitAnimation
                    .setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setVisibility(View.GONE);
                            // Translation returns to zero so the next burst starts from the
                            // laid-out position.
                            mAdornmentLayout.setVisibility(View.GONE);
                            setTranslationX(0);
                            setTranslationY(0);
                            ((ViewGroup)getParent()).invalidate();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
        }
    }

    @Override
    protected void clearAnimations() {
        if (mMissionControlEnabledExitAnimation != null) {
            mMissionControlEnabledExitAnimation.cancel();
        }
        super.clearAnimations();
    }


    private boolean shouldUseParentAnimation(int orientation) {
        // Short-circuit: the context is cast to MissionControlInterface only for sideways
        // orientations, and in that case it must implement that interface.
        return orientation % 180 != 90 ||
                !((MissionControlInterface)(getContext())).isMissionControlVisible();

    }
}
