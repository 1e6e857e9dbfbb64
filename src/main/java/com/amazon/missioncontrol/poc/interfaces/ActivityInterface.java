/*
 * Lets fragments ask the host activity for a container view id by tag and for its orientation.
 */
package com.amazon.missioncontrol.poc.interfaces;

public interface ActivityInterface {
	int getContainerViewId(String tag);
	boolean isLandscape();
}
