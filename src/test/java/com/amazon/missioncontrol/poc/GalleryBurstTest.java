package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: a tap on a burst lays its photos out in the strip; its close button folds them again. */
@RunWith(RobolectricTestRunner.class)
public class GalleryBurstTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void burstExpandsInlineAndItsCloseButtonFoldsIt() throws Exception {
        Roll roll = new Roll();
        roll.photo(1, Roll.T0);
        roll.burst(3, Roll.T0 + 5000);
        AmazonCameraActivity activity = Roll.open();
        assertEquals("3", text(Roll.strip(activity).getChildAt(0), R.id.carousel_count));

        Roll.strip(activity).getChildAt(0).performClick();
        Start.settle();

        assertEquals(4, Roll.strip(activity).getChildCount());
        for (int i = 0; i < 3; i++) {
            View frame = Roll.strip(activity).getChildAt(i);
            assertEquals((i + 1) + "/", text(frame, R.id.carousel_index));
            assertEquals("3", text(frame, R.id.carousel_count));
        }
        View close = Roll.strip(activity).getChildAt(2).findViewById(R.id.contract);
        assertTrue(close.isShown());

        close.performClick();
        Start.settle();

        assertEquals(2, Roll.strip(activity).getChildCount());
        assertTrue(Roll.items(activity).get(0).startsWith("Burst of 3 photos"));
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
