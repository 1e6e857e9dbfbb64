/*
 * Draws the quad every frame with the SurfaceTexture given at construction. The shader is loaded
 * lazily on the first render, and drawing is skipped until setInitialized has been called.
 */
package com.amazon.camera.gl;

import android.graphics.SurfaceTexture;

public class QuadRenderable extends SimpleQuadRenderable {
    private static final String TAG = QuadRenderable.class.getSimpleName();
    private SurfaceTexture mSurfaceTexture;

    /**
     * Creates a renderable that draws the quad
     * with the given SurfaceTexture.
     */
    public QuadRenderable(Quad quad, ExternalShader shader, SurfaceTexture surfaceTexture) {
        super(quad, shader);
        mSurfaceTexture = surfaceTexture;
    }

    @Override
    public void render(long timestampNanoSeconds) {
        if (!mIsShaderLoaded) {
            mShader.load();
            mIsShaderLoaded = true;
        }

        if (mInitialized) {
            // Passes the stored SurfaceTexture, where the base class passes null.
            mQuad.draw(timestampNanoSeconds, mShader, mSurfaceTexture);
        }
    }
}
