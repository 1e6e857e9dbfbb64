package com.amazon.camera;

import android.content.SharedPreferences;
import android.view.View;

/**
 * The FirstRunDelegate interface is responsible for overseeing the first run user experience. This interface specifies
 * the factory methods which provide appropriate first run experience delegates.
 */
public interface FirstRunDelegateFactory {

    /**
     * Retrieves the first run delegate.
     *
     * @param rootView          The root view to apply delegate actions to.
     * @param prefs             Shared preferences.
     * @return                  The first run delegate.
     */
    public FirstRunDelegate getDelegate(View rootView, SharedPreferences prefs);

}
