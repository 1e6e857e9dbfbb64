package com.amazon.camera.ui;

/**
 * An interface for implementing a view that can store its state, that state needing to be accessed through a String
 * representation. Useful for creating more generic GUI element types, so that code such as the state settings GUI
 * elements can function properly to set parameters in those elements without needing to know the GUI elements' specific
 * details or writing a bunch of instanceof checks. Also includes a listener for state changes.
 *
 */
public interface SelectableStateView {
    /**
     * An interface notifying when the view's state changes. The listener receives an updated
     * string value representing the state of the State-Selectable View
     */
    public interface OnStateChangedListener {
        /**
         * Receives the new state as a string.
         */
        public void onStateChanged(String state);
    }

    /**
     * Sets the state of the view.
     * @param value The value to set the state to.
     * @param shouldNotifyListener True if the listener should be notified, false otherwise.
     */
    public void setState(String value, boolean shouldNotifyListener);

    /**
     * Gets the selected value of the option.
     * @return The selected value of the option.
     */
    public String getState();

    /**
     * Allows the registration of an OnStateChangedListener.
     */
    public void setOnStateChangeListener(OnStateChangedListener listener);

    /**
     * Methods that should be standard among SelectableStateViews.
     */
    public boolean performClick();
    /**
     * These signatures match View's own, so a View subclass implementing this interface satisfies
     * them without extra code.
     */
    public void setImportantForAccessibility(int mode);

    /**
     * Overrides of View methods needed for all implementations of this interface.
     */
    public void setEnabled(boolean enabled);
    public boolean isEnabled();
}
