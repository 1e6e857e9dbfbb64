/*
 * Stand-in for the device widget library (amazon.widget), which no registry serves: a header bar
 * with a navigation (back) button and a title. A click on the navigation button calls the
 * listener's onNavigationClick.
 */
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HeaderActionBar extends LinearLayout {

    /** What the navigation button of the bar does. */
    public enum NavigationSetting {
        BACK
    }

    public interface OnHeaderActionBarClickListener {
        void onNavigationClick(NavigationSetting setting);

        void onActionClick(MenuItem item);
    }

    private final ImageButton mNavigationButton;
    private final TextView mTitleView;
    private OnHeaderActionBarClickListener mListener;

    public HeaderActionBar(final Context context) {
        this(context, null);
    }

    public HeaderActionBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mNavigationButton = new ImageButton(context);
        mNavigationButton.setImageResource(android.R.drawable.ic_menu_revert);
        mNavigationButton.setContentDescription("Navigate up");
        mNavigationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mListener != null) {
                    mListener.onNavigationClick(NavigationSetting.BACK);
                }
            }
        });
        addView(mNavigationButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        mTitleView = new TextView(context);
        mTitleView.setSingleLine(true);
        mTitleView.setTextAppearance(android.R.style.TextAppearance_Large);
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(final String title) {
        mTitleView.setText(title);
    }

    public void setOnHeaderActionBarClickListener(final OnHeaderActionBarClickListener listener) {
        mListener = listener;
    }
}
