package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;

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
    public void iconOpensTheCapturesNewestFirstAndNewOnesComeInFront() throws Exception {
        Roll roll = new Roll();
        roll.panorama(2, Roll.T0);
        roll.lenticular(3, Roll.T0 + 5000);
        roll.burst(3, Roll.T0 + 10000);
        AmazonCameraActivity activity = Roll.launch();
        Roll.shoot(activity);
        Roll.record(activity, 2000);
        Roll.openGallery(activity);

        View strip = activity.findViewById(R.id.horiz_fragment_for_mc);
        assertTrue(strip.isShown());
        List<String> items = Roll.items(activity);
        assertEquals(items.toString(), 5, items.size());
        String[] kinds = {"Video", "Photo", "Burst of 3 photos", "Lenticular photo", "Panorama"};
        for (int i = 0; i < kinds.length; i++) {
            assertTrue(items.get(i), items.get(i).startsWith(kinds[i]));
            ImageView thumbnail = Roll.strip(activity).getChildAt(i).findViewById(R.id.image);
            assertTrue("thumbnail " + i, Roll.await(() -> thumbnail.getDrawable() != null));
        }

        Uri video = Roll.record(activity, 1000);
        Start.settle();
        assertEquals(6, Roll.strip(activity).getAdapter().getCount());
        assertEquals(video, ((MediaObjectInterface) Roll.strip(activity).getAdapter().getItem(0)).getUri());
        assertTrue(Roll.items(activity).get(0).startsWith("Video"));

        Roll.tap(activity.findViewById(R.id.mission_control_icon));
        Start.settle();
        assertFalse(strip.isShown());
    }

    @Test
    public void emptyRollShowsItsText() {
        AmazonCameraActivity activity = Roll.open();

        assertTrue(activity.findViewById(R.id.empty_roll).isShown());
        assertEquals(View.GONE, Roll.strip(activity).getVisibility());
    }
}
