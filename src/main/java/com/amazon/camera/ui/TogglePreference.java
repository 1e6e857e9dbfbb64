/*
 * Shows a checkbox preference as a pair of on/off RadioBarButtons inflated from the toggle_layout
 * widget layout. Each bind marks the button that matches the checked state and sends clicks from
 * both buttons to the preference's own click handling. It also applies the stored focusability
 * flag and then lets every TextView in the row wrap across lines instead of being cut short.
 */
package com.amazon.camera.ui;

import amazon.widget.RadioBarButton;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.camera.common.R;

public class TogglePreference extends CheckBoxPreference implements View.OnClickListener {
    private RadioBarButton mOnButton;
    private RadioBarButton mOffButton;
    /**
     * Read only inside onBindView, so a change made through setButtonsCanFocus shows on the next
     * bind, not on buttons already on screen.
     */
    private boolean mCanButtonsFocus = true;

    public TogglePreference(Context context) {
        super(context);

        setWidgetLayoutResource(R.layout.toggle_layout);
    }

    public TogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWidgetLayoutResource(R.layout.toggle_layout);
    }

    public void setButtonsCanFocus(boolean canFocus) {
        mCanButtonsFocus = canFocus;
    }

    @Override
    protected void onBindView(View view) {
        mOnButton = (RadioBarButton) view.findViewById(R.id.on_button);
        mOffButton = (RadioBarButton) view.findViewById(R.id.off_button);

        // Only one button is set checked here; the other is left as the layout or an earlier bind
        // left it.
        if (isChecked()) {
            mOnButton.setChecked(true);
        } else {
            mOffButton.setChecked(true);
        }

        mOnButton.setOnClickListener(this);
        mOffButton.setOnClickListener(this);

        mOnButton.setFocusable(mCanButtonsFocus);
        mOffButton.setFocusable(mCanButtonsFocus);

        // Runs before makeMultiline, so the row's text views are already bound by the parent class
        // when wrapping is turned on.
        super.onBindView(view);
        makeMultiline(view);
    }

    /**
     * Recurses through every nested ViewGroup, so TextViews at any depth lose single-line mode and
     * ellipsizing; other leaf views are left alone.
     */
    protected void makeMultiline(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup grp = (ViewGroup) view;
            for (int index = 0; index < grp.getChildCount(); index++) {
                makeMultiline(grp.getChildAt(index));
            }
        } else if (view instanceof TextView) {
            TextView t = (TextView) view;
            t.setSingleLine(false);
            t.setEllipsize(null);
        }
    }

    @Override
    public void onClick(View view) {
        // The view argument is ignored: either button runs the same inherited click handling as
        // tapping the row.
        super.onClick();
    }

    /**
     * Returns true only for an unmodified Enter or D-pad centre key on release; the matching
     * key-down returns false.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;

        if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
            && event.hasNoModifiers()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                super.onClick();
                handled = true;
            }
        }
        
        return handled;
    }
}
