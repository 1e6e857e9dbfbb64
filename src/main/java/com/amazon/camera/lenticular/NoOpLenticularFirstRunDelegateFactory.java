/*
 * Hands out a new no-op first-run delegate on each request, ignoring the view, preferences and
 * activity passed in.
 */
package com.amazon.camera.lenticular;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

public class NoOpLenticularFirstRunDelegateFactory implements LenticularFirstRunDelegateFactory {
    @Override
    public LenticularFirstRunDelegate getDelegate(View parentView, SharedPreferences keyValueStore, Activity activity) {
        return new NoOpLenticularFirstRunDelegate();
    }
}
