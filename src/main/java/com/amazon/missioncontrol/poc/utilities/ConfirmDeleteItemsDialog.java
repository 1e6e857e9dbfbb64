/*
 * Asks the user to confirm deleting one or more media items and passes the answer to a subclass. A
 * constructor fixes the item list. show builds the strings from resources and hands a two-button
 * alert to the MissionControlInterface. The delete button's Runnable calls onConfirm and the
 * cancel button's calls onCancel, so subclasses decide what each answer does; this class deletes
 * nothing itself.
 */
package com.amazon.missioncontrol.poc.utilities;

import android.content.Context;

import com.amazon.camera.R;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.MissionControlInterface;

import java.util.ArrayList;

@SuppressWarnings({"CanBeFinal", "WeakerAccess", "unused"})
public abstract class ConfirmDeleteItemsDialog {

    protected final MissionControlInterface mMC;

    protected final ArrayList<MediaObjectInterface> mDeleteItems;

    // Wraps a single item in a new one-element list. A null item throws at once, but mc is stored
    // as given, and show needs it to be non-null.
    public ConfirmDeleteItemsDialog(MediaObjectInterface deleteItem, MissionControlInterface mc) {
        if ( deleteItem == null ) throw new IllegalArgumentException("MediaObjectInterface supplied is null");
        mDeleteItems = new ArrayList<>(1);
        mDeleteItems.add(deleteItem);
        mMC = mc;
    }

    // Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
    // are seen here. A null or empty list is rejected, so usePluralContent always has at least one
    // item.
    public ConfirmDeleteItemsDialog(ArrayList<MediaObjectInterface> deleteItems, MissionControlInterface mc) {
        if ( deleteItems == null || deleteItems.isEmpty() ) throw new IllegalArgumentException("ArrayList supplied is null or empty");
        mDeleteItems = deleteItems;
        mMC = mc;
    }

    public void show(Context context) {
        String message = context.getString(
                usePluralContent()  ?  R.string.delete_dialog_content_plural : R.string.delete_dialog_content_singular
        );
        String deleteString = context.getString(R.string.delete);
        String cancelString = context.getString(R.string.cancel);
        Runnable primaryAction = new Runnable() {
            @Override
            public void run() {
                onConfirm();
            }
        };
        Runnable secondaryAction = new Runnable() {
            @Override
            public void run() {
                onCancel();
            }
        };
        // The title argument is null. deleteString is paired with primaryAction and cancelString
        // with secondaryAction.
        mMC.showAlertDialog(null, message, deleteString, primaryAction, cancelString, secondaryAction);
    }

    private boolean usePluralContent() {
        // more than one item to delete, or a single Burst with a number of images other than 1, is plural content
        // else it is singular content
        boolean usePlural;

        if ( mDeleteItems.size() == 1 ) {
            // the list contains 1 object
            MediaObjectInterface item = mDeleteItems.get(0);
            // Examples: one Burst of 3 images gives plural. One Burst of 1 image, or one plain
            // image, gives singular. A Burst with 0 images also gives plural, since 0 != 1.
            usePlural = ( item instanceof BurstInterface ) && ( ((BurstInterface)item).getImages().size() != 1 );
        } else {
            usePlural = true;
        }
        return usePlural;
    }

    protected abstract void onConfirm();

    protected abstract void onCancel();

}
