package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 6: the fullscreen button hands a photo to the review activity. */
@RunWith(RobolectricTestRunner.class)
public class GalleryFullscreenTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void photoOpensInReview() throws Exception {
        Roll roll = new Roll();
        Uri photo = roll.photo(1, Roll.T0);
        AmazonCameraActivity activity = Roll.open();

        Roll.strip(activity).getChildAt(0).performClick();
        Start.settle();
        activity.findViewById(R.id.fullscreen_btn).performClick();

        Intent review = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.REVIEW", review.getAction());
        assertEquals(photo, review.getData());
        assertEquals("image/jpeg", review.getType());
        assertTrue(review.getBooleanExtra("com.amazon.camera.extra.CAMERA_ORIGIN", false));
    }
}
