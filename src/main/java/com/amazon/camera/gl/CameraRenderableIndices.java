package com.amazon.camera.gl;

/**
 * Class which provides indices for each {@link Renderable} object
 * <p>
 * Higher index implies that it'll be drawn beneath {@link Renderable}
 * with lower index.
 * </p>
 */
public class CameraRenderableIndices {
    public static int CAMERA_QUAD_INDEX = 3;
    /**
     * Each index holds one renderable. The largest value is always drawn first, so it lies beneath
     * everything.
     */
    public static int CAMERA_BACKGROUND_INDEX = Integer.MAX_VALUE;
}
