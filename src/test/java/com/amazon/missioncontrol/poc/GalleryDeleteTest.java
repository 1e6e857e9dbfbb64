/*
 * Checks deletion from the gallery in three ways: the trash button of the detail preview, the
 * multi-select delete after a long press, and a cancel in the confirmation dialog. Each test takes
 * captures through Roll, opens the strip, acts, and answers the dialog with answer. It then
 * compares the MediaStore rows, read newest first by rows, and the files found through path with
 * what the strip and pager show.
 */
package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;
import com.amazon.missioncontrol.poc.adapters.ImagePreviewAdapter;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The trash button and the multi-select delete remove files and MediaStore rows. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDeleteTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void trashDeletesTheItemAndTheViewsMoveOn() throws Exception {
        AmazonCameraActivity activity = Roll.launch();
        Uri oldest = Roll.shoot(activity);
        Uri middle = Roll.shoot(activity);
        Uri newest = Roll.shoot(activity);
        Roll.openGallery(activity);
        // The path is read before the delete, while the MediaStore row still exists to resolve it.
        File middleFile = new File(path(activity, middle));

        // The strip lists newest first, so position 1 is the middle photo.
        Roll.strip(activity).getChildAt(1).performClick();
        Start.settle();
        activity.findViewById(R.id.trash_btn).performClick();
        answer(activity, R.id.rotate_dialog_button1);

        assertFalse(middleFile.exists());
        // Only the middle row is gone, and the other two keep their newest-first order.
        assertEquals(List.of(newest, oldest), rows(activity));
        assertEquals(2, Roll.strip(activity).getChildCount());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertTrue(pager.isShown());
        // After the delete the preview stays open and moves on to the next older item, here the
        // oldest photo.
        assertEquals(oldest, ((ImagePreviewAdapter) pager.getAdapter())
                .getMediaObject(pager.getCurrentItem()).getUri());
    }

    @Test
    public void longPressSelectsSeveralItemsAndDeletesThemAtOnce() throws Exception {
        AmazonCameraActivity activity = Roll.launch();
        Roll.burst(activity, 3);
        Roll.shoot(activity);
        Uri newest = Roll.shoot(activity);
        Roll.openGallery(activity);

        // The long press shows the multi-select menu. Its delete icon starts the selection that
        // the taps below fill.
        Roll.strip(activity).getChildAt(0).performLongClick();
        activity.findViewById(R.id.multi_select_delete_icon).performClick();
        // Positions 1 and 2 are the older photo and the burst. The newest photo at 0 is left out.
        Roll.strip(activity).getChildAt(1).performClick();
        Roll.strip(activity).getChildAt(2).performClick();
        // A burst counts as all of its frames in the selection text: 3 frames plus the photo gives
        // "4 items selected".
        int frames = ((BurstInterface) Roll.strip(activity).getAdapter().getItem(2)).getImages().size();
        assertEquals((frames + 1) + " items selected",
                ((TextView) activity.findViewById(R.id.multi_select_text)).getText().toString());
        activity.findViewById(R.id.multi_select_delete_items).performClick();
        answer(activity, R.id.rotate_dialog_button1);

        // Only the newest photo remains: every burst frame went with the burst item.
        assertEquals(List.of(newest), rows(activity));
        assertEquals(1, Roll.strip(activity).getChildCount());
        assertFalse(activity.findViewById(R.id.multi_select_menu).isShown());
    }

    @Test
    public void cancelInTheDialogDeletesNothing() throws Exception {
        AmazonCameraActivity activity = Roll.launch();
        Roll.shoot(activity);
        Roll.openGallery(activity);

        Roll.strip(activity).getChildAt(0).performClick();
        Start.settle();
        activity.findViewById(R.id.trash_btn).performClick();
        // button2 cancels the dialog, where button1 in the tests above confirms it.
        answer(activity, R.id.rotate_dialog_button2);

        assertEquals(1, rows(activity).size());
        assertTrue(new File(path(activity, rows(activity).get(0))).exists());
        assertEquals(1, Roll.strip(activity).getChildCount());
    }

    /** Taps a button of the confirmation dialog that the delete put up. */
    private static void answer(AmazonCameraActivity activity, int button) {
        // The dialog must be shown before a button is pressed, so a delete that skips the
        // confirmation fails here.
        assertTrue(activity.getWindow().getDecorView().findViewById(R.id.rotate_dialog_root_layout).isShown());
        activity.getWindow().getDecorView().findViewById(button).performClick();
        Start.settle();
    }

    private static List<Uri> rows(AmazonCameraActivity activity) {
        List<Uri> rows = new ArrayList<>();
        // Sorting by DATE_TAKEN descending matches the strip's newest-first order, so uri lists
        // compare directly. Each row's _id is appended to the table uri to rebuild the item's uri.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            while (c.moveToNext()) {
                rows.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0)));
            }
        }
        return rows;
    }

    private static String path(AmazonCameraActivity activity, Uri uri) {
        try (Cursor c = activity.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA},
                null, null, null)) {
            // The row is assumed to exist; callers only pass uris of rows that are present.
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
