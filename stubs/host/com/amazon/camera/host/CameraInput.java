// Host stand-in for what a camera sensor sees: the pictures behind the camera stand-in
// (HostCamera) and the video recorder stand-in (HostMediaRecorder). They are the JPEG files in the
// folder named by the system property "camera.input", taken in file-name order and then again from
// the first; without that folder they are plain generated pattern pictures, so that a run without
// input still works. This class also turns a picture into what a camera module hands out: a frame
// scaled to the size asked for (zoom and colour effect applied), NV21 / YUV422SP preview data, and a
// JPEG with the EXIF block a camera writes (orientation, exposure, ISO, flash, thumbnail).
package com.amazon.camera.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CameraInput {
    static final String PROPERTY = "camera.input";

    /** Number of generated pictures used when no input folder is given. */
    private static final int PATTERN_COUNT = 3;
    /** Longest side of an input picture kept in memory. */
    private static final int MAX_SIDE = 4096;

    private static final Map<String, Bitmap> sPictures = lru(2);
    private static final Map<String, Bitmap> sFrames = lru(4);

    private CameraInput() {
    }

    private static <V> Map<String, V> lru(final int size) {
        return new LinkedHashMap<String, V>(size, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
                return size() > size;
            }
        };
    }

    static synchronized void reset() {
        sPictures.clear();
        sFrames.clear();
    }

    /** The input JPEG files, sorted by name; empty when the property names no folder. */
    static List<File> files() {
        String dir = System.getProperty(PROPERTY);
        File[] list = dir == null || dir.isEmpty() ? null : new File(dir).listFiles();
        if (list == null) {
            return Collections.emptyList();
        }
        List<File> files = new ArrayList<>();
        for (File f : list) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                files.add(f);
            }
        }
        Collections.sort(files);
        return files;
    }

    /** The picture at this position of the input sequence (any integer; the sequence repeats). */
    static synchronized Bitmap picture(int index) {
        List<File> files = files();
        int count = files.isEmpty() ? PATTERN_COUNT : files.size();
        int i = Math.floorMod(index, count);
        String key = files.isEmpty() ? "pattern:" + i : files.get(i).getPath();
        Bitmap picture = sPictures.get(key);
        if (picture == null) {
            picture = files.isEmpty() ? pattern(i) : decode(files.get(i));
            sPictures.put(key, picture);
        }
        return picture;
    }

    private static Bitmap decode(File file) {
        byte[] jpeg;
        try {
            jpeg = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (bitmap == null) {
            throw new IllegalStateException("not a readable JPEG: " + file);
        }
        return bitmap;
    }

    /** A plain picture: a vertical gradient under eight colour bars, shifted by the index. */
    private static Bitmap pattern(int index) {
        final int width = 640;
        final int height = 480;
        final int[] colors = {0xffffffff, 0xffffff00, 0xff00ffff, 0xff00ff00,
                0xffff00ff, 0xffff0000, 0xff0000ff, 0xff202020};
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int bar = width / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[(i + index) % colors.length]);
            canvas.drawRect(i * bar, 0, (i + 1) * bar, height * 2 / 3, paint);
        }
        paint.setShader(new LinearGradient(0, height * 2 / 3f, width, height,
                0xff000000, colors[(index + 2) % colors.length], Shader.TileMode.CLAMP));
        canvas.drawRect(0, height * 2 / 3f, width, height, paint);
        return bitmap;
    }

    /**
     * The picture as the sensor frames it at this size: the centre of the picture cropped to the
     * frame's aspect ratio and narrowed by the zoom ratio (100 = no zoom), scaled, with the colour
     * effect ("none", "mono", "negative", "sepia") applied.
     */
    static synchronized Bitmap frame(int index, int width, int height, int zoomRatio,
            String effect) {
        Bitmap picture = picture(index);
        String key = System.identityHashCode(picture) + ":" + width + "x" + height + ":"
                + zoomRatio + ":" + effect;
        Bitmap frame = sFrames.get(key);
        if (frame == null) {
            frame = framed(picture, width, height, zoomRatio, effect(effect));
            sFrames.put(key, frame);
        }
        return frame;
    }

    /**
     * The view turned by (dx, dy) pixels from the frame at this index: the scene around a picture
     * is the next pictures of the sequence, side by side to the right (and further on, below), each
     * framed at this size.
     */
    static synchronized Bitmap view(int index, int width, int height, int zoomRatio,
            String effect, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return frame(index, width, height, zoomRatio, effect);
        }
        Bitmap view = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(view);
        for (int row = Math.floorDiv(dy, height); row * height < dy + height; row++) {
            for (int col = Math.floorDiv(dx, width); col * width < dx + width; col++) {
                canvas.drawBitmap(frame(index + col + row, width, height, zoomRatio, effect),
                        col * width - dx, row * height - dy, null);
            }
        }
        return view;
    }

    private static Bitmap framed(Bitmap picture, int width, int height, int zoomRatio,
            ColorMatrix effect) {
        int pw = picture.getWidth();
        int ph = picture.getHeight();
        int cw = pw;
        int ch = pw * height / width;
        if (ch > ph) {
            ch = ph;
            cw = ph * width / height;
        }
        int zoom = Math.max(100, zoomRatio);
        cw = cw * 100 / zoom;
        ch = ch * 100 / zoom;
        Rect src = new Rect((pw - cw) / 2, (ph - ch) / 2, (pw + cw) / 2, (ph + ch) / 2);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (effect != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(effect));
        }
        new Canvas(frame).drawBitmap(picture, src, new Rect(0, 0, width, height), paint);
        return frame;
    }

    private static ColorMatrix effect(String effect) {
        ColorMatrix matrix = new ColorMatrix();
        if ("mono".equals(effect)) {
            matrix.setSaturation(0);
        } else if ("negative".equals(effect)) {
            matrix.set(new float[] {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0});
        } else if ("sepia".equals(effect)) {
            matrix.setSaturation(0);
            ColorMatrix tint = new ColorMatrix();
            tint.setScale(1f, 0.9f, 0.7f, 1f);
            matrix.postConcat(tint);
        } else {
            return null;
        }
        return matrix;
    }

    /** The HDR-merged look of a frame: shadows lifted and highlights held by a tone curve. */
    static Bitmap toneMapped(Bitmap frame) {
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            curve[v] = (int) Math.round(255 * Math.pow(v / 255.0, 0.7));
        }
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | curve[(p >> 16) & 0xff] << 16
                    | curve[(p >> 8) & 0xff] << 8 | curve[p & 0xff];
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Mean luma (0..255) of a frame, sampled on a grid. */
    static int meanLuma(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        long sum = 0;
        int n = 0;
        for (int y = h / 32; y < h; y += Math.max(1, h / 16)) {
            for (int x = w / 32; x < w; x += Math.max(1, w / 16)) {
                int p = frame.getPixel(x, y);
                sum += (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff))
                        / 1000;
                n++;
            }
        }
        return n == 0 ? 0 : (int) (sum / n);
    }

    /** NV21 (YCrCb 4:2:0 semi-planar), the preview format: Y plane, then V/U pairs. */
    static byte[] nv21(Bitmap frame) {
        return yuv(frame, 2);
    }

    /** YUV 4:2:2 semi-planar ("yuv422sp"): Y plane, then V/U pairs for every row. */
    static byte[] yuv422sp(Bitmap frame) {
        return yuv(frame, 1);
    }

    private static byte[] yuv(Bitmap frame, int chromaRowStep) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        int chromaRows = (h + chromaRowStep - 1) / chromaRowStep;
        byte[] out = new byte[w * h + ((w + 1) / 2) * 2 * chromaRows];
        int uv = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = argb[y * w + x];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                out[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % chromaRowStep == 0 && x % 2 == 0) {
                    out[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * A camera JPEG: the frame encoded at the quality given, with an EXIF APP1 block holding the
     * orientation (from the rotation parameter), exposure time, ISO, flash and, when the thumbnail
     * size is not 0x0, an embedded JPEG thumbnail.
     */
    static byte[] cameraJpeg(Bitmap frame, int quality, int rotation, boolean flashFired,
            int thumbWidth, int thumbHeight, int thumbQuality) {
        byte[] image = jpeg(frame, quality);
        byte[] thumb = null;
        if (thumbWidth > 0 && thumbHeight > 0) {
            Bitmap small = framed(frame, thumbWidth, thumbHeight, 100, null);
            for (int q = thumbQuality; thumb == null || thumb.length > 60000; q -= 20) {
                thumb = jpeg(small, Math.max(q, 10));
                if (q <= 10) {
                    break;
                }
            }
        }
        int luma = Math.max(meanLuma(frame), 8);
        int iso = Math.min(1600, Math.max(100, 100 * 128 / luma));
        int exposureDenominator = Math.min(4000, Math.max(15, 120 * luma / 128));
        int flash = flashFired ? 0x09 : 0x10;
        return withExif(image, exif(orientationTag(rotation), exposureDenominator, iso, flash,
                frame.getWidth(), frame.getHeight(), thumb));
    }

    private static int orientationTag(int rotation) {
        switch (Math.floorMod(rotation, 360)) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /** A big-endian TIFF structure: IFD0, the Exif IFD and, with a thumbnail, IFD1. */
    private static byte[] exif(int orientation, int exposureDenominator, int iso, int flash,
            int width, int height, byte[] thumb) {
        final int ifd0 = 8;
        final int exifIfd = ifd0 + 2 + 2 * 12 + 4;
        final int rational = exifIfd + 2 + 5 * 12 + 4;
        final int ifd1 = rational + 8;
        final int thumbData = ifd1 + 2 + 3 * 12 + 4;
        ByteBuffer b = ByteBuffer.allocate(thumb == null ? ifd1 : thumbData + thumb.length);
        b.put(new byte[] {'M', 'M', 0, 42}).putInt(ifd0);
        b.putShort((short) 2);
        entry(b, 0x0112, 3, orientation);
        entry(b, 0x8769, 4, exifIfd);
        b.putInt(thumb == null ? 0 : ifd1);
        b.putShort((short) 5);
        entry(b, 0x829A, 5, rational);
        entry(b, 0x8827, 3, iso);
        entry(b, 0x9209, 3, flash);
        entry(b, 0xA002, 4, width);
        entry(b, 0xA003, 4, height);
        b.putInt(0);
        b.putInt(1).putInt(exposureDenominator);
        if (thumb != null) {
            b.putShort((short) 3);
            entry(b, 0x0103, 3, 6);
            entry(b, 0x0201, 4, thumbData);
            entry(b, 0x0202, 4, thumb.length);
            b.putInt(0);
            b.put(thumb);
        }
        return b.array();
    }

    private static void entry(ByteBuffer b, int tag, int type, int value) {
        b.putShort((short) tag).putShort((short) type).putInt(1);
        if (type == 3) {
            b.putShort((short) value).putShort((short) 0);
        } else {
            b.putInt(value);
        }
    }

    /** Puts the TIFF block in an APP1 "Exif" segment right after SOI, dropping a JFIF APP0. */
    private static byte[] withExif(byte[] jpeg, byte[] tiff) {
        int rest = 2;
        if ((jpeg[2] & 0xff) == 0xff && (jpeg[3] & 0xff) == 0xe0) {
            rest = 4 + (((jpeg[4] & 0xff) << 8) | (jpeg[5] & 0xff));
        }
        int length = 2 + 6 + tiff.length;
        ByteBuffer out = ByteBuffer.allocate(2 + 2 + length - 2 + jpeg.length - rest + 2);
        out.put(jpeg, 0, 2);
        out.put((byte) 0xff).put((byte) 0xe1).putShort((short) length);
        out.put(new byte[] {'E', 'x', 'i', 'f', 0, 0}).put(tiff);
        out.put(jpeg, rest, jpeg.length - rest);
        return Arrays.copyOf(out.array(), out.position());
    }
}
