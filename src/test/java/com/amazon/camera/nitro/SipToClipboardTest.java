/*
 * Launches the camera on an engineering build with the two capability system properties set, and
 * takes a picture with the shutter. It then waits for the gallery strip to fill and presses the
 * strip's first picture with a stylus button held. The system clipboard must then hold one clip:
 * its MIME type is the card type, its label is the picture's file name, and its text is a JSON
 * photo card whose image and thumbnail URIs both point at that file. The picture's file is looked
 * up in the MediaStore, which must hold exactly one image.
 */
package com.amazon.camera.nitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.camera.AmazonCameraActivity;
import com.amazon.camera.R;
import com.amazon.camera.host.Start;
import com.amazon.missioncontrol.poc.views.CarouselHorizontalListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.function.BooleanSupplier;

/** A sip (stylus press) on a picture of the gallery strip copies its photo card. */
@RunWith(RobolectricTestRunner.class)
public class SipToClipboardTest {

    /**
     * System properties are process-wide, so they are cleared here; otherwise later tests would
     * still see the capabilities turned on.
     */
    @After
    public void leave() {
        Start.finish();
        System.clearProperty("fireos.capability.NITRO");
        System.clearProperty("fireos.capability.AMAZON_CLIPBOARD");
    }

    @Test
    public void sippingAPictureOfTheStripCopiesItsPhotoCard() throws Exception {
        // An engineering build of a device with sip flow and the clipboard service.
        System.setProperty("fireos.capability.NITRO", "true");
        System.setProperty("fireos.capability.AMAZON_CLIPBOARD", "true");
        // The build type is set before the launch, so the activity sees an engineering build from
        // the start.
        ShadowBuild.setType("eng");
        AmazonCameraActivity activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
        // The first picture taken opens the gallery strip.
        press(activity.findViewById(R.id.shutter_button), 0);
        // The strip view is null until the gallery opens, so it is checked for null before its
        // child count is read.
        runUntil(() -> strip(activity) != null && strip(activity).getChildCount() > 0);

        // Because a stylus button is held, event() marks the pointer as a stylus and carries that
        // button as the button state.
        press(strip(activity).getChildAt(0).findViewById(R.id.image),
                MotionEvent.BUTTON_STYLUS_PRIMARY);
        // Lets the handling of the press finish before the clipboard is read.
        Start.settle();

        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip();
        assertNotNull(clip);
        assertEquals("application/vnd.amazon.card", clip.getDescription().getMimeType(0));
        File picture = picture(activity);
        assertEquals(picture.getName(), clip.getDescription().getLabel().toString());
        // The first item's text is parsed as JSON; text that is not JSON throws and fails the
        // test.
        JSONObject card = new JSONObject(clip.getItemAt(0).getText().toString());
        assertEquals("photo", card.getString("type"));
        assertEquals(Uri.fromFile(picture).toString(), card.getString("imageUri"));
        assertEquals(Uri.fromFile(picture).toString(), card.getString("thumbnailUri"));
    }

    private static CarouselHorizontalListView strip(AmazonCameraActivity activity) {
        return activity.findViewById(R.id.carousel_horiz_list);
    }

    /** The file of the one picture in the MediaStore. */
    private static File picture(Context context) {
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            // Exactly one image is expected, the one this test took. Any other count fails before
            // the file path is read.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return new File(c.getString(0));
        }
    }

    /** A press and release on the view: a finger, or the stylus with these buttons held. */
    private static void press(View view, int buttons) {
        // Both events share the same down time, and the release comes 50 ms after it, so the pair
        // reads as a short press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, buttons));
        view.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, buttons));
    }

    private static MotionEvent event(long down, long time, int action, int buttons) {
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        // A buttons value of 0 marks a finger; any other value, such as BUTTON_STYLUS_PRIMARY,
        // marks a stylus.
        pointer.toolType = buttons == 0 ? MotionEvent.TOOL_TYPE_FINGER : MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 5;
        at.y = 5;
        at.pressure = 1;
        // One pointer at (5, 5) with full pressure. The buttons value goes in as the button state,
        // with no meta state, precision 1, device 0, no edge flags and the touchscreen as the
        // source.
        return MotionEvent.obtain(down, time, action, 1, new MotionEvent.PointerProperties[] {pointer},
                new MotionEvent.PointerCoords[] {at}, 0, buttons, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Lets the loopers (main, camera thread) and the worker threads run until the condition holds. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        Start.settleUntil(done, 10000);
    }
}
