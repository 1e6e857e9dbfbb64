/*
 * Callbacks from the camera side into the media browsing panel: showing and hiding it, reporting
 * newly captured photos, videos and bursts, trashing and sharing one or many items, opening detail
 * and full-screen views, and expanding or contracting bursts.
 */
package com.amazon.missioncontrol.poc.interfaces;

import android.net.Uri;

import java.util.ArrayList;

public interface MissionControlInterface {
	void onHideMissionControl();
	void onShowMissionControl();
	/**
	 * Returns a boolean result for the toggle.
	 */
	boolean onToggleMissionControl();
	void onVideoTaken(final VideoInterface video);
	void onPictureTaken(ImageInterface media, Uri uri, String zoom);
	void onBurstTaken(BurstInterface burst);
	/**
	 * Trash requests come as one media object, a bare Uri, or a list of media objects.
	 */
	void onTrashed(final MediaObjectInterface mediaObject);
	void onTrashed(final Uri uri);
	void onShared(final MediaObjectInterface mediaObject);
	void onShared(final ArrayList<ImageInterface> mediaObjects);
	void onTrashed(final ArrayList<MediaObjectInterface> mediaObjects);
	void refreshFilmstrip();
	/**
	 * Each of the two buttons takes its label text together with the Runnable to run for it.
	 */
	void showAlertDialog(String title, String message, String positiveText, Runnable positiveRunnable, String negativeText, Runnable negativeRunnable);
	void onHidePopUps();
	void onShowDetail(MediaObjectInterface mediaObject);
	void onHideDetail();
	void hideMissionControlAndCloseMetrics();
	boolean isMissionControlVisible();
	int getOrientation();
	void onWanded(MediaObjectInterface mediaObject, String upc);
	void onFullscreen(MediaObjectInterface mediaObject);
	void expandBurst(BurstInterface burst);
	void contractBurst(BurstInterface burst);
	CarouselInterface getCarousel();
}
