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
        new Roll().burst(3, Roll.T0);
        AmazonCameraActivity activity = Roll.launch();
        Roll.shoot(activity);
        Roll.openGallery(activity);
        assertEquals("3", text(Roll.strip(activity).getChildAt(1), R.id.carousel_count));

        Roll.strip(activity).getChildAt(1).performClick();
        Start.settle();

        assertEquals(4, Roll.strip(activity).getChildCount());
        for (int i = 1; i <= 3; i++) {
            View frame = Roll.strip(activity).getChildAt(i);
            assertEquals(i + "/", text(frame, R.id.carousel_index));
            assertEquals("3", text(frame, R.id.carousel_count));
        }
        View close = Roll.strip(activity).getChildAt(3).findViewById(R.id.contract);
        assertTrue(close.isShown());

        close.performClick();
        Start.settle();

        assertEquals(2, Roll.strip(activity).getChildCount());
        assertTrue(Roll.items(activity).get(1).startsWith("Burst of 3 photos"));
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
