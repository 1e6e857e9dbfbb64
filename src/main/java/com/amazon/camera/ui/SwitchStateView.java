package com.amazon.camera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.amazon.camera.R;

/**
 * A view for implementing a 2-option switch. Can be set to a specific state and announce state changes. The argument
 * strings from the attributes for this class are the Strings for the checked and unchecked values, respectively.
 *
 */
public class SwitchStateView extends Switch implements SelectableStateView, CompoundButton.OnCheckedChangeListener {
    /** The listener for this view's state changes. */
    private OnStateChangedListener m_stateListener;
    /** The listener for this view's checked changes. */
    private OnCheckedChangeListener m_checkedListener;
    /** The state to set to the view when it is checked. */
    private final String m_checkedValue;
    /** The state to set to the view when it is not checked. */
    private final String m_uncheckedValue;

    /** Constructor */
    public SwitchStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set the OnCheckedChanged listener to be this class's one. Makes it notify the listener of setting changes.
        // WARNING: Leaving this out will cause this class to not function because it listens through the listener.
        super.setOnCheckedChangeListener(this);

        // Get the XML argument values from the attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchStateView);
        // The defaults are "true" and "false" when the attributes are absent. getIndexCount visits
        // only the attributes actually set.
        String checkedValue = Boolean.TRUE.toString();
        String uncheckedValue = Boolean.FALSE.toString();
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
            case R.styleable.SwitchStateView_checkedValue:
                checkedValue = a.getString(attr);
                break;
            case R.styleable.SwitchStateView_uncheckedValue:
                uncheckedValue = a.getString(attr);
                break;
            }
        }
        a.recycle();

        m_checkedValue = checkedValue;
        m_uncheckedValue = uncheckedValue;
    }

    /** Constructor which doesn't take attributes. */
    SwitchStateView(Context context, String checkedValue, String uncheckedValue) {
        super(context);

        // This constructor must register itself too, because listeners are notified only through
        // onCheckedChanged.
        super.setOnCheckedChangeListener(this);
        m_checkedValue = checkedValue;
        m_uncheckedValue = uncheckedValue;
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.ui.SelectableStateView#setOnStateChangeListener(com.amazon.camera.ui.SelectableStateView.OnStateChangedListener)
     */
    @Override
    public void setOnStateChangeListener(OnStateChangedListener listener) {
        m_stateListener = listener;
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.ui.SelectableStateView#setState(java.lang.String, boolean)
     */
    @Override
    public void setState(String state, boolean notify) {
        // Remove the listener so that it can't be triggered by this.
        super.setOnCheckedChangeListener(null);

        // Get whether or not the state is the checked value to set and what the current checked state is.
        final boolean isStateChecked = m_checkedValue.equals(state);
        // Any value not equal to m_checkedValue unchecks the view. The old checked state is
        // captured before setChecked, so the test below compares the old and new states.
        final boolean isChecked = this.isChecked();

        // Set this object's checked state according to the state value.
        this.setChecked(isStateChecked);

        // The listener is re-registered before notifying, so later user toggles are reported
        // again.
        super.setOnCheckedChangeListener(this);

        // If necessary, notify the listener that the state has changed.
        if (notify && isStateChecked != isChecked) {
            // Listeners hear only of a real change. The state listener gets the raw argument, e.g.
            // setState("x", true) on a checked view reports "x" while getState() returns the
            // unchecked value.
            if (m_stateListener != null) {
                m_stateListener.onStateChanged(state);
            }
            if (m_checkedListener != null) {
                m_checkedListener.onCheckedChanged(this, isStateChecked);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.amazon.camera.ui.SelectableStateView#getState()
     */
    @Override
    public String getState() {
        return this.isChecked() ? m_checkedValue : m_uncheckedValue;
    }

    /* (non-Javadoc)
     * @see android.widget.CompoundButton#setOnCheckedChangeListener(android.widget.CompoundButton.OnCheckedChangeListener)
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // This stores the caller's listener instead of replacing the class's own, which stays
        // registered on the superclass. onCheckedChanged forwards to it.
        m_checkedListener = listener;
    }

    /* (non-Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both listeners are optional. Here the state listener always gets one of the two
        // configured values, mapped from the checked flag.
        if (m_stateListener != null) {
            m_stateListener.onStateChanged(isChecked ? m_checkedValue : m_uncheckedValue);
        }
        if (m_checkedListener != null) {
            m_checkedListener.onCheckedChanged(this, isChecked);
        }
    }
}
