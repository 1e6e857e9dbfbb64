package com.amazon.camera.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.OrientationEventListener;
import android.widget.TextView;

import com.amazon.camera.common.R;

/**
 * A toast shown inside the activity's window, turned to the device orientation. It shows its
 * message for a while, then takes itself away.
 */
public class RotateTextToast {
    /** How long the message stays, in ms (as a long toast). */
    private static final long TOAST_DURATION = 3500L;

    private final ViewGroup mLayoutRoot;
    private final View mToast;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            mLayoutRoot.removeView(mToast);
        }
    };

    /**
     * @param activity the activity whose window shows the toast
     * @param textResourceId the message
     * @param orientation the device orientation in degrees, or
     *            {@link OrientationEventListener#ORIENTATION_UNKNOWN} to keep it upright
     */
    public RotateTextToast(Activity activity, int textResourceId, int orientation) {
        mLayoutRoot = (ViewGroup) activity.getWindow().getDecorView();
        mToast = LayoutInflater.from(activity).inflate(R.layout.rotate_text_toast, mLayoutRoot, false);
        ((TextView) mToast.findViewById(R.id.message)).setText(textResourceId);
        final RotateLayout rotateLayout = (RotateLayout) mToast.findViewById(R.id.rotate_toast);
        rotateLayout.setOrientation(
                orientation == OrientationEventListener.ORIENTATION_UNKNOWN ? 0 : orientation, false);
    }

    public void show() {
        mLayoutRoot.addView(mToast);
        mToast.setVisibility(View.VISIBLE);
        mHandler.postDelayed(mHide, TOAST_DURATION);
    }
}
