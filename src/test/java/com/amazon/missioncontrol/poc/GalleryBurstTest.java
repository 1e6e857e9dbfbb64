/*
 * Checks that a burst shows as one strip item carrying its frame count, expands in place into one
 * item per frame when tapped, and folds back into one item from the close button on its last
 * frame. The roll holds a burst and then a single photo, so with newest first the photo sits at
 * position 0 and the burst at position 1.
 */
package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on a burst lays its photos out in the strip; its close button folds them again. */
@RunWith(RobolectricTestRunner.class)
public class GalleryBurstTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void burstExpandsInlineAndItsCloseButtonFoldsIt() {
        AmazonCameraActivity activity = Roll.launch();
        Roll.burst(activity, 3);
        Roll.shoot(activity);
        Roll.openGallery(activity);
        // The frame count is read from the burst's model rather than assumed: Roll.burst releases
        // the shutter once the counter reaches at least 3, so more frames can be saved.
        int frames = ((BurstInterface) Roll.strip(activity).getAdapter().getItem(1)).getImages().size();
        assertTrue(frames >= 3);
        assertEquals(String.valueOf(frames), text(Roll.strip(activity).getChildAt(1), R.id.carousel_count));

        Roll.strip(activity).getChildAt(1).performClick();
        Start.settle();

        // Expanded, the burst item is replaced by its frames: with 3 frames the adapter holds the
        // photo plus 3, so 4 items.
        assertEquals(1 + frames, Roll.strip(activity).getAdapter().getCount());
        for (int i = 1; i <= 2; i++) {
            View frame = Roll.strip(activity).getChildAt(i);
            // Each frame shows its 1-based place as "i/", with the burst total in the count view
            // beside it.
            assertEquals(i + "/", text(frame, R.id.carousel_index));
            assertEquals(String.valueOf(frames), text(frame, R.id.carousel_count));
        }
        // Scrolling to the last frame lays it out as the strip's rightmost child, the one that
        // carries the close button.
        Roll.strip(activity).smoothScrollToPosition(frames);
        Start.settle();
        View last = Roll.strip(activity).getChildAt(Roll.strip(activity).getChildCount() - 1);
        assertEquals(frames + "/", text(last, R.id.carousel_index));
        View close = last.findViewById(R.id.contract);
        assertTrue(close.isShown());

        close.performClick();
        Start.settle();

        // Folded again, the strip holds the photo and one burst item, whose spoken description
        // starts with the frame count.
        assertEquals(2, Roll.strip(activity).getAdapter().getCount());
        assertTrue(Roll.items(activity).get(1).startsWith("Burst of " + frames + " photos"));
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
