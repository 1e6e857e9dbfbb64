package com.amazon.camera.gl;

/**
 * An interface for a renderable which will be
 * called when a frame is to be rendered.
 */
public interface Renderable {

    /**
     * Called to render a frame.
     *
     * @param timestampNanoSeconds The timestamp for the renderable.
     */
    void render(long timestampNanoSeconds);

    /**
     * Called when the renderable should be reloaded.
     */
    void reload();

    /**
     * Called when the renderable should be unloaded.
     */
    void unload();

}
