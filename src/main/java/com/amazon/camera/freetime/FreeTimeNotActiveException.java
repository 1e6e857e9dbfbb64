package com.amazon.camera.freetime;

/**
 * Exception class to let the caller know that FreeTime isn't active.
 */
public class FreeTimeNotActiveException extends RuntimeException {
    /**
     * Unchecked, so callers are expected to check isFreeTimeActive first rather than catch this.
     */
    public FreeTimeNotActiveException() {}

    public FreeTimeNotActiveException(String detailMessage) {
        super(detailMessage);
    }
}
