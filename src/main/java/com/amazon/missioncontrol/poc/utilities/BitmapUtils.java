package com.amazon.missioncontrol.poc.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.amazon.missioncontrol.poc.interfaces.ImageInterface;

import java.io.File;

/**
 * Reads gallery images from disk. Widths and heights are those of the image as shown, that is
 * after it is turned by its orientation (90 and 270 degrees swap them).
 */
public class BitmapUtils {

    private BitmapUtils() {}

    /**
     * @return the width of the image file as shown, or 0 if it can't be read
     */
    public static int getBitmapWidth(File imageFile, int orientation) {
        final BitmapFactory.Options bounds = decodeBounds(imageFile);
        return Math.max(0, isSideways(orientation) ? bounds.outHeight : bounds.outWidth);
    }

    /**
     * @return the height of the image file as shown, or 0 if it can't be read
     */
    public static int getBitmapHeight(File imageFile, int orientation) {
        final BitmapFactory.Options bounds = decodeBounds(imageFile);
        return Math.max(0, isSideways(orientation) ? bounds.outWidth : bounds.outHeight);
    }

    /**
     * Reads the image, sampled down by a power of two while it stays at least the requested size,
     * and turned upright by its orientation.
     *
     * @return the bitmap, or null if the file can't be read
     */
    public static Bitmap loadOrientedBitmapFromDisk(Context context, ImageInterface image,
            int reqWidth, int reqHeight) {
        final File imageFile = image.getMediaFile();
        final int orientation = image.getOrientation();
        final BitmapFactory.Options options = decodeBounds(imageFile);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        final int shownWidth = isSideways(orientation) ? options.outHeight : options.outWidth;
        final int shownHeight = isSideways(orientation) ? options.outWidth : options.outHeight;

        int sampleSize = 1;
        while (shownWidth / (sampleSize * 2) >= reqWidth && shownHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        final Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static BitmapFactory.Options decodeBounds(File imageFile) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled in; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        return options;
    }

    private static boolean isSideways(int orientation) {
        final int normalized = ((orientation % 360) + 360) % 360;
        return normalized == 90 || normalized == 270;
    }
}
