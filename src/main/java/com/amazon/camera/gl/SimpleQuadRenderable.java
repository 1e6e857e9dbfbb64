/*
 * Renders a Quad with an ExternalShader and a null SurfaceTexture. The shader is loaded on the
 * first render after construction or after unload. Drawing waits until setInitialized is called.
 */
package com.amazon.camera.gl;

public class SimpleQuadRenderable implements Renderable {
    private static final String TAG = QuadRenderable.class.getSimpleName();

    protected boolean mIsShaderLoaded;
    /**
     * Volatile, so a true written by setInitialized on one thread is seen by render on another.
     */
    protected volatile boolean mInitialized;

    protected ExternalShader mShader;
    protected Quad mQuad;

    public SimpleQuadRenderable(Quad quad, ExternalShader shader) {
        mQuad = quad;
        mShader = shader;
    }

    @Override
    public void render(long timestampNanoSeconds) {
        if (!mIsShaderLoaded) {
            mShader.load();
            mIsShaderLoaded = true;
        }

        if (mInitialized) {
            mQuad.draw(timestampNanoSeconds, mShader, null);
        }
    }

    @Override
    public void reload() {
        mShader.load();
        mIsShaderLoaded = true;
    }

    @Override
    public void unload() {
        mIsShaderLoaded = false;
    }

    public void setInitialized() {
        mInitialized = true;
    }
}
