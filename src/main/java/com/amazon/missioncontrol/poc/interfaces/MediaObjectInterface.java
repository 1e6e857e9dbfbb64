/*
 * Shared contract for photos, videos and bursts: where the media is stored, its metadata and size,
 * checked state for selection, deletion through a storage provider, and the intents to view it
 * full screen or share it.
 */
package com.amazon.missioncontrol.poc.interfaces;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.camera.storage.StorageProvider;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;

import java.io.File;
import java.util.Date;

public interface MediaObjectInterface {
	Uri getUri();
	void setUri(Uri uri);
	void setTitle(String title);
	String getTitle();
	void setCaption(String caption);
	String getCaption();
	File getMediaFile();
	Date getDateTaken();
	int getHeight();
	int getWidth();
	int getOrientation();
	void delete(StorageProvider storageProvider);
	void setChecked(boolean checked);
	boolean isChecked();
	void recordOnPreviewMetric(MissionControlMetrics metrics);
	/**
	 * PreviewFragment uses the shape queries below, landscape panorama, extra-wide and portrait,
	 * to choose the preview size and layout.
	 */
	boolean isPanoramic();
	boolean isLandscapePanorama();
	boolean isPortrait();
    boolean isExtraWideImage();
	Intent getFullScreenIntent(Context context);
    Intent getShareIntent();
}
