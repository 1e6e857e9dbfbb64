/*
 * Checks the detail preview. A tap on a strip item opens the pager on that item, a swipe moves to
 * the next page, and both a tap on the visible background and Back close the preview. Three photos
 * are taken so that, newest first, strip positions and pager pages line up: position 0 is first
 * and 1 is second. swipeLeft feeds the pager a synthetic drag.
 */
package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;
import com.amazon.missioncontrol.poc.adapters.ImagePreviewAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on an item opens its preview; swipes move between items; background or Back close it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDetailTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void itemOpensItsPreviewSwipesMoveAndBackgroundOrBackClose() {
        AmazonCameraActivity activity = Roll.launch();
        Roll.shoot(activity);
        Uri second = Roll.shoot(activity);
        Uri first = Roll.shoot(activity);
        Roll.openGallery(activity);

        Roll.strip(activity).getChildAt(1).performClick();
        Start.settle();
        View detail = activity.findViewById(R.id.detail_fragment_root_layout);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        ImagePreviewAdapter pages = (ImagePreviewAdapter) pager.getAdapter();
        assertTrue(detail.isShown());
        // Pager pages follow the strip order, so strip item 1 opens page 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(second, pages.getMediaObject(1).getUri());
        ImageView preview = pages.getFragment(1).getView().findViewById(R.id.detail_image);
        // The preview image loads off the main thread, so the test waits for its drawable.
        assertTrue(Roll.await(() -> preview.getDrawable() != null));

        swipeLeft(pager);
        // A leftward drag shows the next, older item: page 2.
        assertEquals(2, pager.getCurrentItem());

        activity.findViewById(R.id.detail_fragment_visible_layout).performClick();
        Start.settle();
        assertFalse(detail.isShown());
        assertTrue(activity.findViewById(R.id.horiz_fragment_for_mc).isShown());

        Roll.strip(activity).getChildAt(0).performClick();
        Start.settle();
        assertTrue(detail.isShown());
        // Reopening from strip item 0 moves the pager to the newest photo, whatever page it was
        // left on.
        assertEquals(first, pages.getMediaObject(pager.getCurrentItem()).getUri());
        activity.onBackPressed();
        Start.settle();
        assertFalse(detail.isShown());
    }

    private static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        // Drags at half the pager's height from x 300 to x 50. Ten moves of 25 px come 10 ms
        // apart, then the up event at 120 ms, about 250 px in all. The test expects this drag to
        // turn the page.
        int y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 25 * i, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y, 0));
        Start.settle();
    }
}
