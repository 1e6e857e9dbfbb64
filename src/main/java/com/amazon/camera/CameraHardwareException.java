package com.amazon.camera;

/**
 * Thrown when the camera hardware reports an error.
 */

public class CameraHardwareException extends Exception {
    
    /**
     * Constructs a {@link CameraHardwareException} with the given cause.
     * @param cause Throwable which caused the error
     */
    public CameraHardwareException(Throwable cause) {
        // Keeps the underlying hardware failure as the cause, so it appears in the stack trace.
        super(cause);
    }
}
