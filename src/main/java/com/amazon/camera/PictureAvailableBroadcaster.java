package com.amazon.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.camera.model.settings.SettingsModelImpl;

public class PictureAvailableBroadcaster {
    /** 
     * Extra set on the new picture broadcast when the picture is a rewind capture.
     * */
    public static final String EXTRAS_CAMERA_REWIND = "com.amazon.camera.extra.REWIND";

    /**
     * Every picture broadcast also sends this action, so receivers listening for either action are
     * notified.
     */
    private static final String NEW_PICTURE_COMPATIBILITY_INTENT = "com.android.camera.NEW_PICTURE";
    private final SettingsModelImpl mSettingsModel;

    public PictureAvailableBroadcaster(final SettingsModelImpl settingsModel) {
        this.mSettingsModel = settingsModel;
    }

    /**
     * If ImageReview is enabled, this will not broadcast, else, it will broadcast the new picture.
     * @param context
     * @param contentUri
     * @param rewind
     */
    public void broadcastNewPicture(final Context context, final Uri contentUri, final boolean rewind) {
        // While image review is enabled nothing is sent here, and broadcastNewPictureImmediate is
        // the only path that announces the picture.
        if (!mSettingsModel.isImageReviewEnabled()) {
            doBroadcastNewPicture(context, contentUri, rewind);
        }
    }

    /**
     * The same as {@link #broadcastNewPicture(Context, Uri, boolean)}, but broadcasts even if ImageReview is enabled.
     * @param context
     * @param contentUri
     * @param rewind
     */
    public void broadcastNewPictureImmediate(final Context context, final Uri contentUri, final boolean rewind) {
        doBroadcastNewPicture(context, contentUri, rewind);
    }

    /**
     * Broadcast new the new picture intent
     * @param context
     * @param contentUri
     * @param rewind
     */
    private void doBroadcastNewPicture(final Context context, final Uri contentUri, final boolean rewind) {
        final Intent intent = new Intent("android.hardware.action.NEW_PICTURE", contentUri);
        // The rewind extra is only added for rewind captures, so its absence means a normal
        // capture.
        if (rewind) {
            intent.putExtra(EXTRAS_CAMERA_REWIND, true);
        }
        context.sendBroadcast(intent);
        // The compatibility intent never carries the rewind extra.
        context.sendBroadcast(new Intent(NEW_PICTURE_COMPATIBILITY_INTENT, contentUri));
    }
}
