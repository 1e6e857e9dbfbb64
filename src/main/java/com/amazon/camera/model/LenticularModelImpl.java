package com.amazon.camera.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.camera.CameraCallbacks;
import com.amazon.camera.CameraSettings;
import com.amazon.camera.ICameraProxy;
import com.amazon.camera.Util;
import com.amazon.camera.config.CameraContext;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * LenticularModelImpl contains camera parameter and hardware management for a lenticular camera.
 * This class was created for the special needs of the Lenticular mode, such as turning
 * burst shot off and decoding downsized images.
 */
public class LenticularModelImpl extends PhotoModelImpl implements LenticularModel,
        Camera.PictureCallback {
    public final String TAG = LenticularModelImpl.class.getSimpleName();

    private ImageCallback mImageCallback;
    /**
     * Built from the first picture only and reused afterwards. Later pictures are decoded with
     * that first sample size, and later display size changes are ignored.
     */
    private BitmapFactory.Options mBitOptions;

    private Point mDisplaySize;
    private CountDownLatch mSignal;
    /**
     * Acts as a one-capture gate. takePicture clears it, and it must be set back to true before
     * another capture is accepted.
     */
    private boolean mPreviewing = false;
    /**
     * Stays in effect for every later picture until changed, not just the next one.
     */
    private boolean mShutterSound = true;

    /**
     * ProcessImageTask converts the raw image byte array into a Bitmap off the UI thread.  The
     * byte array is kept and handed to the image callback as well, so the image can be saved.
     */
    public class ProcessImageTask extends AsyncTask<byte[], Void, Bitmap> {

        byte[] mData;

        @Override
        protected Bitmap doInBackground(byte[]... datas) {
            Log.v(TAG, "in doInBackground");
            // The raw bytes are kept on the task so onPostExecute can pass them along with the
            // bitmap.
            mData = datas[0];
            return getAnimationFrame(datas[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Log.v(TAG, "in onPostExecute");
            if (mImageCallback != null) {
                mImageCallback.imageCallback(result, mData);
            }
            // The latch counts down once per processed image, even when no callback is set or the
            // bitmap is null.
            if (mSignal != null) {
                mSignal.countDown();
            }
        }
    }


    /**
     * Initializes the hardware management for a lenticular camera.  The current implementation is
     * to set the camera to square aspect ratio.
     */
    public LenticularModelImpl(ICameraProxy cameraProxy, CameraContext camContext, int cameraId) {
        super(cameraProxy, camContext, cameraId, null, CameraSettings.Ratio.RATIO_1x1);
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.camera.model.LenticularModel#setImageCallback(
     * com.amazon.camera.model.LenticularModel.ImageCallback)
     */
    @Override
    public void setImageCallback(ImageCallback imageCallback) {
        mImageCallback = imageCallback;
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.camera.model.LenticularModel#setDisplaySize(android.graphics.Point)
     */
    @Override
    public void setDisplaySize(Point displaySize) {
        mDisplaySize = displaySize;
    }

    /**
     * Convert the image data into a bitmap scaled to the current display size, and mirrored for
     * the front facing camera.
     * @param data The image data.
     * @return The bitmap
     */
    protected Bitmap getAnimationFrame(byte[] data) {
        Bitmap bmp;
        if (data == null) {
            bmp = null;
        } else {
            // setDisplaySize must have been called before the first picture. mDisplaySize is
            // dereferenced here.
            if (mBitOptions == null) {
                mBitOptions = new BitmapFactory.Options();
                // Bounds-only decode: fills outWidth and outHeight without allocating pixels, so
                // the sample size can be computed first.
                mBitOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, mBitOptions);
                // A 1080x1920 display gives a minimum side of 1080 and a maximum of 2,073,600
                // pixels.
                int sampleSize = Util.computeSampleSize(mBitOptions,
                        Math.min(mDisplaySize.y, mDisplaySize.x), mDisplaySize.y*mDisplaySize.x);
                // Later decodes with these options produce real, subsampled pixels.
                mBitOptions.inJustDecodeBounds = false;
                mBitOptions.inSampleSize = sampleSize;
                Log.v(TAG, "mDisplaySize.x, y = " + mDisplaySize.x + ", " + mDisplaySize.y);
                Log.v(TAG, "options.outwidth, height = " + mBitOptions.outWidth + ", "
                       + mBitOptions.outHeight);
                Log.v(TAG, "Sample size = " + sampleSize);
            }

            // Create and return bitmap
            Bitmap orientedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mBitOptions);
            if (isFrontFacing()) {
                // Front camera frames are mirrored with no rotation.
                bmp = Util.rotateAndMirror(orientedBitmap, 0, true);
            } else {
                bmp = orientedBitmap;
            }
        }
        return bmp;
    }

    /*
     * (non-Javadoc)
     * @see android.hardware.Camera.PictureCallback#onPictureTaken(byte[], android.hardware.Camera)
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Log.v(TAG, "Picture callback");
        if (mImageCallback != null) {
           mImageCallback.animateShutter();
        }
        // Decoding works on its own copy of the bytes, off the callback thread.
        new ProcessImageTask().execute(Arrays.copyOf(data, data.length));
        if (mImageCallback != null) {
            // Preview restart is requested right away, without waiting for decoding to finish.
            mImageCallback.startPreview();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.camera.model.LenticularModel#takePicture()
     */
    @Override
    public void takePicture() {
        final CameraCallbacks.PictureCallbackWrapper pc = new CameraCallbacks.PictureCallbackWrapper(this);
        if (!isPreviewing()) {
            Log.v(TAG, "Aborted takePicture call");
            return;
        }
        // Cleared before capture starts, so further calls return early until preview is marked
        // active again.
        setPreviewing(false);
        // The capture runs on a new thread so the caller is not blocked. mShutterSound is read on
        // that thread when it runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Camera.ShutterCallback shutterCallback = null;
                if (mShutterSound) {
                    // The callback body is empty, so only whether a callback is passed differs
                    // between sound on and sound off.
                    shutterCallback = new ShutterCallbackImpl();
                }
                takePicture(shutterCallback, null, null, pc);
            }
        }).start();
        Log.v(TAG, "Made takePicture call");
    }

    public CountDownLatch getSignal() {
        return mSignal;
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.camera.model.LenticularModel#setSignal(java.util.concurrent.CountDownLatch)
     */
    @Override
    public void setSignal(CountDownLatch signal) {
        mSignal = signal;
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.camera.model.LenticularModel#isPreviewing()
     */
    @Override
    public synchronized boolean isPreviewing() {
        return mPreviewing;
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.camera.model.LenticularModel#setPreviewing(boolean)
     */
    @Override
    public synchronized void setPreviewing(boolean preview) {
        mPreviewing = preview;
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.camera.model.LenticularModel#setCaptureRotation(int)
     */
    @Override
    public void setCaptureRotation(int rotation) {
        // The new rotation is written to the camera immediately, not deferred to the next capture.
        getParameters().setRotation(rotation);
        writeParameters();
    }

    @Override
    void updateCameraParametersInitialize() {
        // We don't use Burst Shot modes in Lenticular.
        getParameters().set("num-burst-per-shutter", 1);
        super.updateCameraParametersInitialize();
    }

    @Override
    boolean updateHdrPreference() {
        /*
         * No HDR support for Lenticular.
         */
        return false;
    }

    private static final class ShutterCallbackImpl implements Camera.ShutterCallback {

        @Override
        public void onShutter() { /* empty */ }

    }

    /*
     * (non-Javadoc)
     * @see com.amazon.camera.model.LenticularModel#playNextShutterSound()
     */
    @Override
    public void playNextShutterSound() {
        mShutterSound = true;
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.camera.model.LenticularModel#muteNextShutterSound()
     */
    @Override
    public void muteNextShutterSound() {
        mShutterSound = false;
    }
}
