/*
 * Reads a single frame, the playing time and a thumbnail from a video's media file through the
 * Android media framework. The frame and duration methods each open a fresh MediaMetadataRetriever
 * and close it in finally, whether the read succeeds or fails.
 */
package com.amazon.missioncontrol.poc.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.amazon.camera.Util;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;

public class VideoUtils {

	private static final String SETDATASOURCE_ERROR = "setDataSource failed";
	
	public static final double INVALID_MEDIA = 0.0;
	
	/**
	 * timeUS is in microseconds. A path that setDataSource rejects with IllegalArgumentException
	 * gives null, not an exception.
	 */
	public static Bitmap getVideoFrame(VideoInterface video, long timeUS) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(video.getMediaFile().getAbsolutePath()); // Invalid filePath throws IllegalArgumentException
			return retriever.getFrameAtTime(timeUS);
		} catch (IllegalArgumentException e) {
			// PathName is invalid
			return null;
		} finally {
			Util.closeSilently(retriever);
		}
	}

	public static double getDuration(VideoInterface video) {
		double duration = INVALID_MEDIA;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(video.getMediaFile().getAbsolutePath());
			// The metadata gives milliseconds as text, for example "2500", which becomes 2.5
			// seconds.
			duration = Double.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
		} catch (IllegalArgumentException e) {
			// pathname is invalid
			duration = INVALID_MEDIA;
		} catch (RuntimeException e) {
			// A bad path, or a runtime failure whose message contains "setDataSource failed",
			// yields INVALID_MEDIA (0.0). Any other runtime exception is rethrown after the
			// retriever is closed.
			if (e.getMessage() != null && e.getMessage().contains(SETDATASOURCE_ERROR)) {
				duration = INVALID_MEDIA;
			} else {
				throw e;
			}
		} finally {
			Util.closeSilently(retriever);
		}
		return duration;
	}

	public static Bitmap getVideoThumbnail(Context context, VideoInterface video) {
		return ThumbnailUtils.createVideoThumbnail(video.getMediaFile().getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
	}
	
}
