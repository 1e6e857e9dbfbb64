/*
 * Checks sharing from the gallery, both from the detail share button and from the strip's
 * multi-select share. Both end in a chooser, and chosen unwraps the intent inside it. A single
 * item goes as ACTION_SEND with its uri in EXTRA_STREAM, and a selection as ACTION_SEND_MULTIPLE
 * with a list of uris.
 */
package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

/**
 * One item is sent with ACTION_SEND, a selection of photos with ACTION_SEND_MULTIPLE, in a
 * chooser; videos and lenticular photos can't be picked for a selection.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryShareTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void shareButtonSendsTheItem() throws Exception {
        AmazonCameraActivity activity = Roll.launch();
        Uri photo = Roll.shoot(activity);
        Roll.openGallery(activity);

        Roll.strip(activity).getChildAt(0).performClick();
        Start.settle();
        activity.findViewById(R.id.share_btn).performClick();

        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void selectionIsSentTogetherWithoutVideosAndLenticulars() throws Exception {
        AmazonCameraActivity activity = Roll.launch();
        // Captured oldest to newest, so the strip reads: video at 0, newer at 1, older at 2,
        // lenticular at 3.
        Roll.lenticular(activity);
        Uri older = Roll.shoot(activity);
        Uri newer = Roll.shoot(activity);
        Roll.record(activity, 1000);
        Roll.openGallery(activity);

        // The long press shows the menu, and its share icon starts the share selection.
        Roll.strip(activity).getChildAt(0).performLongClick();
        activity.findViewById(R.id.multi_select_share_icon).performClick();
        // All four items are tapped, but the video at 0 and the lenticular at 3 must not take the
        // check.
        for (int i = 0; i < 4; i++) {
            Roll.strip(activity).getChildAt(i).performClick();
        }
        for (int unselectable : new int[] {0, 3}) {
            View item = Roll.strip(activity).getChildAt(unselectable);
            assertFalse(((CheckBox) item.findViewById(R.id.checkbox)).isChecked());
        }
        activity.findViewById(R.id.multi_select_share_items).performClick();

        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The stream list keeps strip order, newest first, and holds only the two plain photos.
        assertEquals(List.of(newer, older), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /** The intent offered in the chooser that the activity started. */
    private static Intent chosen(AmazonCameraActivity activity) {
        // The activity starts a chooser rather than the share target, and the real intent rides in
        // EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
