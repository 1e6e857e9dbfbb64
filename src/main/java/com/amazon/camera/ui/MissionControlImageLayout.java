/*
 * Hosts the icon that toggles a mode through the hosting activity, when that activity implements
 * MissionControlInterface. Touch and key events on the icon are routed into this layout, which
 * asks the interface to toggle, then updates the activated state and the spoken accessibility
 * text; a cancelled touch hides the mode instead. Visibility depends on two fields, the
 * mShouldBeVisible flag and the last orientation, so setShouldBeVisible and setOrientation each
 * re-evaluate using the other's stored value.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.camera.R;
import com.amazon.camera.Util;
import com.amazon.camera.view.OrientationManagedRelativeLayout;
import com.amazon.missioncontrol.poc.interfaces.MissionControlInterface;

public class MissionControlImageLayout extends OrientationManagedRelativeLayout implements
        Rotatable, View.OnTouchListener, View.OnKeyListener {

    private View mMissionControlIcon;
    /**
     * Taken from the Context only when it implements the interface; the constructors leave it null
     * otherwise.
     */
    private MissionControlInterface mMissionControlInterface;
    private boolean mShouldBeVisible = false;
    /**
     * Starts at -1, and -1 % 180 is -1, so the layout stays hidden if it is made visible before
     * any orientation arrives.
     */
    private int mOrientation = -1;

    public MissionControlImageLayout(Context context) {
        super(context);
        if (context instanceof MissionControlInterface) {
            mMissionControlInterface = (MissionControlInterface)context;
        }
    }

    public MissionControlImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof MissionControlInterface) {
            mMissionControlInterface = (MissionControlInterface)context;
        }
    }

    @Override
    protected void onFinishInflate() {
        mMissionControlIcon = findViewById(R.id.mission_control_icon);
        // Icon touches and keys are forwarded to this layout's own handlers, so the icon is the
        // event target while the layout holds the logic.
        mMissionControlIcon.setOnTouchListener(this);
        mMissionControlIcon.setOnKeyListener(this);

        mMissionControlIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void setShouldBeVisible(boolean shouldBeVisible) {
        mShouldBeVisible = shouldBeVisible;
        if (mShouldBeVisible) {
            // Re-applies the last stored orientation without animation, so showing only takes
            // effect in a 0 or 180 degree orientation.
            setOrientation(mOrientation, false);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hands the icon's events to onTouchEvent so the icon and the layout share one gesture
        // handler.
        return onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (mShouldBeVisible) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP) {
                toggleMissionControl();
                ret = true;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture does not toggle; it hides the mode and clears the activated
                // state.
                mMissionControlInterface.hideMissionControlAndCloseMetrics();
                setActivated(false);
                ret = true;
            } else if (action == MotionEvent.ACTION_DOWN) {
                // Consuming DOWN is what lets the later UP or CANCEL of the same gesture be
                // delivered here.
                ret = true;
            }
        }
        // Stays false whenever the flag is off, so a hidden icon ignores touches.
        return ret;
    }

    @Override
    public void setContentDescription(final CharSequence contentDescription) {
        // The description is redirected to the icon, which is the view that receives focus and
        // events.
        mMissionControlIcon.setContentDescription(contentDescription);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = true;
        // Only key releases are handled while visible; presses, and any key while hidden, return
        // false.
        if (event.getAction() == KeyEvent.ACTION_UP && mShouldBeVisible) {
            final int keyCodeEvent = event.getKeyCode();
            if (keyCodeEvent == KeyEvent.KEYCODE_ENTER
                    || keyCodeEvent == KeyEvent.KEYCODE_NUMPAD_ENTER
                    || keyCodeEvent == KeyEvent.KEYCODE_SPACE) {
                toggleMissionControl();
            } else {
                // Other keys fall through to the default key-up handling, whose result is
                // returned.
                ret = super.onKeyUp(keyCode, event);
            }
        } else {
            ret = false;
        }

        return ret;
    }

    private void toggleMissionControl() {
        // The interface returns the new state: true means now on, so the icon is activated and its
        // description names the action that turns it off; false does the reverse.
        if (mMissionControlInterface.onToggleMissionControl()) {
            setActivated(true);
            announceForAccessibility(getResources().getString(
                    R.string.accessibility_mission_control_enabled));
            mMissionControlIcon.setContentDescription(getResources().getString(
                    R.string.accessibility_mission_control_toggle_off));
        } else {
            setActivated(false);
            announceForAccessibility(getResources().getString(
                    R.string.accessibility_mission_control_disabled));
            mMissionControlIcon.setContentDescription(getResources().getString(
                    R.string.accessibility_mission_control_toggle_on));
        }
    }

    @Override
    public void setOrientation(final int orientation, final boolean animation) {
        // Stored even while hidden so a later setShouldBeVisible(true) can use it.
        mOrientation = orientation;
        if (!mShouldBeVisible) {
            setVisibility(View.GONE);
        } else {
            // Worked: 0 and 180 show the layout, 90 and 270 hide it; the animation flag chooses a
            // fade over an immediate visibility change.
            if (orientation % 180 == 0) {
                if (animation) {
                    Util.fadeIn(this);
                } else {
                    setVisibility(View.VISIBLE);
                }
            } else {
                if (animation) {
                    Util.fadeOut(this);
                } else {
                    setVisibility(View.GONE);
                }
            }
        }
    }
}
