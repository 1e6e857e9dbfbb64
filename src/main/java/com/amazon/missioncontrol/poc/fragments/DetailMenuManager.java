/*
 * Connects four action buttons of a media detail view to the actions provider and adapts them to
 * the item being shown. The constructor wires each button's click straight to one provider call.
 * updateMenuButton, called with the current item, chooses which buttons are visible and where
 * forward focus goes from the trash button. updateShareButton changes the share button's
 * background and focus depending on whether touch exploration is on.
 */
package com.amazon.missioncontrol.poc.fragments;

import android.view.View;
import android.widget.ImageView;

import com.amazon.camera.R;
import com.amazon.camera.Util;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.LenticularImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaDetailActionsInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;

public class DetailMenuManager {
    private final MediaDetailActionsInterface mDetailMenuActionsProvider;
    private final ImageView mShareBtn;
    private final ImageView mWandBtn;
    private final ImageView mTrashBtn;
    private final ImageView mFullScreenBtn;

    public DetailMenuManager(MediaDetailActionsInterface detailMenuActionsProvider, android.view.View view) {
        mDetailMenuActionsProvider = detailMenuActionsProvider;
        mShareBtn = (ImageView) view.findViewById(R.id.share_btn);
        mWandBtn = (ImageView) view.findViewById(R.id.edit_btn);
        mTrashBtn = (ImageView) view.findViewById(R.id.trash_btn);
        mFullScreenBtn = (ImageView) view.findViewById(R.id.fullscreen_btn);

        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailMenuActionsProvider.shareMedia();
            }
        });

        mWandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailMenuActionsProvider.editMedia();
            }
        });

        mTrashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailMenuActionsProvider.deleteMedia();
            }
        });

        mFullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailMenuActionsProvider.fullScreenMedia();
            }
        });
    }

    public void updateMenuButton(MediaObjectInterface mediaItem) {
        // The type checks run in a fixed order: burst, then video, then lenticular, then anything
        // else. An item that implements more than one of these interfaces takes the first branch
        // that matches.
        if (mediaItem instanceof BurstInterface) {
            BurstInterface burst = (BurstInterface) mediaItem;
            // Bursts of more than 50 images cannot be shared
            if (burst.getImages().size() <= 50) {
                Util.setViewsVisible(mShareBtn);
            } else {
                Util.setViewsGone(mShareBtn);
            }

            Util.setViewsGone(mFullScreenBtn, mWandBtn);
            // Forward focus from trash is pointed past the hidden buttons: bursts go to the view
            // pager, videos and lenticular images to full screen, and other items to edit.
            mTrashBtn.setNextFocusForwardId(R.id.viewpager);
        } else if (mediaItem instanceof VideoInterface) {
            Util.setViewsVisible(mFullScreenBtn, mShareBtn);
            Util.setViewsGone(mWandBtn);
            mTrashBtn.setNextFocusForwardId(R.id.fullscreen_btn);
        } else if (mediaItem instanceof LenticularImageInterface) {
            Util.setViewsVisible(mFullScreenBtn);
            Util.setViewsGone(mWandBtn, mShareBtn);
            mTrashBtn.setNextFocusForwardId(R.id.fullscreen_btn);
        } else {
            // This branch makes all three buttons visible again, so a button hidden for an earlier
            // burst or lenticular item comes back for an ordinary image.
            Util.setViewsVisible(mFullScreenBtn, mWandBtn, mShareBtn);
            mTrashBtn.setNextFocusForwardId(R.id.edit_btn);
        }
    }

    public void updateShareButton(boolean isTouchToExploreEnabled) {
        if (isTouchToExploreEnabled) {
            // With touch exploration on, the focus background is removed and the button takes
            // focus in touch mode. With it off, the bg_focusable background is restored, but focus
            // is not moved.
            mShareBtn.setBackground(null);
            mShareBtn.requestFocusFromTouch();
        } else {
            mShareBtn.setBackgroundResource(R.drawable.bg_focusable);
        }
    }
}
