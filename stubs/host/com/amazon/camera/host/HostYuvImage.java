// Host stand-in for the JPEG encoder behind android.graphics.YuvImage.compressToJpeg (a Robolectric
// shadow; Robolectric's own encodes nothing and answers false): the NV21 data of the rectangle is
// turned into colours (BT.601, as CameraInput makes the camera's NV21 frames) and encoded as a JPEG
// at the quality given.
package com.amazon.camera.host;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class HostYuvImage {
    @RealObject
    private YuvImage mImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        if (mImage.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] data = mImage.getYuvData();
        int[] strides = mImage.getStrides();
        int chroma = strides[0] * mImage.getHeight();
        int w = rectangle.width();
        int h = rectangle.height();
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int px = rectangle.left + x;
                int py = rectangle.top + y;
                int vu = chroma + (py / 2) * strides[1] + (px & ~1);
                int c = (data[py * strides[0] + px] & 0xff) - 16;
                int d = (data[vu + 1] & 0xff) - 128;
                int e = (data[vu] & 0xff) - 128;
                argb[y * w + x] = 0xff000000 | clamp((298 * c + 409 * e + 128) >> 8) << 16
                        | clamp((298 * c - 100 * d - 208 * e + 128) >> 8) << 8
                        | clamp((298 * c + 516 * d + 128) >> 8);
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
