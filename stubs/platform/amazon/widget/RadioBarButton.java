/*
 * Stand-in for the device widget library (amazon.widget), which no registry serves: one button of
 * a radio bar, an Android RadioButton (checking it in a RadioGroup unchecks the others).
 */
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioBarButton extends RadioButton {
    public RadioBarButton(final Context context) {
        super(context);
    }

    public RadioBarButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
