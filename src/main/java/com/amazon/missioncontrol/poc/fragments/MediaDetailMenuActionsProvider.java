/*
 * Forwards the media detail menu actions for one current media object to the
 * MissionControlInterface. setMediaObject must run before any action, because each action reads
 * mMediaObject and that field starts as null. Share and fullscreen pass the object straight
 * through, and edit does so only for images. Delete first asks for confirmation in a dialog shown
 * with the stored Context, and metrics are recorded only when the user confirms.
 */
package com.amazon.missioncontrol.poc.fragments;

import android.content.Context;

import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaDetailActionsInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.MissionControlInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;
import com.amazon.missioncontrol.poc.utilities.ConfirmDeleteItemsDialog;

public class MediaDetailMenuActionsProvider implements MediaDetailActionsInterface {

    private final Context mContext;
    private final MissionControlInterface mMC;
    private final MissionControlMetrics mMetrics;

    private MediaObjectInterface mMediaObject = null;

    public MediaDetailMenuActionsProvider(Context context, MissionControlInterface missionControl,
                                          MissionControlMetrics metrics) {
        mContext = context;
        mMC = missionControl;
        mMetrics = metrics;
    }

    @Override
    public void shareMedia() {
        mMC.onShared(mMediaObject);
    }

    @Override
    public void editMedia() {
        // Non-image media, and a null object, fail the instanceof test, so edit does nothing for
        // them.
        if (mMediaObject instanceof ImageInterface) {
            mMC.onWanded(mMediaObject, mMediaObject.getCaption());
        }
    }

    @Override
    public void deleteMedia() {
        onTrashed(mMediaObject);
    }

    @Override
    public void fullScreenMedia() {
        mMC.onFullscreen(mMediaObject);
    }

    @Override
    public void setMediaObject(MediaObjectInterface mediaObject) {
        mMediaObject = mediaObject;
    }

    private void onTrashed(final MediaObjectInterface mediaObject) {
        final ConfirmDeleteItemsDialog confirm = new ConfirmDeleteItemsDialog(mediaObject, mMC) {
            @Override
            protected void onConfirm() {
                // Trashes the dialog's mDeleteItems rather than mediaObject directly, then records
                // one single-item delete in metrics.
                mMC.onTrashed(mDeleteItems);
                mMetrics.onSingleItemDelete(mediaObject);
            }

            @Override
            protected void onCancel() {
            }
        };

        confirm.show(mContext);
    }
}
