/*
 * A GLSurfaceView that accepts only a CameraRenderer as its renderer and forwards each
 * RenderingSurface call (adding, removing or clearing renderables) to it. setRenderer must be
 * called before any forwarding method, because those methods use the stored renderer.
 */
package com.amazon.camera.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Custom {@link android.opengl.GLSurfaceView}
 * <p>
 * Maintains reference to the {@link CameraRenderer} for relaying the
 * {@link Renderable} calls
 * </p>
 */
public class CameraGLSurfaceView extends GLSurfaceView implements RenderingSurface {
    private static final String TAG = CameraGLSurfaceView.class.getSimpleName();

    private CameraRenderer mMCRenderer;

    public CameraGLSurfaceView(Context context) {
        super(context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // Rejecting other renderer types guarantees that the cast below succeeds, so the
        // forwarding methods can reach CameraRenderer's renderable map.
        if (!(renderer instanceof CameraRenderer)) {
            throw new IllegalArgumentException(TAG + " only works works with a "
                    + CameraRenderer.class.getSimpleName());
        }
        mMCRenderer = (CameraRenderer) renderer;
        super.setRenderer(renderer);
    }

    @Override
    public void addRenderable(Renderable renderable, int zOrderIndex) {
        // If setRenderer has not run yet, mMCRenderer is still null and this call throws
        // NullPointerException.
        mMCRenderer.addRenderable(renderable, zOrderIndex);
    }

    @Override
    public void removeRenderable(Renderable renderable) {
        mMCRenderer.removeRenderable(renderable);
    }

    @Override
    public void removeAllRenderables() {
        mMCRenderer.removeAllRenderables();
    }

}
