// Host stand-in for the media extractor behind android.media.MediaMetadataRetriever (a Robolectric
// shadow of its natives that replaces Robolectric's ShadowMediaMetadataRetriever, which only knows
// values a test registers; the class's own Java code runs on top). It reads the videos that the
// recorder stand-in wrote (HostVideoFile format), from a path or a file descriptor: duration, video
// size, rotation, frame count and MIME type, and the frame at a time, scaled on request. Anything
// else fails as an unreadable file does ("setDataSource failed").
package com.amazon.camera.host;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(MediaMetadataRetriever.class)
public class HostMediaMetadataRetriever {
    private static final String FAILED = "setDataSource failed: status = 0x80000000";

    private HostVideoFile mVideo;

    @Implementation
    protected void _setDataSource(FileDescriptor fd, long offset, long length) {
        try {
            // The descriptor stays the caller's: this stream is not closed.
            use(HostVideoFile.read(new FileInputStream(fd).getChannel(), offset));
        } catch (IOException e) {
            throw new IllegalArgumentException(FAILED, e);
        }
    }

    @Implementation
    protected void _setDataSource(IBinder httpService, String uri, String[] keys,
            String[] values) {
        String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
        use(path.startsWith("/") ? HostVideoFile.read(new File(path)) : null);
    }

    private void use(HostVideoFile video) {
        if (video == null) {
            throw new IllegalArgumentException(FAILED);
        }
        mVideo = video;
    }

    @Implementation
    protected String nativeExtractMetadata(int key) {
        HostVideoFile v = mVideo;
        if (v == null) {
            return null;
        }
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(v.durationMs);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(v.width);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(v.height);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return String.valueOf(v.rotation);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT:
                return String.valueOf(v.frames.size());
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return "yes";
            case MediaMetadataRetriever.METADATA_KEY_MIMETYPE:
                return "video/mp4";
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap _getFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
            MediaMetadataRetriever.BitmapParams params) {
        HostVideoFile v = mVideo;
        Bitmap frame = v == null ? null : v.frameAt(timeUs);
        if (frame == null || dstWidth <= 0 || dstHeight <= 0) {
            return frame;
        }
        float scale = Math.min((float) dstWidth / frame.getWidth(),
                (float) dstHeight / frame.getHeight());
        return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                Math.max(1, Math.round(frame.getHeight() * scale)), true);
    }

    @Implementation
    protected byte[] getEmbeddedPicture(int pictureType) {
        return null;
    }

    @Implementation
    protected void release() {
        mVideo = null;
    }
}
