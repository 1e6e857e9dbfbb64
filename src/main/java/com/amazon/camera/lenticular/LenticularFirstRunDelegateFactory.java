/*
 * Contract for building a LenticularFirstRunDelegate from a root view, shared preferences and the
 * parent activity.
 */
package com.amazon.camera.lenticular;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

public interface LenticularFirstRunDelegateFactory {
    LenticularFirstRunDelegate getDelegate(View rootView, SharedPreferences preferences,
        Activity parentActivity);
}
