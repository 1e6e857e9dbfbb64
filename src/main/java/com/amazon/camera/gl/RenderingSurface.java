/*
 * Holds Renderables, each added with an integer priority, and accepts requests to render.
 */
package com.amazon.camera.gl;

public interface RenderingSurface {

    public void requestRender();

    public void addRenderable(Renderable renderable, int priority);

    public void removeRenderable(Renderable renderable);

    public void removeAllRenderables();

}
