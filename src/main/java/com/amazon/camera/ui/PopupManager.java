/*
 * Keeps one PopupManager per Context in a static map so views can learn when another popup is
 * shown. Listeners are grouped per Fragment and keyed by view; notifyShowPopup calls every
 * registered listener except those registered for the showing view itself. removeFragmentViews
 * drops a fragment's group and removeInstance drops the whole manager, so the next getInstance for
 * that Context starts empty.
 */
package com.amazon.camera.ui;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class PopupManager {
    public interface OnOtherPopupShowedListener {
        public void onOtherPopupShowed();
    }

    private static HashMap<Context, PopupManager> sMap = new HashMap<Context, PopupManager>();
    private HashMap<Fragment, Map<View, OnOtherPopupShowedListener>> mListeners =
            new HashMap<Fragment, Map<View, OnOtherPopupShowedListener>>();

    private PopupManager() {
    }

    public void notifyShowPopup(View view) {
        for (Map<View, OnOtherPopupShowedListener> value : mListeners.values()) {
            for (View otherView : value.keySet()) {
                // Reference comparison: only the exact view passed in is skipped, in every
                // fragment where it is registered.
                if (view != otherView) {
                    value.get(otherView).onOtherPopupShowed();
                }
            }
        }
    }

    public void setOnOtherPopupShowedListener(Fragment fragment, View view,
            OnOtherPopupShowedListener listener) {
        Map<View, OnOtherPopupShowedListener> map = mListeners.get(fragment);
        if (map == null) {
            map = new HashMap<View, OnOtherPopupShowedListener>();
            mListeners.put(fragment, map);
        }
        // A second registration for the same view in the same fragment replaces the first
        // listener.
        map.put(view, listener);
    }

    public static PopupManager getInstance(Context context) {  
        if (!sMap.containsKey(context)) {
            sMap.put(context, new PopupManager());
        }
        return sMap.get(context);
    }  
    
    public void removeFragmentViews(Fragment fragment) {
        mListeners.remove(fragment);
    }
    
    public static void removeInstance(Context context) {
        sMap.remove(context);
    }
}
