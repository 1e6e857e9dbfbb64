package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 1: the gallery icon opens the strip of captures, newest first, and closes it again. */
@RunWith(RobolectricTestRunner.class)
public class GalleryStripTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void iconOpensTheCapturesNewestFirstWithThumbnailsAndClosesOnSecondTap() throws Exception {
        Roll roll = new Roll();
        roll.photo(1, Roll.T0);
        roll.panorama(2, Roll.T0 + 5000);
        roll.lenticular(3, Roll.T0 + 10000);
        roll.burst(3, Roll.T0 + 15000);
        AmazonCameraActivity activity = Roll.open();

        View strip = activity.findViewById(R.id.horiz_fragment_for_mc);
        assertEquals(View.VISIBLE, strip.getVisibility());
        List<String> items = Roll.items(activity);
        assertEquals(4, items.size());
        assertTrue(items.get(0), items.get(0).startsWith("Burst of 3 photos"));
        assertTrue(items.get(1), items.get(1).startsWith("Lenticular photo"));
        assertTrue(items.get(2), items.get(2).startsWith("Panorama"));
        assertTrue(items.get(3), items.get(3).startsWith("Photo"));
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = Roll.strip(activity).getChildAt(i).findViewById(R.id.image);
            assertTrue("thumbnail " + i, Roll.await(() -> thumbnail.getDrawable() != null));
        }

        Roll.tap(activity.findViewById(R.id.mission_control_icon));
        Start.settle();
        assertFalse(strip.isShown());
    }

    @Test
    public void emptyRollShowsItsText() {
        new Roll();
        AmazonCameraActivity activity = Roll.open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_roll).getVisibility());
        assertEquals(View.GONE, Roll.strip(activity).getVisibility());
    }
}
