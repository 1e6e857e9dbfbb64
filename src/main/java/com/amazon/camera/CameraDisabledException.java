package com.amazon.camera;

/**
 * Thrown when the camera is disabled.
 */
public class CameraDisabledException extends Exception {
}
