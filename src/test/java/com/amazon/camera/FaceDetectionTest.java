/*
 * Checks that a face reported through HostCamera is drawn as an outline on the face overlay at the
 * matching place, and erased once no faces are reported. The test sets the faces, lets time pass,
 * renders the view into a bitmap and samples single pixels.
 */
package com.amazon.camera;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import com.amazon.camera.host.HostCamera;
import com.amazon.camera.host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectionTest {
    private static final int FACE_COLOR = 0xFF2EA043;

    @After
    public void leave() {
        Start.finish();
    }

    @Test
    public void reportedFacesAreDrawnWhereTheyAreOnThePreview() {
        CameraActivity activity = Start.launch(AmazonCameraActivity.class, Start.launcherIntent());
        View faceView = activity.findViewById(R.id.face_view);
        Camera.Face face = new Camera.Face();
        // The upper left quarter of the picture, in driver coordinates.
        face.rect = new Rect(-1000, -1000, 0, 0);
        face.score = 90;
        HostCamera.setFaces(face);
        // Lets 500 ms pass so the face report reaches the overlay and it redraws.
        Start.settle(500);

        int w = faceView.getWidth();
        int h = faceView.getHeight();
        Bitmap drawn = draw(faceView);
        // Driver coordinates run from -1000 to 1000 on each axis, so this box spans 0..w/2 by
        // 0..h/2 of the view: (w/4, 0) lies on its top edge and (w/2-1, h/4) on its right edge.
        assertEquals(FACE_COLOR, drawn.getPixel(w / 4, 0));
        assertEquals(FACE_COLOR, drawn.getPixel(w / 2 - 1, h / 4));
        // The box's middle stays transparent, so only the outline is painted; the lower right
        // quarter is outside the box.
        assertEquals(Color.TRANSPARENT, drawn.getPixel(w / 4, h / 4));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(3 * w / 4, 3 * h / 4));

        // The face leaves the picture: its box goes.
        HostCamera.setFaces();
        Start.settle(500);
        assertEquals(Color.TRANSPARENT, draw(faceView).getPixel(w / 4, 0));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel the view does not paint
        // reads as Color.TRANSPARENT.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
