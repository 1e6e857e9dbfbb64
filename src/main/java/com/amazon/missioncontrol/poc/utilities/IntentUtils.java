package com.amazon.missioncontrol.poc.utilities;

import android.content.Context;
import android.content.Intent;

import com.amazon.missioncontrol.poc.interfaces.ImageInterface;
import com.amazon.missioncontrol.poc.interfaces.VideoInterface;

/**
 * Builds intents that hand a captured photo or video to another activity for display.
 */
public class IntentUtils
{

    private static final String CAMERA_APP_ORIGIN_EXTRA = "com.amazon.camera.extra.CAMERA_ORIGIN";
    /**
     * This is a plain action string rather than an Intent constant, so only activities that
     * declare this action will receive it.
     */
    private static final String REVIEW_IMAGE = "com.android.camera.action.REVIEW";

	/**
	 * Create the intent to review the given image
	 * @return the review image intent
	 */
	public static Intent getReviewImageIntent(Context context, ImageInterface image) {
		Intent previewIntent = new Intent();
		previewIntent.setAction(REVIEW_IMAGE);
		// The MIME type is always image/jpeg, whatever the file holds.
		previewIntent.setDataAndType(GalleryUtils.getImageUriFromFilename(context, image.getMediaFile()), "image/jpeg");
		// Marks the intent as coming from the camera so the receiving activity can tell.
		previewIntent.putExtra(CAMERA_APP_ORIGIN_EXTRA, true);
		return previewIntent;
	}

	/**
	 * Create the intent to view the given video
	 * @return the view video intent
	 */
	public static Intent getViewVideoIntent(Context context, VideoInterface video) {
		Intent previewIntent = new Intent();
		previewIntent.setAction(Intent.ACTION_VIEW);
		// The MIME type is always video/mp4, whatever the file holds.
		previewIntent.setDataAndType(GalleryUtils.getVideoUriFromFilename(context, video.getMediaFile()), "video/mp4");
		previewIntent.putExtra(CAMERA_APP_ORIGIN_EXTRA, true);
		return previewIntent;
	}
}
