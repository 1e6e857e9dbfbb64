/*
 * A burst groups images that can be listed, added, removed and copied.
 */
package com.amazon.missioncontrol.poc.interfaces;

import java.util.ArrayList;

/**
 * getImages returns BurstImageInterface children, and the preview shows the first of them;
 * addImage accepts any ImageInterface.
 */
public interface BurstInterface extends MediaObjectInterface {
	String getPrefix();
	BurstInterface copy();
	ArrayList<BurstImageInterface> getImages(); 
	void addImage(ImageInterface image);
	void removeImage(BurstImageInterface image);
}
