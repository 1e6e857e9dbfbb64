package com.amazon.missioncontrol.poc.domain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.missioncontrol.poc.interfaces.VideoInterface;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;
import com.amazon.missioncontrol.poc.utilities.IntentUtils;

import java.io.File;
import java.util.Date;

/**
 * A class used for housing video information
 */
public class Video extends MediaObject implements VideoInterface, Cloneable {

    /**
     * Stored exactly as passed to the constructor; no unit is enforced here.
     */
    private double mDuration;

    /**
     * Constructor for a video object
     * 
     * @param videoFile
     *            The video file
     * @param length
     *            The video duration
     * @param width
     *            The width of the video
     * @param height
     *            The height of the video
     * @param dateTaken
     *            The date the video was taken
     * @param orientation
     *            The orientation the video was taken in
     * @param uri
     *            The uri of the video
     */
    public Video(File videoFile, double length, int width, int height, Date dateTaken, int orientation, Uri uri) {
        super(videoFile, width, height, dateTaken, orientation, uri);
        mDuration = length;
    }

    @Override
    public VideoInterface copy() {
        VideoInterface copy = null;

        try {
            // Shallow copy. The class implements Cloneable, so Object.clone does not throw here.
            copy = (VideoInterface) this.clone();
        } catch (CloneNotSupportedException e) {
            // Do nothing, copy is initially set to null and we return null when the exception is caught
        }

        return copy;
    }

    @Override
    public double getDuration() {
        return mDuration;
    }

    @Override
    public Intent getShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri videoUri = getUri();

        shareIntent.setData(videoUri);
        // Always shared with the MP4 type, whatever the file's extension.
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);

        return shareIntent;
    }

    @Override
    public Intent getFullScreenIntent(final Context context) {
        // Opens this video in the viewer built by IntentUtils.
        return IntentUtils.getViewVideoIntent(context, this);
    }

    @Override
    public void recordOnPreviewMetric(MissionControlMetrics metrics) {
        // Counted as a video preview, unlike the photo preview in MissionControlImage.
        metrics.onVideoPreview();
    }
}
