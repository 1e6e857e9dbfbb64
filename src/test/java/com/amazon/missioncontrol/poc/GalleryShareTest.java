package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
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

/** Job 4: one item is sent with ACTION_SEND, a selection with ACTION_SEND_MULTIPLE, in a chooser. */
@RunWith(RobolectricTestRunner.class)
public class GalleryShareTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void shareButtonSendsTheItem() throws Exception {
        Roll roll = new Roll();
        Uri photo = roll.photo(1, Roll.T0);
        AmazonCameraActivity activity = Roll.open();

        Roll.strip(activity).getChildAt(0).performClick();
        Start.settle();
        activity.findViewById(R.id.share_btn).performClick();

        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void selectionIsSentTogetherWithoutLenticulars() throws Exception {
        Roll roll = new Roll();
        Uri first = roll.photo(1, Roll.T0);
        roll.lenticular(2, Roll.T0 + 5000);
        Uri third = roll.photo(3, Roll.T0 + 10000);
        AmazonCameraActivity activity = Roll.open();

        Roll.strip(activity).getChildAt(0).performLongClick();
        activity.findViewById(R.id.multi_select_share_icon).performClick();
        for (int i = 0; i < 3; i++) {
            Roll.strip(activity).getChildAt(i).performClick();
        }
        assertFalse(((CheckBox) Roll.strip(activity).getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        activity.findViewById(R.id.multi_select_share_items).performClick();

        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(List.of(third, first), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    /** The intent offered in the chooser that the activity started. */
    private static Intent chosen(AmazonCameraActivity activity) {
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
