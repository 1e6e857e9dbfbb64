/*
 * Reports touch exploration state from the system AccessibilityManager and forwards its changes to
 * at most one app listener. The constructor builds a single framework listener. That listener
 * reads mListener at callback time and calls the enabled or disabled method. Setting a listener
 * stores it and registers the framework listener; removing clears it and unregisters. If the
 * framework returns no manager, the state query is false and nothing is registered.
 */
package com.amazon.camera;

import android.content.Context;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener;

import com.amazon.camera.utils.ArgumentValidationUtils;

/**
 * Uses AccessibilityManager to supply info on accessibility to the rest of the app
 */
public class TouchToExploreInfoProviderImpl implements TouchToExploreInfoProvider {
    private static final String TAG = TouchToExploreInfoProviderImpl.class.getSimpleName();

    /* May be null if the framework does not provide it */
    private final AccessibilityManager mAccessibilityManager;
    /**
     * A single instance is created once, so the same object can be added and later removed from
     * the manager.
     */
    private final TouchExplorationStateChangeListener mTouchExploreStateChangeListener;

    /**
     * Holds one listener at a time; each set call replaces the previous one.
     */
    private TouchToExploreChangeListener mListener;

    public TouchToExploreInfoProviderImpl(final Context context) {
        // The context is checked before getSystemService is called on it.
        ArgumentValidationUtils.validateNotNull(context, "context", TouchToExploreInfoProviderImpl.class);
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing manager is only logged; every later method checks for null instead of failing.
        if (mAccessibilityManager == null) {
            Log.w(TAG, "Got null AccessibilityManager from the framework");
        }

        mListener = null;

        mTouchExploreStateChangeListener = new TouchExplorationStateChangeListener() {
            @Override
            public void onTouchExplorationStateChanged(final boolean enabled) {
                // If no app listener is stored, for example after set was called with null, the
                // state change is dropped.
                if (mListener != null) {
                    if (enabled) {
                        mListener.onTouchToExploreEnabled();
                    } else {
                        mListener.onTouchToExploreDisabled();
                    }
                }
            }
        };
    }

    @Override
    public boolean isTouchToExploreEnabled() {
        // All three must hold: for example, touch exploration reported on while accessibility is
        // disabled still gives false.
        return mAccessibilityManager != null && mAccessibilityManager.isEnabled() && mAccessibilityManager.isTouchExplorationEnabled();
    }

    @Override
    public void setTouchToExploreChangeListener(final TouchToExploreChangeListener listener) {
        // The listener is stored before registration, so a callback arriving right after
        // registration already finds it.
        mListener = listener;

        if (mAccessibilityManager != null) {
            mAccessibilityManager.addTouchExplorationStateChangeListener(mTouchExploreStateChangeListener);
        }
    }

    @Override
    public void removeTouchToExploreChangeListener() {
        // Clearing first means a callback racing with unregistration is ignored rather than
        // delivered to a removed listener.
        mListener = null;

        if (mAccessibilityManager != null) {
            mAccessibilityManager.removeTouchExplorationStateChangeListener(mTouchExploreStateChangeListener);
        }
    }
}
