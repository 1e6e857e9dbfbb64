/*
 * Fragment contract for the media carousel: it refreshes and deletes media, centers an item,
 * handles item clicks and long clicks, and toggles accessibility support. Because it extends
 * FragmentInterface, the host can add, show and hide it like any other fragment.
 */
package com.amazon.missioncontrol.poc.interfaces;

import com.amazon.missioncontrol.poc.fragments.CarouselHorizListFragment;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;

import java.util.ArrayList;

public interface CarouselInterface extends FragmentInterface {
	void enableForAccessibility();
	void disableForAccessibility();
	void setMetrics(MissionControlMetrics m);
	void refreshMedia();
	/**
	 * The flag controls whether the current index is kept inside the list bounds after the
	 * refresh.
	 */
	void refreshMedia(boolean keepCurrentIndexWithinBounds);
	void deleteItems(ArrayList<MediaObjectInterface> selectedMedia);
	void cancelDelete();
	void centerMediaObject(MediaObjectInterface media);
	/**
	 * The returned selection state is an enum nested in CarouselHorizListFragment.
	 */
	CarouselHorizListFragment.SelectState getState();
	void onHideMenu();
	void onMediaObjectClicked(MediaObjectInterface m);
	void onMediaObjectLongClicked(MediaObjectInterface m);
	void onOrientationUpdate();
	void setLayoutToInflate(int layout);
	void onBurstContracted(BurstInterface burst);
	void resetToFirstItemOnMediaRefresh();
}
