/*
 * Checks the gallery strip opened from its icon. It holds one item per capture kind, newest first
 * and typed by the gallery interfaces, each with a spoken description and a thumbnail. A capture
 * taken while the strip is open arrives in front, and the icon closes the strip. A second test
 * opens the gallery on an empty roll. uri reads an item's MediaStore uri from the adapter.
 */
package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;
import com.amazon.missioncontrol.poc.interfaces.BurstInterface;
import com.amazon.missioncontrol.poc.interfaces.LenticularImageInterface;
import com.amazon.missioncontrol.poc.interfaces.MediaObjectInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The gallery icon opens the strip of captures, newest first, and closes it again. */
@RunWith(RobolectricTestRunner.class)
public class GalleryStripTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void iconOpensTheCapturesNewestFirstAndNewOnesComeInFront() {
        AmazonCameraActivity activity = Roll.launch();
        // The five captures are taken oldest to newest, so the adapter holds them reversed: the
        // video at 0 down to the panorama at 4.
        Uri panorama = Roll.panorama(activity);
        Uri lenticular = Roll.lenticular(activity);
        Roll.burst(activity, 3);
        Uri photo = Roll.shoot(activity);
        Uri video = Roll.record(activity, 2000);
        Roll.openGallery(activity);

        View strip = activity.findViewById(R.id.horiz_fragment_for_mc);
        assertTrue(strip.isShown());
        Adapter items = Roll.strip(activity).getAdapter();
        // Five items, because the burst's frames count as a single item.
        assertEquals(5, items.getCount());
        assertTrue(items.getItem(0) instanceof VideoInterface);
        assertEquals(video, uri(items, 0));
        assertEquals(photo, uri(items, 1));
        assertTrue(items.getItem(2) instanceof BurstInterface);
        assertTrue(items.getItem(3) instanceof LenticularImageInterface);
        assertEquals(lenticular, uri(items, 3));
        // The panorama is told apart by the landscape flag on its media object, not by an
        // interface of its own.
        assertTrue(((MediaObjectInterface) items.getItem(4)).isLandscapePanorama());
        assertEquals(panorama, uri(items, 4));
        List<String> shown = Roll.items(activity);
        // Each of the first four children must start its description with its kind and get a
        // thumbnail. Thumbnails load in the background, hence await.
        String[] kinds = {"Video", "Photo", "Burst of", "Lenticular photo"};
        for (int i = 0; i < kinds.length; i++) {
            assertTrue(shown.get(i), shown.get(i).startsWith(kinds[i]));
            ImageView thumbnail = Roll.strip(activity).getChildAt(i).findViewById(R.id.image);
            assertTrue("thumbnail " + i, Roll.await(() -> thumbnail.getDrawable() != null));
        }

        // A video recorded while the strip is open goes to the front of the same adapter, which
        // grows to 6.
        Uri next = Roll.record(activity, 1000);
        assertEquals(6, items.getCount());
        assertEquals(next, uri(items, 0));
        assertTrue(Roll.items(activity).get(0).startsWith("Video"));

        // A second tap on the gallery icon closes the strip.
        Roll.tap(activity.findViewById(R.id.mission_control_icon));
        Start.settle();
        assertFalse(strip.isShown());
    }

    @Test
    public void emptyRollShowsItsText() {
        AmazonCameraActivity activity = Roll.open();

        // With nothing captured, the gallery shows its empty text and removes the strip from
        // layout (GONE).
        assertTrue(activity.findViewById(R.id.empty_roll).isShown());
        assertEquals(View.GONE, Roll.strip(activity).getVisibility());
    }

    private static Uri uri(Adapter items, int position) {
        return ((MediaObjectInterface) items.getItem(position)).getUri();
    }
}
