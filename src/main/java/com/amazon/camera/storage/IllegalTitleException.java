package com.amazon.camera.storage;

/**
 * Exception thrown when an image title is not valid.
 */
public class IllegalTitleException extends RuntimeException {
    /**
     * Unchecked, so callers are not forced to declare or catch it.
     */
    public IllegalTitleException(String message) {
        super(message);
    }
}
