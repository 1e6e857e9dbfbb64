/*
 * Drives the capture activity with ACTION_IMAGE_CAPTURE and different extras, as another app
 * would, and checks what it hands back: the result code, the file at the output uri, a MediaStore
 * row, an inline bitmap or a request to a cropper. Each test launches with camera.input pointing
 * at the test pictures, so a saved JPEG can be compared with the first scene. Helpers tap views on
 * screen, wait with the clock running and check a JPEG; the @After method ends the activity and
 * clears the property.
 */
package com.amazon.camera;

import static com.amazon.camera.PhotoCaptureTest.decode;
import static com.amazon.camera.PhotoCaptureTest.difference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Capture for another app (ACTION_IMAGE_CAPTURE): one shutter tap, then Done, Retake or Cancel. */
@RunWith(RobolectricTestRunner.class)
public class ImageCaptureIntentTest {
    /** What the camera sees first. */
    private static final File SCENE = new File(PhotoCaptureTest.INPUT, "scene1.jpg");
    private Activity mActivity;

    @After
    public void leave() {
        Start.finish();
        System.clearProperty("camera.input");
    }

    /** Another app starts the camera with this intent; the camera looks at the test pictures. */
    private void launch(Intent intent) {
        System.setProperty("camera.input", PhotoCaptureTest.INPUT);
        mActivity = Start.launch(AmazonCameraCaptureActivity.class, intent);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        PhotoCaptureTest.runUntil(condition);
        // The wait may end without the condition holding; this assert turns that into a failure at
        // this point.
        assertTrue(condition.getAsBoolean());
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    /** A finger's tap on the screen where the view is. */
    private void tap(int id) {
        Start.tapOnScreen(view(id));
    }

    /** Taps the shutter and waits for the review buttons. */
    private void shoot() throws InterruptedException {
        tap(R.id.shutter_button);
        // The done button showing means the picture was taken and review has begun.
        waitFor(() -> view(R.id.btn_done).getVisibility() == View.VISIBLE);
    }

    private void shootAndFinishWith(int buttonId) throws InterruptedException {
        shoot();
        tap(buttonId);
        // The test waits for the activity to finish before reading the result it set.
        waitFor(mActivity::isFinishing);
    }

    /** The JPEG is the camera's full picture of what it saw. */
    private static void assertIsPicture(File jpeg) {
        Bitmap picture = decode(jpeg);
        // A full-size capture, 2048 by 1536, within a mean difference of 12 from the first scene.
        assertEquals(2048, picture.getWidth());
        assertEquals(1536, picture.getHeight());
        assertEquals(0, difference(BitmapFactory.decodeFile(SCENE.getPath()), picture), 12);
    }

    private static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    @Test
    public void doneWritesThePictureToTheOutputUri() throws Exception {
        File out = file("out.jpg");
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));

        shootAndFinishWith(R.id.btn_done);

        // shadowOf reads the result code the activity set before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertIsPicture(out);
    }

    @Test
    public void returnUriAsResultAddsTheMediaStoreRow() throws Exception {
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra("android.intent.extra.returnUriAsResult", true));

        shootAndFinishWith(R.id.btn_done);

        ShadowActivity shadow = shadowOf(mActivity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result intent's data is the uri of the new MediaStore row; its DATA column gives the
        // file path.
        try (Cursor row = mActivity.getContentResolver().query(shadow.getResultIntent().getData(),
                new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertIsPicture(new File(row.getString(0)));
        }
    }

    @Test
    public void withoutOutputTheResultHoldsASmallBitmap() throws Exception {
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

        shootAndFinishWith(R.id.btn_done);

        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        Bitmap data = shadowOf(mActivity).getResultIntent().getParcelableExtra("data");
        // At most 51200 pixels, turned upright by the picture's EXIF orientation (90).
        assertEquals(192, data.getWidth());
        assertEquals(256, data.getHeight());
        Matrix back = new Matrix();
        back.postRotate(-90);
        // Rotating by -90 undoes the EXIF turn, giving a 256 by 192 bitmap in the scene's own
        // orientation for the comparison.
        Bitmap seen = Bitmap.createBitmap(data, 0, 0, 192, 256, back, true);
        assertEquals(0, difference(BitmapFactory.decodeFile(SCENE.getPath()), seen), 12);
    }

    @Test
    public void cropSendsThePictureToTheCropper() throws Exception {
        File out = file("cropped.jpg");
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("crop", "circle")
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));

        shoot();
        tap(R.id.btn_done);
        // Here done does not finish the activity; it starts the cropper, so the test only lets
        // pending work run.
        Start.settle();

        ShadowActivity.IntentForResult crop = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // crop "circle" turns into the cropper's circleCrop extra, and the output uri passes
        // through unchanged.
        assertEquals(1000, crop.requestCode);
        assertEquals("true", crop.intent.getStringExtra("circleCrop"));
        assertEquals(Uri.fromFile(out), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The cropper's input is a file holding the full picture.
        assertIsPicture(new File(crop.intent.getData().getPath()));

        // An OK handed back by the cropper makes the activity finish with OK as well.
        shadowOf(mActivity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        Start.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void retakeReturnsToThePreviewAndCancelCancels() throws Exception {
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        shoot();

        tap(R.id.btn_retake);
        Start.settle();
        assertEquals(View.GONE, view(R.id.btn_done).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.shutter_button).getVisibility());
        // Retake restarts the preview on camera 0.
        assertTrue(HostCamera.isPreviewing(0));

        tap(R.id.btn_cancel);
        Start.settle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void backCancels() throws Exception {
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

        // Back arrives as a key down followed by a key up, like a real press.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.settle();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void quickCaptureReturnsWithoutReview() throws Exception {
        File out = file("quick.jpg");
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(FragmentBase.EXTRA_QUICK_CAPTURE, true)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));

        tap(R.id.shutter_button);
        // With quick capture the shutter alone finishes the activity; the review buttons never
        // show.
        waitFor(mActivity::isFinishing);

        assertEquals(View.GONE, view(R.id.btn_done).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertIsPicture(out);
    }

    @Test
    public void anUnwritableOutputUriGivesTheErrorResult() throws Exception {
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file("none"), "out.jpg"))));

        // The refusal comes at launch, before any shot, with result code 2.
        assertEquals(2, shadowOf(mActivity).getResultCode());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void anOutputUriInTheCamerasOwnDataIsRefusedAndLeftAsItIs() throws Exception {
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.dat");
        // Three known bytes, so the length check below shows whether the file was written to.
        Files.write(own.toPath(), new byte[] {1, 2, 3});
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(own)));

        assertEquals(2, shadowOf(mActivity).getResultCode());
        assertTrue(mActivity.isFinishing());
        // Still three bytes: the camera did not write into its own file.
        assertEquals(3, own.length());
    }
}
