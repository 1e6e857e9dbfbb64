// Host stand-in for an encoded video file: the small file format in which the recorder stand-in
// (HostMediaRecorder) writes what it recorded and from which the metadata retriever stand-in
// (HostMediaMetadataRetriever) and the media player read it back. Big-endian: the magic
// "HOSTVID1", then width, height and rotation (int), duration in ms (long) and frame count (int),
// then each frame as its time in microseconds (long), its length (int) and a JPEG picture.
package com.amazon.camera.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class HostVideoFile {
    private static final byte[] MAGIC = "HOSTVID1".getBytes(StandardCharsets.US_ASCII);
    static final int HEADER_SIZE = MAGIC.length + 3 * 4 + 8 + 4;

    int width;
    int height;
    int rotation;
    long durationMs;
    final List<Long> frameTimesUs = new ArrayList<>();
    final List<byte[]> frames = new ArrayList<>();

    static ByteBuffer header(int width, int height, int rotation, long durationMs, int frameCount) {
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE);
        b.put(MAGIC).putInt(width).putInt(height).putInt(rotation).putLong(durationMs)
                .putInt(frameCount);
        b.flip();
        return b;
    }

    static ByteBuffer frame(long timeUs, byte[] jpeg) {
        ByteBuffer b = ByteBuffer.allocate(12 + jpeg.length);
        b.putLong(timeUs).putInt(jpeg.length).put(jpeg);
        b.flip();
        return b;
    }

    /** Reads a video from the channel, starting at offset; null when it is not one. */
    static HostVideoFile read(FileChannel channel, long offset) throws IOException {
        long size = channel.size() - offset;
        if (size < HEADER_SIZE || size > Integer.MAX_VALUE) {
            return null;
        }
        ByteBuffer b = ByteBuffer.allocate((int) size);
        while (b.hasRemaining() && channel.read(b, offset + b.position()) > 0) {
            // reads on
        }
        b.flip();
        byte[] magic = new byte[MAGIC.length];
        b.get(magic);
        if (!java.util.Arrays.equals(magic, MAGIC)) {
            return null;
        }
        HostVideoFile video = new HostVideoFile();
        video.width = b.getInt();
        video.height = b.getInt();
        video.rotation = b.getInt();
        video.durationMs = b.getLong();
        int count = b.getInt();
        for (int i = 0; i < count && b.remaining() >= 12; i++) {
            video.frameTimesUs.add(b.getLong());
            byte[] jpeg = new byte[Math.min(b.getInt(), b.remaining())];
            b.get(jpeg);
            video.frames.add(jpeg);
        }
        return video;
    }

    static HostVideoFile read(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            return read(in.getChannel(), 0);
        } catch (IOException e) {
            return null;
        }
    }

    /** The last frame at or before the time, or the first frame. */
    Bitmap frameAt(long timeUs) {
        if (frames.isEmpty()) {
            return null;
        }
        int index = 0;
        for (int i = 0; i < frames.size(); i++) {
            if (frameTimesUs.get(i) <= timeUs) {
                index = i;
            }
        }
        byte[] jpeg = frames.get(index);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
