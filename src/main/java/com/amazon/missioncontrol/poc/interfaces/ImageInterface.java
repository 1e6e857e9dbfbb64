/*
 * Base type for still images, including burst frames and lenticular images.
 */
package com.amazon.missioncontrol.poc.interfaces;

public interface ImageInterface extends MediaObjectInterface {
	/**
	 * The copy return type is narrowed so that a copy of an image stays an ImageInterface.
	 */
	ImageInterface copy();
}
