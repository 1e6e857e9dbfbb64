package com.amazon.camera.nitro;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.amazon.camera.ui.ClipboardImageView;
import com.amazon.clipboard.AmazonClipboardManager;
import com.amazon.fireos.capability.Capability;
import com.amazon.sipflow.HeatZoneHandler;
import com.amazon.sipflow.SipFlowResult;
import com.amazon.sipflow.SipHelper;

/**
 * Implements TabletSipFlowManager
 */
public class TabletSipFlowManagerImpl implements TabletSipFlowManager {
    private AmazonClipboardManager mClipboardManager;
    private final Context mContext;

    private static final String TAG = TabletSipFlowManagerImpl.class.toString();

    public TabletSipFlowManagerImpl(final Context context) {
        this.mContext = context;
    }

    @Override
    public void attachSipView(final View view) {
        // Register this as both the sip flow handler and the heat zone handler of the view
        SipHelper.setSippable(view, this, this, false);
    }

    /**
     * @param v   The view that is currently being hovered over
     * @param x   The x position of the user's tap
     * @param y   The y position of the user's tap
     * @return A {@link HeatZoneHandler.HeatZoneData} instance representing
     * the interactive regions for this view.
     */
    @Override
    public HeatZoneHandler.HeatZoneData onHover(final View v, final float x, final float y) {
        // The zone spans the whole view in its own coordinates. A view with left 10, right 110,
        // top 0 and bottom 50 gives Rect(0, 0, 100, 50); x and y are ignored.
        final Rect rect = new Rect(0, 0, v.getRight() - v.getLeft(), v.getBottom() - v.getTop());
        return new HeatZoneData(rect);
    }

    /**
     * @param v          The View that has been touched
     * @param sessionId  Used to identify the current sip session.
     */
    @Override
    public void cancelSipFlow(final View v, final int sessionId) {
        // nothing to do here
    }

    /**
     * @param v          The View that has been touched
     * @param sessionId  Used to identify the current sip session.
     */
    @Override
    public void onAnimationComplete(final View v, final int sessionId) {
        // nothing to do here
    }

    /**
     * @param v          The view that has been touched
     * @param x          The x position of the user's touch
     * @param y          The y position of the user's touch
     * @param sessionId  Used to identify the current sip session.
     */
    @Override
    public void onSipFlow(final View v, final float x, final float y, final int sessionId) {
        final Rect rect = new Rect(0, 0, v.getRight() - v.getLeft(), v.getBottom() - v.getTop());
        // The success result is sent before the clipboard check, so the sip completes even on
        // devices without the clipboard feature.
        final SipFlowResult res = new SipFlowResult(true, rect);
        SipHelper.sendSipFlowResult(v, res, sessionId);
        // Copy the image to the clipboard only if the device supports it
        if(!Capability.isFeatureAvailable("AMAZON_CLIPBOARD")) {
            Log.i(TAG, "Do not support clipboard");
        } else {
            // Looked up again on every sip flow; the field only holds the most recent manager.
            mClipboardManager = (AmazonClipboardManager) mContext.getSystemService(
                    "amzClipboard");
            // Every view attached through attachSipView must be a ClipboardImageView, otherwise
            // this cast throws ClassCastException.
            final ClipboardImageView imageView = (ClipboardImageView) v;
            final SendToClipboardTask sendToClipboardTask = new SendToClipboardTask(
                    mClipboardManager, imageView);
            // AsyncTask.execute must be called on the main thread; the copy itself runs in the
            // background.
            sendToClipboardTask.execute();
        }
    }
}
