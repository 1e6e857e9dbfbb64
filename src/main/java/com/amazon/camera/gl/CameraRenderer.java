/*
 * Draws a stack of Renderable objects on the GL thread, ordered by z-order index. The map sorts
 * indices in descending order, so higher indices are drawn first and end up beneath lower ones.
 * Other threads add and remove renderables. onSurfaceCreated sets blending state and reloads every
 * renderable. onDrawFrame clears the frame, renders each renderable in order and reports the
 * frame's duration to the fluidity metric. Each method here that touches the map locks on the map
 * itself.
 */
package com.amazon.camera.gl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.amazon.camera.metrics.CameraFluidityMetric;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Custom {@link android.opengl.GLSurfaceView.Renderer} class
 * <p/>
 * Maintains {@link Renderable} objects in sorted map and calls
 * draw method for each {@link Renderable} object
 * </p>
 */
public class CameraRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = CameraRenderer.class.getSimpleName();

    private CameraFluidityMetric mFluidityMetric;

    /**
     * Sorted map {@code mRenderables} orders renderer based
     * on their z order index
     */
    private final SortedMap<Integer, Renderable> mRenderables =
            Collections.synchronizedSortedMap(new TreeMap<Integer, Renderable>(Collections
                    .reverseOrder()));

    public CameraRenderer(CameraFluidityMetric fluidityMetric) {
        // The metric is required because every frame reports its render time to it.
        if (fluidityMetric == null) {
            throw new IllegalArgumentException("Argument: fluidityMetric cannot be null.");
        }
        mFluidityMetric = fluidityMetric;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // One timestamp is taken per frame and passed to every renderable, so they all share the
        // same frame time. Its difference from the end-of-frame time is the duration sent to the
        // metric.
        long renderTimestamp = System.currentTimeMillis();

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Iterating a synchronized map's views requires holding the map's lock. Without it, a
        // concurrent add or remove could throw ConcurrentModificationException.
        synchronized (mRenderables) {
            for (Renderable renderable : mRenderables.values()) {
                renderable.render(renderTimestamp);
            }
        }
        // A GL error raised anywhere in the frame throws RuntimeException here, so the metric is
        // not updated for that frame.
        CameraGLUtils.checkGlError("CameraRenderer.onDrawFrame");
        mFluidityMetric.add(System.currentTimeMillis() - renderTimestamp);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // With depth testing off, draw order alone decides what appears on top. Alpha blending
        // lets lower renderables show through transparent pixels of the ones drawn after them.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // A created surface comes with a new GL context, so every renderable re-creates its GL
        // resources here.
        reloadAllRenderables();
    }

    private void reloadAllRenderables() {
        synchronized (mRenderables) {
            for (Renderable renderable : mRenderables.values()) {
                renderable.reload();
            }
        }
    }

    private void unloadAllRenderables() {
        synchronized (mRenderables) {
            for (Renderable renderable : mRenderables.values()) {
                renderable.unload();
            }
        }
    }

    public void addRenderable(Renderable renderable, int zOrderIndex) {
        synchronized (mRenderables) {
            // Entries are keyed by index, so adding a renderable at an index already in use
            // replaces the earlier one without unloading it.
            mRenderables.put(zOrderIndex, renderable);
        }
    }

    public void removeRenderable(Renderable renderable) {
        synchronized (mRenderables) {
            // Removes the first entry whose value equals the renderable. unload is called even if
            // no entry matched.
            mRenderables.values().remove(renderable);
            renderable.unload();
        }
    }

    public void removeAllRenderables() {
        // Renderables are unloaded while still reachable through the map, and only then is the map
        // emptied.
        unloadAllRenderables();
        mRenderables.clear();
    }
}
