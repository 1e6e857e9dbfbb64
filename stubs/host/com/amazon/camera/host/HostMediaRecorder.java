// Host stand-in for the media recorder service behind android.media.MediaRecorder (a Robolectric
// shadow of its natives that replaces Robolectric's ShadowMediaRecorder, which writes no file; the
// class's own Java code, its order checks, setProfile and its event handler run on top). prepare
// creates the output file; while recording, the recorder takes what the camera given to setCamera
// shows (HostCamera; the camera must be unlocked) at the video size, one frame when recording
// starts and then one per second of recorded time, and writes them into the output file
// (HostVideoFile format) with the video size, orientation hint and duration, so that
// MediaMetadataRetriever and the media player read them back. Audio is not recorded. A max duration
// or max file size stops the recording and reports MEDIA_RECORDER_INFO_MAX_DURATION_REACHED /
// _MAX_FILESIZE_REACHED to the info listener, as on a device.
package com.amazon.camera.host;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;

@Implements(MediaRecorder.class)
public class HostMediaRecorder {
    private static final int EVENT_INFO = 2;
    private static final long FRAME_INTERVAL_MS = 1000;
    private static final int FRAME_QUALITY = 80;

    private enum State { IDLE, PREPARED, RECORDING, PAUSED, LIMIT_REACHED }

    @RealObject
    private MediaRecorder mRecorder;

    private Camera mCamera;
    private int mVideoSource = -1;
    private int mWidth = 176;
    private int mHeight = 144;
    private int mRotation;
    private int mMaxDurationMs;
    private long mMaxFileSize;
    private FileDescriptor mOutputFd;
    private FileChannel mOut;
    /** False while mOut writes into the caller's file descriptor, which stays open. */
    private boolean mOwnsOut;
    private State mState = State.IDLE;
    private long mStartMs;
    private long mPausedMs;
    private long mPauseStartMs;
    private int mFrameCount;
    private Handler mHandler;

    @Implementation
    protected void native_setup(Object recorder, String packageName, Parcel attribution) {
        // A recorder with a native context gets its events delivered by the event handler.
        ReflectionHelpers.setField(mRecorder, "mNativeContext", 1L);
    }

    @Implementation
    protected synchronized void setCamera(Camera camera) {
        mCamera = camera;
    }

    @Implementation
    protected synchronized void setVideoSource(int source) {
        mVideoSource = source;
    }

    @Implementation
    protected void setAudioSource(int source) {
    }

    @Implementation
    protected void setOutputFormat(int format) {
    }

    @Implementation
    protected void setVideoEncoder(int encoder) {
    }

    @Implementation
    protected void setAudioEncoder(int encoder) {
    }

    @Implementation
    protected void setVideoFrameRate(int rate) {
    }

    @Implementation
    protected synchronized void setVideoSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Implementation
    protected synchronized void setMaxDuration(int ms) {
        mMaxDurationMs = Math.max(0, ms);
    }

    @Implementation
    protected synchronized void setMaxFileSize(long bytes) {
        mMaxFileSize = Math.max(0, bytes);
    }

    @Implementation
    protected synchronized void setParameter(String nameValue) {
        String rotation = "video-param-rotation-angle-degrees=";
        if (nameValue.startsWith(rotation)) {
            mRotation = Integer.parseInt(nameValue.substring(rotation.length()));
        }
    }

    @Implementation
    protected synchronized void _setOutputFile(FileDescriptor fd) {
        mOutputFd = fd;
    }

    @Implementation
    protected synchronized void _prepare() throws IOException {
        if (mState != State.IDLE || mOutputFd == null) {
            throw new IllegalStateException("prepare called in an invalid state");
        }
        // A path or file output was opened by prepare() and is closed again by now; the fd given
        // with setOutputFile(FileDescriptor) stays the caller's.
        String path = ReflectionHelpers.getField(mRecorder, "mPath");
        File file = ReflectionHelpers.getField(mRecorder, "mFile");
        if (path != null) {
            file = new File(path);
        }
        mOwnsOut = file != null;
        mOut = mOwnsOut ? new RandomAccessFile(file, "rw").getChannel()
                : new FileOutputStream(mOutputFd).getChannel();
        mOut.truncate(0);
        mOut.write(HostVideoFile.header(mWidth, mHeight, mRotation, 0, 0), 0);
        mState = State.PREPARED;
    }

    @Implementation
    protected void start() {
        synchronized (this) {
            if (mState != State.PREPARED) {
                throw new IllegalStateException("start called in an invalid state");
            }
            if (mVideoSource == MediaRecorder.VideoSource.CAMERA && mCamera != null
                    && Shadow.<HostCamera>extract(mCamera).isLocked()) {
                throw new RuntimeException("start failed.");
            }
            Looper looper = Looper.myLooper();
            mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
            mStartMs = SystemClock.uptimeMillis();
            mPausedMs = 0;
            mFrameCount = 0;
            mState = State.RECORDING;
            scheduleDurationLimit();
        }
        recordFrame();
    }

    private void scheduleDurationLimit() {
        if (mMaxDurationMs > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    limitReached(true, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED);
                }
            }, this, mMaxDurationMs - elapsedMs());
        }
    }

    private synchronized long elapsedMs() {
        long now = mState == State.PAUSED ? mPauseStartMs : SystemClock.uptimeMillis();
        return now - mStartMs - mPausedMs;
    }

    /** Writes what the camera shows now as the next frame, and schedules the one after it. */
    private void recordFrame() {
        Bitmap frame;
        long timeUs;
        synchronized (this) {
            if (mState != State.RECORDING) {
                return;
            }
            timeUs = elapsedMs() * 1000;
            frame = mCamera != null ? Shadow.<HostCamera>extract(mCamera).currentFrame(mWidth, mHeight)
                    : CameraInput.frame(0, mWidth, mHeight, 100, null);
        }
        byte[] jpeg = CameraInput.jpeg(frame, FRAME_QUALITY);
        boolean full;
        synchronized (this) {
            if (mState != State.RECORDING) {
                return;
            }
            try {
                mOut.write(HostVideoFile.frame(timeUs, jpeg), mOut.size());
                mFrameCount++;
                full = mMaxFileSize > 0 && mOut.size() >= mMaxFileSize;
            } catch (IOException e) {
                throw new RuntimeException("recording failed", e);
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recordFrame();
                }
            }, this, FRAME_INTERVAL_MS);
        }
        limitReached(full, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED);
    }

    private void limitReached(boolean reached, int info) {
        synchronized (this) {
            if (!reached || mState != State.RECORDING) {
                return;
            }
            finish();
            mState = State.LIMIT_REACHED;
        }
        ReflectionHelpers.callStaticMethod(MediaRecorder.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(mRecorder)),
                ClassParameter.from(int.class, EVENT_INFO),
                ClassParameter.from(int.class, info),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, null));
    }

    /** Ends the recording: the header gets the duration and frame count, the file is closed. */
    private void finish() {
        mHandler.removeCallbacksAndMessages(this);
        try {
            mOut.write(HostVideoFile.header(mWidth, mHeight, mRotation, elapsedMs(), mFrameCount),
                    0);
            closeOut();
        } catch (IOException e) {
            throw new RuntimeException("stop failed.", e);
        }
        mOut = null;
    }

    /**
     * Closes the output file; the caller's file descriptor is only flushed, since closing the
     * channel would close it.
     */
    private void closeOut() throws IOException {
        if (mOwnsOut) {
            mOut.close();
        } else {
            mOut.force(true);
        }
    }

    @Implementation
    protected synchronized void pause() {
        if (mState != State.RECORDING) {
            throw new IllegalStateException("pause called in an invalid state");
        }
        mPauseStartMs = SystemClock.uptimeMillis();
        mState = State.PAUSED;
        mHandler.removeCallbacksAndMessages(this);
    }

    @Implementation
    protected void resume() {
        synchronized (this) {
            if (mState != State.PAUSED) {
                throw new IllegalStateException("resume called in an invalid state");
            }
            mPausedMs += SystemClock.uptimeMillis() - mPauseStartMs;
            mState = State.RECORDING;
            mHandler.removeCallbacksAndMessages(this);
            scheduleDurationLimit();
        }
        recordFrame();
    }

    @Implementation
    protected synchronized void stop() {
        if (mState == State.RECORDING || mState == State.PAUSED) {
            if (mState == State.PAUSED) {
                mPausedMs += SystemClock.uptimeMillis() - mPauseStartMs;
                mState = State.RECORDING;
            }
            finish();
        } else if (mState != State.LIMIT_REACHED) {
            throw new IllegalStateException("stop called in an invalid state");
        }
        mState = State.IDLE;
        mOutputFd = null;
    }

    @Implementation
    protected synchronized void native_reset() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(this);
        }
        if (mOut != null) {
            try {
                closeOut();
            } catch (IOException e) {
                // the recording is dropped
            }
            mOut = null;
        }
        mState = State.IDLE;
        mOutputFd = null;
        mCamera = null;
        mVideoSource = -1;
        mMaxDurationMs = 0;
        mMaxFileSize = 0;
        mRotation = 0;
    }

    @Implementation
    protected void release() {
        native_reset();
        ReflectionHelpers.setField(mRecorder, "mNativeContext", 0L);
    }

    @Implementation
    protected int getMaxAmplitude() {
        return 0;
    }

    @Implementation
    protected Surface getSurface() {
        throw new IllegalStateException("video source is not a surface");
    }
}
