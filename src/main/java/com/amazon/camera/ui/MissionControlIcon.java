package com.amazon.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.domain.MissionControlImage;
import com.amazon.missioncontrol.poc.interfaces.MissionControlInterface;

/**
 * A custom {@link TwoStateImageView} that listens for touches on the {@link MissionControlIcon}.
 * The event to toggle Mission Control Overlay is passed to the
 * {@link MissionControlInterface} provided by the context.
 *
 */
public class MissionControlIcon extends TwoStateImageView implements View.OnTouchListener,
        View.OnKeyListener {

    private static final String TAG = MissionControlImage.class.getSimpleName();

    private MissionControlInterface mMissionControlInterface;
    // Keep track manually so that the pressed/activated/selected states don't affect this
    private boolean mShouldBeVisible = false;

    /* Constructor */
    public MissionControlIcon(Context context) {
        super(context);
        // The interface is taken only from the hosting context. The touch and key handlers call it
        // unconditionally, so the context must implement it.
        if (context instanceof MissionControlInterface) {
            mMissionControlInterface = (MissionControlInterface) context;
        }
    }

    /* Constructor */
    public MissionControlIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof MissionControlInterface) {
            mMissionControlInterface = (MissionControlInterface) context;
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        // Set a touch listener on this view so that this case can be handled separately
        setOnTouchListener(this);
        // Set a key listener so the keyboard events are consumed
        setOnKeyListener(this);
        // Set an empty click listener so clicks are handled only through the touch and key listeners
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // This tracks only what callers ask for. INVISIBLE and GONE both count as hidden, and
        // pressed, activated or selected changes never touch the flag.
        mShouldBeVisible = visibility == View.VISIBLE; // else gone or invisible
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Listener touches are routed through onTouchEvent, so both paths share one handler and
        // one return value.
        return onTouchEvent(event);
    }

    /**
     * Toggles Mission Control on release and hides it on cancel, while the icon should be visible.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = false;
        // While hidden, every touch returns false and stays unconsumed.
        if (mShouldBeVisible) {
            // A visible but disabled icon still consumes touches, so they do nothing and are not
            // handled elsewhere.
            if (!isEnabled()) {
                // Noop but set retVal to true
                retVal = true;
            } else {
                switch (event.getAction()) {
                // Toggle when pressed and released unless cancelled
                case MotionEvent.ACTION_UP:
                    toggleMissionControl();
                    retVal = true;
                    break;
                // A cancelled gesture hides Mission Control and clears the activated look instead
                // of toggling.
                case MotionEvent.ACTION_CANCEL:
                    mMissionControlInterface.hideMissionControlAndCloseMetrics();
                    setActivated(false);
                    retVal = true;
                    break;
                // Consuming DOWN is what lets this view receive the later UP or CANCEL of the same
                // gesture.
                case MotionEvent.ACTION_DOWN:
                    retVal = true;
                    break;
                }
            }
        }
        return retVal;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnKeyListener#onKey(android.view.View,
     * int, android.view.KeyEvent)
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean retVal = false;
        // Only key releases act. Key-down events, and any key while hidden, return false.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (mShouldBeVisible) {
                int keyEvent = event.getKeyCode();
                switch (keyEvent) {
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_ENTER:
                    toggleMissionControl();
                    retVal = true;
                    break;
                default:
                    // Other keys fall back to the default key-up handling and return its result.
                    retVal = super.onKeyUp(keyCode, event);
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Method for toggling the state of the mission control button view.
     * Enables or disables Mission Control through the interface and updates
     * the activated state and accessibility text to match.
     */
    private void toggleMissionControl() {
        // The return value is taken as the new state, with true meaning enabled. The content
        // description then names the action the next toggle will perform.
        if (mMissionControlInterface.onToggleMissionControl()) {
            setActivated(true);
            announceForAccessibility(getResources().getString(
                    R.string.accessibility_mission_control_enabled));
            setContentDescription(getResources().getString(
                    R.string.accessibility_mission_control_toggle_off));
        } else {
            setActivated(false);
            announceForAccessibility(getResources().getString(
                    R.string.accessibility_mission_control_disabled));
            setContentDescription(getResources().getString(
                    R.string.accessibility_mission_control_toggle_on));
         }
    }
}
