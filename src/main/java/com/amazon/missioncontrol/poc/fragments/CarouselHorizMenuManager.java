/*
 * Drives a multi-select menu over a carousel through four states held in mMenuState. The
 * constructor finds the menu's views, wires their clicks and starts HIDDEN. showActionPicker moves
 * to PICK_ACTION. From there the share or delete icon switches to SHARE_ITEMS or DELETE_ITEMS and
 * then tells the actions provider. The close icon and the cancel button both go through reset back
 * to HIDDEN. The owner must call onCarouselSelectionChanged after each selection change, because
 * that is the only place the label text and the enabled state of the action button follow the
 * provider's selected count.
 */
package com.amazon.missioncontrol.poc.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.camera.R;
import com.amazon.camera.Util;
import com.amazon.missioncontrol.poc.interfaces.CarouselActionsInterface;

public class CarouselHorizMenuManager {
    public enum MenuState {
        HIDDEN,
        PICK_ACTION,
        DELETE_ITEMS,
        SHARE_ITEMS
    }

    private final CarouselActionsInterface mCarouselMenuActionsProvider;
    private final Context mContext;
    private final ViewGroup mSelectMenu;
    private final TextView mSelectText;
    private final ImageView mShareIcon;
    private final ImageView mDeleteIcon;
    private final ImageView mCloseIcon;
    private final Button mShareItemsButton;
    private final Button mDeleteItemsButton;
    private final Button mCancelButton;
    /**
     * Only setMenuState assigns this. The constructor ends by setting HIDDEN, so the field is
     * never null by the time a public method can run.
     */
    private MenuState mMenuState;

    public CarouselHorizMenuManager(Context context, CarouselActionsInterface menuActionsProvider, android.view.View v) {
        mCarouselMenuActionsProvider = menuActionsProvider;
        mContext = context;
        // The menu and its label are found under v, but every other control is found under
        // mSelectMenu. The multi_select_menu view must therefore exist in v, or the lookups that
        // follow fail.
        mSelectMenu = (ViewGroup) v.findViewById(R.id.multi_select_menu);
        mSelectText = (TextView) v.findViewById(R.id.multi_select_text);
        mShareIcon = (ImageView) mSelectMenu.findViewById(R.id.multi_select_share_icon);
        mDeleteIcon = (ImageView) mSelectMenu.findViewById(R.id.multi_select_delete_icon);
        mCloseIcon = (ImageView) mSelectMenu.findViewById(R.id.multi_select_close_icon);
        mShareItemsButton = (Button) mSelectMenu.findViewById(R.id.multi_select_share_items);
        mDeleteItemsButton = (Button) mSelectMenu.findViewById(R.id.multi_select_delete_items);
        mCancelButton = (Button) mSelectMenu.findViewById(R.id.multi_select_cancel);

        // The state changes before the provider is notified, so the provider already sees
        // isShareMode return true while enterShareMode runs. The delete icon below keeps the same
        // order.
        mShareIcon.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                setMenuState(MenuState.SHARE_ITEMS);
                mCarouselMenuActionsProvider.enterShareMode();
            }
        });

        mDeleteIcon.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                setMenuState(MenuState.DELETE_ITEMS);
                mCarouselMenuActionsProvider.enterDeleteMode();
            }
        });

        // Close and cancel run the same sequence: reset announces the cancel and hides the menu,
        // then the provider handles hiding.
        mCloseIcon.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                reset();
                mCarouselMenuActionsProvider.handleHideMenuAction();
            }
        });

        // The share-items and delete-items buttons leave the state unchanged. The menu stays in
        // its mode until reset is called.
        mShareItemsButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                mCarouselMenuActionsProvider.handleShareItemsAction();
            }
        });

        mDeleteItemsButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                mCarouselMenuActionsProvider.handleDeleteItemsAction();
            }
        });

        mCancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                reset();
                mCarouselMenuActionsProvider.handleHideMenuAction();
            }
        });

        // Without this initial state, the switch in onCarouselSelectionChanged would be given a
        // null enum before any state was set.
        setMenuState(MenuState.HIDDEN);
    }

    private void setMenuState(MenuState menuState) {
        mMenuState = menuState;
        // Each visible state shows and hides the whole set of children it cares about, so the
        // result does not depend on the previous state. HIDDEN hides only the container and leaves
        // the children's visibility as it was.
        switch (mMenuState) {
            case HIDDEN:
                Util.setViewsGone(mSelectMenu);
                break;
            case PICK_ACTION:
                Util.setViewsVisible(mSelectMenu,
                        mShareIcon,
                        mDeleteIcon,
                        mCloseIcon);

                Util.setViewsGone(mSelectText,
                        mDeleteItemsButton,
                        mShareItemsButton,
                        mCancelButton);

                mSelectMenu.announceForAccessibility(
                        mContext.getResources().getString(R.string.accessibility_multiselect_pick_action));
                break;
            case DELETE_ITEMS:
                Util.setViewsVisible(mSelectMenu,
                        mSelectText,
                        mDeleteItemsButton,
                        mCancelButton);

                Util.setViewsGone(mShareIcon,
                        mDeleteIcon,
                        mCloseIcon,
                        mShareItemsButton);

                mSelectText.setText(R.string.delete_items);
                // Clearing the description makes the plain label text the spoken text, instead of
                // a description left over from an earlier share count.
                mSelectText.setContentDescription(null);
                // The action button starts disabled no matter how many items are already selected.
                // It becomes enabled only when onCarouselSelectionChanged later sees a nonzero
                // count.
                mDeleteItemsButton.setEnabled(false);
                mSelectMenu.announceForAccessibility(
                        mContext.getResources().getString(R.string.accessibility_multiselect_delete_chosen));
                break;
            case SHARE_ITEMS:
                Util.setViewsVisible(mSelectMenu,
                        mSelectText,
                        mShareItemsButton,
                        mCancelButton);

                Util.setViewsGone(mShareIcon,
                        mDeleteIcon,
                        mCloseIcon,
                        mDeleteItemsButton);

                mSelectText.setText(R.string.share_photos);
                mSelectText.setContentDescription(null);
                mShareItemsButton.setEnabled(false);
                mSelectMenu.announceForAccessibility(
                        mContext.getResources().getString(R.string.accessibility_multiselect_share_chosen));
                break;
            default:
                break;
        }
    }

    public void onCarouselSelectionChanged() {
        // HIDDEN and PICK_ACTION fall to the default branch, so selection changes are ignored
        // unless a share or delete mode is active.
        switch (mMenuState) {
            case DELETE_ITEMS:
                if (mCarouselMenuActionsProvider.getSelectedItemsCount() == 0) {
                    mSelectText.setText(R.string.delete_items);
                    mDeleteItemsButton.setEnabled(false);
                    mSelectMenu.announceForAccessibility(
                            mContext.getResources().getString(R.string.accessibility_multiselect_delete_chosen));
                } else {
                    int count = mCarouselMenuActionsProvider.getSelectedItemsCount();
                    String tempString = mContext.getString(R.string.delete_items_selected_format);
                    // A count of exactly 1 switches to the singular format. A count of 3 keeps the
                    // plural format and formats it with 3.
                    if (count == 1) {
                        tempString = mContext.getString(R.string.delete_single_item_selected_format);
                    }
                    tempString = String.format(tempString, count);
                    mSelectText.setText(tempString);
                    mSelectText.announceForAccessibility(tempString);
                    mDeleteItemsButton.setEnabled(true);
                }
                break;
            case SHARE_ITEMS:
                // A count of zero puts back the label text and disabled button set on entry to
                // SHARE_ITEMS. Unlike the delete branch, it also sets the description explicitly
                // and announces it from the label as well as from the menu.
                if (mCarouselMenuActionsProvider.getSelectedItemsCount() == 0) {
                    mSelectText.setText(R.string.share_photos);
                    String accessibility = mContext.getString(R.string.share_photos);
                    mSelectText.setContentDescription(accessibility);
                    mSelectText.announceForAccessibility(accessibility);
                    mShareItemsButton.setEnabled(false);
                    mSelectMenu.announceForAccessibility(
                            mContext.getResources().getString(R.string.accessibility_multiselect_share_chosen));
                } else {
                    int count = mCarouselMenuActionsProvider.getSelectedItemsCount();
                    String tempString = mContext.getString(R.string.share_photos_selected_format);
                    // Both the visible and the spoken strings receive the count first and the
                    // limit of 50 second; with 7 items selected, each is formatted with (7, 50).
                    String accessibility = mContext.getString(R.string.share_photos_selected_format_accessibility);
                    // 50 is the maximum number of items that can be shared
                    mSelectText.setText(
                            String.format(tempString, count, 50));
                    accessibility = String.format(accessibility, count, 50);
                    mSelectText.setContentDescription(accessibility);
                    mSelectText.announceForAccessibility(accessibility);
                    mShareItemsButton.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The announcement is made before the state change, and it is sent from the cancel button even
     * when reset comes from the close icon.
     */
    public void reset() {
        mCancelButton.announceForAccessibility(
                mContext.getString(R.string.cancel_action_accessibility));
        setMenuState(MenuState.HIDDEN);
    }

    public void showActionPicker() {
        setMenuState(MenuState.PICK_ACTION);
    }

    public boolean isMenuVisible() {
        // Any state other than HIDDEN counts as visible, including PICK_ACTION.
        return !(mMenuState == MenuState.HIDDEN);
    }

    public boolean isChoosingMode() {
        return mMenuState == MenuState.PICK_ACTION;
    }

    public boolean isShareMode() {
        return mMenuState == MenuState.SHARE_ITEMS;
    }

    public boolean isDeleteMode() {
        return mMenuState == MenuState.DELETE_ITEMS;
    }
}
