/*
 * Declares an empty public class with no fields or methods.
 */
package com.amazon.camera;

public class VideoFileNameGenerator {
}
