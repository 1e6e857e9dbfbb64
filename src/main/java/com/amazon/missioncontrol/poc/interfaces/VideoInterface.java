/*
 * A video adds a duration as a double to the shared media contract.
 */
package com.amazon.missioncontrol.poc.interfaces;

public interface VideoInterface extends MediaObjectInterface {
	double getDuration();
	/**
	 * The copy return type is narrowed so that a copy of a video stays a VideoInterface.
	 */
	VideoInterface copy();
}
