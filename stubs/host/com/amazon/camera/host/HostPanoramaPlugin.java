// Host stand-in for the device's native panorama stitching library libPanoramaBCPlugin: a
// Robolectric shadow of the natives of com.amazon.camera.panorama.ATI_Plugin (the package is
// instrumented through robolectric.properties, where System.loadLibrary is a no-op), so that the
// app's own ATI_Plugin and PanoramaBCEngine code runs on top of it unchanged.
//
// What it does with the frames it is given (NV21 or YUV 4:2:2 semi-planar, plane sizes from the
// align parameters):
//  - the post pass tracks each frame against the last tracked one by matching the column and row
//    luma profiles, giving the frame's offset since the first frame of the sweep. The first clear
//    move fixes the direction (DIRECTION_* of PanoramaBCEngine); a frame is selected each time it
//    has moved a frame length / factor further along it. Errors, as return codes: a frame without
//    detail (ERR_TRACE_NO_FEATURE), a move of more than an eighth of the frame from the last
//    tracked one (ERR_TRACE_TOO_QUICK), a move back against the direction (ERR_TRACE_DIRECTION),
//    a drift across the direction of more than a quarter frame (ERR_SHAKE_TOO_BIG);
//  - the capture pass places the selected frame by its offset (scaled to the capture size) in the
//    stitched strip and reports the progress and the strip, scaled down by the scale parameter, as
//    ARGB_8888 bytes. The strip ends (MSG_PROCESS_END) at six frame lengths or at the largest
//    number of selected frames;
//  - the result is the strip encoded as a JPEG.
// The result object the engine hands in is filled by field name, as the native code does.
package com.amazon.camera.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.amazon.camera.capture.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.amazon.camera.panorama.ATI_Plugin")
public class HostPanoramaPlugin {
    private static final String NAME = "PanoramaBCPlugin";
    private static final int NV21 = 0x802;
    private static final int LPI422H = 0x803;
    private static final int PROCESS_POST = 0;

    private static final int DIRECTION_UNKNOWN = -1;
    private static final int LEFT2RIGHT = 0;
    private static final int RIGHT2LEFT = 1;
    private static final int TOP2BOTTOM = 2;
    private static final int BOTTOM2TOP = 3;

    private static final int ERR_TRACE_DIRECTION = 0x7001;
    private static final int ERR_TRACE_NO_FEATURE = 0x7002;
    private static final int ERR_TRACE_TOO_QUICK = 0x7003;
    private static final int ERR_SHAKE_TOO_BIG = 0x7006;
    private static final int MSG_PROCESS_ERR_SELECT = 0x1801;
    private static final int MSG_PROCESS_ERR_ADD = 0x1802;
    private static final int MSG_PROCESS_OK = 0x1803;
    private static final int MSG_PROCESS_END = 0x1804;

    /** Strip length, in frame lengths, at which a sweep ends. */
    private static final int MAX_FRAMES_LONG = 6;
    /** Profiles flatter than this (mean deviation, luma levels) show nothing to track. */
    private static final double FLAT = 2.0;
    /** Profiles that differ more than this (mean, luma levels) at their best shift do not match. */
    private static final double NO_MATCH = 4.0;
    private static final int JPEG_QUALITY = 95;
    private static final int NONE = Integer.MIN_VALUE;

    private static final Map<Integer, Plugin> sPlugins = new HashMap<>();

    /** One loaded plugin: its settings and the sweep in progress. */
    private static final class Plugin {
        int postWidth;
        int postHeight;
        int imageWidth;
        int imageHeight;
        int format;
        int maxFrames;
        int factor = 1;
        int scale = 1;
        int[] postAlign;
        int[] captureAlign;
        boolean initialized;

        // The sweep: the last tracked frame's luma and offset, the direction, the strip.
        byte[] luma;
        int x;
        int y;
        int direction = DIRECTION_UNKNOWN;
        int furthest;
        int lastSelected;
        int selectedCount;
        Bitmap strip;
        int stripX;
        int stripY;

        void reset() {
            luma = null;
            x = 0;
            y = 0;
            direction = DIRECTION_UNKNOWN;
            furthest = 0;
            lastSelected = 0;
            selectedCount = 0;
            strip = null;
        }
    }

    @Resetter
    public static synchronized void reset() {
        sPlugins.clear();
    }

    @Implementation
    protected static synchronized int native_loadPlugin(int id, String name) {
        if (!NAME.equals(name)) {
            return -1;
        }
        if (!sPlugins.containsKey(id)) {
            sPlugins.put(id, new Plugin());
        }
        return 0;
    }

    @Implementation
    protected static synchronized void native_unLoadPlugin(int id) {
        sPlugins.remove(id);
    }

    @Implementation
    protected static synchronized int native_initPlugin(int id, int width, int height, int format,
            Object params) {
        Plugin p = sPlugins.get(id);
        if (p == null || (format != NV21 && format != LPI422H) || width <= 0 || height <= 0) {
            return -1;
        }
        p.postWidth = width;
        p.postHeight = height;
        p.format = format;
        p.imageWidth = field(params, "mImageW");
        p.imageHeight = field(params, "mImageH");
        p.maxFrames = field(params, "mMaxSelectFrame");
        p.postAlign = null;
        p.captureAlign = null;
        p.reset();
        p.initialized = true;
        return 0;
    }

    @Implementation
    protected static synchronized void native_unInitPlugin(int id) {
        Plugin p = sPlugins.get(id);
        if (p != null) {
            p.initialized = false;
            p.reset();
        }
    }

    @Implementation
    protected static synchronized int native_setParams(int id, int flag, Object param) {
        Plugin p = sPlugins.get(id);
        if (p == null) {
            return -1;
        }
        switch (flag) {
            case 0:
                p.factor = Math.max(1, field(param, "mFactor"));
                return 0;
            case 1:
                p.reset();
                return 0;
            case 2:
                p.scale = Math.max(1, field(param, "mScaleRate"));
                return 0;
            case 4:
            case 5:
                int[] align = {field(param, "mWidthY"), field(param, "mHeightY"),
                        field(param, "mWidthU"), field(param, "mHeightU")};
                if (flag == 4) {
                    p.postAlign = align;
                } else {
                    p.captureAlign = align;
                }
                return 0;
            default:
                return -1;
        }
    }

    @Implementation
    protected static synchronized int native_processRawData(int id, int type, byte[] data,
            int width, int height, int format, Object result) {
        Plugin p = sPlugins.get(id);
        if (p == null || !p.initialized || data == null) {
            return -1;
        }
        if (type == PROCESS_POST) {
            return track(p, data, width, height, result);
        }
        return add(p, data, width, height, result);
    }

    @Implementation
    protected static synchronized Image native_getResultJpeg(int id, int flag, Object result) {
        Plugin p = sPlugins.get(id);
        if (p == null || p.strip == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.strip.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return new Image(out.toByteArray(), null, p.strip.getWidth(), p.strip.getHeight(), 0);
    }

    /** The post pass: where the frame is, whether it is selected, or why it can't be used. */
    private static int track(Plugin p, byte[] data, int width, int height, Object result) {
        int stride = p.postAlign != null ? p.postAlign[0] : width;
        byte[] luma = new byte[width * height];
        for (int j = 0; j < height; j++) {
            System.arraycopy(data, j * stride, luma, j * width, width);
        }
        set(result, "mSelected", 0);
        double[] columns = profile(luma, width, height, true, 0, height);
        if (deviation(columns) < FLAT && deviation(profile(luma, width, height, false, 0, width))
                < FLAT) {
            set(result, "mResultCode", MSG_PROCESS_ERR_SELECT);
            return ERR_TRACE_NO_FEATURE;
        }
        if (p.luma == null) {
            // The first frame of a sweep starts the strip.
            p.luma = luma;
            report(p, result, MSG_PROCESS_OK, true);
            return 0;
        }
        // The move across, then up or down over the columns both frames show, then across again
        // over the rows both show.
        int dx = shift(profile(p.luma, width, height, true, 0, height), columns, width / 8);
        int dy = dx == NONE ? NONE : shift(
                profile(p.luma, width, height, false, Math.max(0, dx), width + Math.min(0, dx)),
                profile(luma, width, height, false, Math.max(0, -dx), width - Math.max(0, dx)),
                height / 8);
        if (dy != NONE) {
            dx = shift(
                    profile(p.luma, width, height, true, Math.max(0, dy), height + Math.min(0, dy)),
                    profile(luma, width, height, true, Math.max(0, -dy), height - Math.max(0, dy)),
                    width / 8);
        }
        if (dx == NONE || dy == NONE) {
            set(result, "mResultCode", MSG_PROCESS_ERR_SELECT);
            return ERR_TRACE_TOO_QUICK;
        }
        p.luma = luma;
        p.x += dx;
        p.y += dy;
        if (p.direction == DIRECTION_UNKNOWN
                && Math.max(Math.abs(p.x), Math.abs(p.y)) >= Math.min(width, height) / 16) {
            p.direction = Math.abs(p.x) >= Math.abs(p.y) ? (p.x > 0 ? LEFT2RIGHT : RIGHT2LEFT)
                    : (p.y > 0 ? TOP2BOTTOM : BOTTOM2TOP);
        }
        boolean selected = false;
        if (p.direction != DIRECTION_UNKNOWN) {
            boolean horizontal = p.direction == LEFT2RIGHT || p.direction == RIGHT2LEFT;
            int along = along(p);
            int across = horizontal ? p.y : p.x;
            int length = horizontal ? width : height;
            if (Math.abs(across) > (horizontal ? height : width) / 4) {
                set(result, "mResultCode", MSG_PROCESS_ERR_SELECT);
                return ERR_SHAKE_TOO_BIG;
            }
            if (along < p.furthest - length / 8) {
                set(result, "mResultCode", MSG_PROCESS_ERR_SELECT);
                return ERR_TRACE_DIRECTION;
            }
            p.furthest = Math.max(p.furthest, along);
            selected = along - p.lastSelected >= length / p.factor;
        }
        report(p, result, MSG_PROCESS_OK, selected);
        return 0;
    }

    /**
     * Mean luma of each column over the rows from..to (columns true), or of each row over the
     * columns from..to.
     */
    private static double[] profile(byte[] luma, int width, int height, boolean columns,
            int from, int to) {
        double[] profile = new double[columns ? width : height];
        for (int j = columns ? from : 0; j < (columns ? to : height); j++) {
            for (int i = columns ? 0 : from; i < (columns ? width : to); i++) {
                profile[columns ? i : j] += luma[j * width + i] & 0xff;
            }
        }
        for (int k = 0; k < profile.length; k++) {
            profile[k] /= Math.max(1, to - from);
        }
        return profile;
    }

    /** The offset along the direction, growing as the sweep goes on. */
    private static int along(Plugin p) {
        switch (p.direction) {
            case LEFT2RIGHT:
                return p.x;
            case RIGHT2LEFT:
                return -p.x;
            case TOP2BOTTOM:
                return p.y;
            case BOTTOM2TOP:
                return -p.y;
            default:
                return 0;
        }
    }

    private static void report(Plugin p, Object result, int code, boolean selected) {
        set(result, "mResultCode", code);
        set(result, "mDirection", p.direction);
        set(result, "mOffsetX", p.x);
        set(result, "mOffsetY", p.y);
        set(result, "mSelected", selected ? 1 : 0);
    }

    /** The capture pass: the selected frame goes into the strip at its offset. */
    private static int add(Plugin p, byte[] data, int width, int height, Object result) {
        int[] align = p.captureAlign != null ? p.captureAlign : new int[] {width, height, width,
                p.format == NV21 ? height / 2 : height};
        Bitmap frame = toBitmap(data, width, height, align);
        if (frame == null) {
            set(result, "mResultCode", MSG_PROCESS_ERR_ADD);
            return -1;
        }
        int fx = Math.round((float) p.x * width / p.postWidth);
        int fy = Math.round((float) p.y * height / p.postHeight);
        boolean horizontal = p.direction == LEFT2RIGHT || p.direction == RIGHT2LEFT;
        if (p.strip == null) {
            p.strip = frame;
            p.stripX = fx;
            p.stripY = fy;
        } else if (p.direction != DIRECTION_UNKNOWN) {
            int left = horizontal ? Math.min(p.stripX, fx) : p.stripX;
            int top = horizontal ? p.stripY : Math.min(p.stripY, fy);
            int right = horizontal ? Math.max(p.stripX + p.strip.getWidth(), fx + width)
                    : p.stripX + p.strip.getWidth();
            int bottom = horizontal ? p.stripY + p.strip.getHeight()
                    : Math.max(p.stripY + p.strip.getHeight(), fy + height);
            Bitmap strip = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(strip);
            canvas.drawBitmap(p.strip, p.stripX - left, p.stripY - top, null);
            canvas.drawBitmap(frame, fx - left, fy - top, null);
            p.strip = strip;
            p.stripX = left;
            p.stripY = top;
        }
        p.selectedCount++;
        p.lastSelected = along(p);

        int length = horizontal ? p.strip.getWidth() : p.strip.getHeight();
        int maxLength = MAX_FRAMES_LONG * (horizontal ? width : height);
        set(result, "mProgress", Math.min(100, 100 * length / maxLength));
        Bitmap ui = Bitmap.createScaledBitmap(p.strip, Math.max(1, p.strip.getWidth() / p.scale),
                Math.max(1, p.strip.getHeight() / p.scale), true);
        ByteBuffer argb = ByteBuffer.allocate(ui.getByteCount());
        ui.copyPixelsToBuffer(argb);
        set(result, "mUIARGB8888Data", argb.array());
        set(result, "mUIWidth", ui.getWidth());
        set(result, "mUIHeight", ui.getHeight());
        boolean end = length >= maxLength || p.selectedCount >= p.maxFrames;
        set(result, "mResultCode", end ? MSG_PROCESS_END : MSG_PROCESS_OK);
        return 0;
    }

    /**
     * The shift d that best lines up the new profile with the previous one (next[i] matches
     * previous[i + d]: the view moved by d), searched up to the limit; NONE when no shift matches.
     */
    private static int shift(double[] previous, double[] next, int limit) {
        int best = NONE;
        double bestError = NO_MATCH;
        for (int d = -limit; d <= limit; d++) {
            double error = 0;
            int from = Math.max(0, -d);
            int to = Math.min(next.length, previous.length - d);
            for (int i = from; i < to; i++) {
                error += Math.abs(previous[i + d] - next[i]);
            }
            error /= Math.max(1, to - from);
            if (error < bestError || (error == bestError && Math.abs(d) < Math.abs(best))) {
                bestError = error;
                best = d;
            }
        }
        return best;
    }

    private static double deviation(double[] values) {
        double mean = 0;
        for (double v : values) {
            mean += v;
        }
        mean /= values.length;
        double deviation = 0;
        for (double v : values) {
            deviation += Math.abs(v - mean);
        }
        return deviation / values.length;
    }

    /** A semi-planar YCrCb frame: chroma pairs V, U; align = Y width, Y height, UV width, height. */
    private static Bitmap toBitmap(byte[] data, int width, int height, int[] align) {
        int yStride = align[0];
        int uvStride = align[2];
        int uvStart = align[0] * align[1];
        if (data.length < uvStart + uvStride * align[3]) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            int uvRow = uvStart + (j * align[3] / height) * uvStride;
            for (int i = 0; i < width; i++) {
                int luma = Math.max(0, (data[j * yStride + i] & 0xff) - 16) * 298;
                int v = (data[uvRow + (i & ~1)] & 0xff) - 128;
                int u = (data[uvRow + (i & ~1) + 1] & 0xff) - 128;
                int r = clamp((luma + 409 * v + 128) >> 8);
                int g = clamp((luma - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((luma + 516 * u + 128) >> 8);
                argb[j * width + i] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    private static int field(Object object, String name) {
        return object == null ? 0 : ReflectionHelpers.<Integer>getField(object, name);
    }

    private static void set(Object object, String name, Object value) {
        ReflectionHelpers.setField(object, name, value);
    }
}
