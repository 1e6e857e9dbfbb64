package com.amazon.camera.lenticular;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

/**
 * This class is responsible for the auto playback mode in lenticular image taking. Once started, a
 * lenticular image will animate over the bitmaps within its image list.
 */
public class LenticularAutoPlayer {

    private static final String TAG = LenticularAutoPlayer.class.getSimpleName();

    /** Used to hold the view that we are going to animate. */
    private final FadeImageView mImageView;

    /** Represents the list of snapshots that we will be animating through. */
    private List<Bitmap> mImageList;

    /**
     * Tracks the current image being displayed. Used for keeping the correct position in the range
     * 0 to mImageList.size() - 1. Initialized to 0.
     */
    private int mCurrentImage = 0;

    /** Set to true once the display process has been started. */
    private boolean mIsPlaying = false;

    /** Incremented by stop so that frame callbacks posted before it do not run. */
    private int mGeneration = 0;

    /** Determines how fast the next image will be shown. Initialized to 600. */
    private int mPlaySpeed = 600;

    /**
     * A new instance of LenticularAutoPlayer
     * 
     * @param imageView this is the view that is going to be used to display the images
     * @param images the list of lenticular images to display
     */
    public LenticularAutoPlayer(FadeImageView imageView, List<Bitmap> images) {
        mImageView = imageView;
        mImageList = images;
    }

    /**
     * Starts the animation of the lenticular view
     */
    public synchronized void start() {
        // The mIsPlaying check stops a second start from posting a second chain of frame
        // callbacks. A null list makes start a no-op. The list must hold at least one bitmap.
        if ((mImageList != null) && !mIsPlaying) {
            Log.v(TAG, "In start");
            mIsPlaying = true;
            mImageView.setBitmap(mImageList.get(mCurrentImage));
            scheduleNextFrame(mPlaySpeed);
        }
    }

    /**
     * Stops the animation of the lenticular view
     */
    public synchronized void stop() {
        // This clears the flag and moves to a new generation. The callback already posted still
        // runs once, sees the old generation and returns without rescheduling, which ends the chain.
        mIsPlaying = false;
        mGeneration++;
    }

    /**
     * Updates the speed with which the images are played
     * 
     * @param playSpeed the new playspeed
     */
    public synchronized void setPlaySpeed(int playSpeed) {
        // The new speed applies from the next scheduled frame. The frame already posted keeps its
        // old delay.
        mPlaySpeed = playSpeed;
    }

    /**
     * Updates the currently displayed image in the FadeImageView by looping through the image set
     * provided in LenticularAutoPlayer.
     */
    public void updateImage() {
        Log.v(TAG, "In updateImage");
        synchronized (this) {
            if (!mIsPlaying || (mImageList == null)) {
                return;
            }
            // The index wraps around. With 3 images it goes 0, 1, 2, 0.
            mCurrentImage++;
            if (mCurrentImage >= mImageList.size()) {
                mCurrentImage = 0;
            }
            mImageView.setBitmap(mImageList.get(mCurrentImage));
            scheduleNextFrame(mPlaySpeed);
        }
        mImageView.invalidate();
    }

    /**
     * Schedules the next frame in the playback
     * 
     * @param delay the delay before the next frame
     */
    private void scheduleNextFrame(int delay) {
        final int generation = mGeneration;
        // The runnable runs on the view's thread. Each frame schedules the next one, so playback
        // continues until updateImage returns early.
        mImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (LenticularAutoPlayer.this) {
                    if (generation == mGeneration) {
                        updateImage();
                    }
                }
            }
        }, delay);
    }

}
