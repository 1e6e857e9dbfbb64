/*
 * Stand-in for the device sip-flow library (com.amazon.sipflow), which no registry serves: tells
 * which region of a sippable view a sip may start in (see SipHelper).
 */
package com.amazon.sipflow;

import android.graphics.Rect;
import android.view.View;

public interface HeatZoneHandler {
    /** The zone under (x, y) in the view's coordinates, or null where no sip may start. */
    HeatZoneData onHover(View v, float x, float y);

    /** A region of a view, in the view's coordinates. */
    class HeatZoneData {
        private final Rect mRect;

        public HeatZoneData(final Rect rect) {
            mRect = rect;
        }

        public Rect getRect() {
            return mRect;
        }
    }
}
