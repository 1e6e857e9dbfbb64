package com.amazon.missioncontrol.poc.interfaces;

/**
 * Nothing more than a media object that is a child of a burst.
 */
public interface BurstImageInterface extends ImageInterface {
	/**
	 * Every BurstImageInterface is also an ImageInterface, so callers dispatching on type must
	 * test this interface first.
	 */
	BurstInterface getParent();
	void setIndex(int index);
	int getIndex();
}
