package com.amazon.camera;

/**
 * Interface to provide common 'shutter button' management for sub-classes
 */
public interface ShutterButtonInterface {

	/**
	 * Interface for clients that wish to receive
	 * notifications about shutter button presses and releases.
	 */
	public interface OnShutterButtonListener {
		/**
		 * This method will be invoked when the shutter is pressed.
		 */
		void onShutterButtonPressed();

		/**
		 * This method will be invoked when the shutter is held.
		 */
		void onShutterButtonHeld();

		/**
		 * This method will be invoked when the shutter is released.
		 */
		void onShutterButtonReleased();

		/**
		 * This method will be invoked when the shutter is clicked.
		 * 
		 * @param isHwButton
		 *            true if the button clicked originated from a hardware
		 *            button intent
		 */
		void onShutterButtonClick(boolean isHwButton);
	}

	/**
	 * Register a callback to be invoked when the shutter is pressed or
	 * released.
	 * 
	 * @param listener
	 *            to be invoked
	 */
	void setOnShutterButtonListener(OnShutterButtonListener listener);

	/**
	 * Set the hardware button press state of the shutter.
	 * 
	 * @param hardwareButtonPressed
	 *            If true, the button is to be set as pressed using a hardware
	 *            button event.
	 */
	void setHwButtonPress(boolean hardwareButtonPressed);

	/**
	 * Get the hardware button press state of the shutter.
	 * 
	 * @return hardwareButtonPressed If true, the button was pressed using a
	 *         hardware button event.
	 */
	boolean getHwButtonPress();
	
	/**
	 * Performs custom animation based on the mode transition
	 * @param newMode the target mode 
	 * @param transitionTime the time allocate for the animation
	 */
	public void animateModeChange(com.amazon.camera.activity.Mode newMode, int transitionTime);

	/**
	 * Performs the press of a shutter button
	 */
	public void press();
	
	/**
	 * Performs the release of a shutter button
	 */
	public void release();

	/**
	 * Playing the shutter animation defined in the shutter button drawable
	 */
	public void playShutterButtonAnimation();

	/**
	 * Set by fragment when there is a custom shutter button animation for the given fragment
	 * @param drawableId the id of the shutter button animation
	 */
	public void setCaptureAnimationDrawableId(int drawableId);
}
