package com.amazon.missioncontrol.poc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;
import com.amazon.missioncontrol.poc.adapters.ImagePreviewAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A video plays in place in the detail view, with its seek bar, time and mute. */
@RunWith(RobolectricTestRunner.class)
public class GalleryVideoTest {

    @After
    public void leaveTheApp() {
        Start.finish();
    }

    @Test
    public void videoPlaysInPlaceWithSeekBarAndMute() {
        AmazonCameraActivity activity = Roll.launch();
        Roll.record(activity, 3000);
        Roll.openGallery(activity);
        assertEquals("00:03", text(videoPage(activity), R.id.duration));
        // Back in the camera later: the gallery reads the video from the MediaStore.
        Start.finish();
        activity = Roll.open();
        View page = videoPage(activity);
        View play = page.findViewById(R.id.play_overlay);
        SeekBar seekBar = page.findViewById(R.id.seekbar);
        assertEquals("00:03", text(page, R.id.duration));

        play.performClick();
        Start.settle(1000);
        assertTrue(page.findViewById(R.id.video_view).isShown());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.detail_video_image).getVisibility());
        assertEquals(activity.getString(R.string.accessibility_pause_video), play.getContentDescription());
        assertTrue(String.valueOf(seekBar.getProgress()), seekBar.getProgress() >= 800);
        assertEquals("00:01", text(page, R.id.duration));

        View mute = page.findViewById(R.id.mute_btn);
        mute.performClick();
        assertEquals(activity.getString(R.string.accessibility_unmute_video), mute.getContentDescription());
        mute.performClick();
        assertEquals(activity.getString(R.string.accessibility_mute_video), mute.getContentDescription());

        play.performClick();
        int paused = seekBar.getProgress();
        Start.settle(1000);
        assertEquals(activity.getString(R.string.accessibility_play_video), play.getContentDescription());
        assertEquals(paused, seekBar.getProgress());
    }

    /** Opens the newest item, a video, in the detail view: its page, once its player is ready. */
    private static View videoPage(AmazonCameraActivity activity) {
        Roll.strip(activity).getChildAt(0).performClick();
        Start.settle();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        View page = ((ImagePreviewAdapter) pager.getAdapter()).getFragment(0).getView();
        // The player is ready once it has set the seek bar to the video's length (ms).
        SeekBar seekBar = page.findViewById(R.id.seekbar);
        assertTrue(Roll.await(() -> seekBar.getMax() > 1000));
        return page;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
