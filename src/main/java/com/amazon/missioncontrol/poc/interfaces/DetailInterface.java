/*
 * Fragment contract for the detail view of one media object, which is set from outside, refreshed,
 * and reacts to orientation and popup events.
 */
package com.amazon.missioncontrol.poc.interfaces;

import com.amazon.camera.ui.PopupManager;
import com.amazon.missioncontrol.poc.metrics.MissionControlMetrics;

public interface DetailInterface extends FragmentInterface {
	void onOrientationUpdate();
	void refreshMedia();
	void setMetrics(MissionControlMetrics m);
	void setMediaObject(MediaObjectInterface media);
	void registerPopupListener(PopupManager.OnOtherPopupShowedListener listener);
	void setLayoutToInflate(int layout);
}
