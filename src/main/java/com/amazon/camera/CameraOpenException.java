package com.amazon.camera;

/**
 * CameraOpenException shall be thrown when the camera cannot be opened
 *
 */
public class CameraOpenException extends RuntimeException {

	/**
	 * Unchecked, so callers need not declare it. Only a message is kept, with no cause.
	 */
	public CameraOpenException(String detailedMessage) {
		super(detailedMessage);
	}

}
