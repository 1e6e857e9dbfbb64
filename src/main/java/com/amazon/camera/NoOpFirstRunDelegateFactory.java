package com.amazon.camera;

import android.content.SharedPreferences;
import android.view.View;

/**
 * A {@link FirstRunDelegateFactory} that always returns a {@link NoOpFirstRunDelegate}.
 */
public class NoOpFirstRunDelegateFactory implements FirstRunDelegateFactory {

    public NoOpFirstRunDelegateFactory() {
        // default constructor
    }

    @Override
    public FirstRunDelegate getDelegate(View cameraView, SharedPreferences prefs) {
        // Returns a new instance on every call. The view and preferences are ignored.
        return new NoOpFirstRunDelegate();
    }

}
