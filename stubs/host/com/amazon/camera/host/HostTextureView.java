// Host stand-in for the window system's part of android.view.TextureView (a Robolectric shadow on
// top of Robolectric's own, which makes no surface since nothing is drawn in hardware here): once a
// view that waits for its surface (it has a SurfaceTextureListener) is attached to a window, its
// SurfaceTexture is made on the next pass of the main looper, at the view's size, and reported to
// the listener (onSurfaceTextureAvailable), as a device does at the view's first frame. TextureView
// itself releases it and reports onSurfaceTextureDestroyed when the view leaves the window. A view
// given its texture by the app (setSurfaceTexture) keeps that one.
package com.amazon.camera.host;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(TextureView.class)
public class HostTextureView extends ShadowTextureView {

    @Implementation
    protected void onAttachedToWindow() {
        final TextureView view = (TextureView) realView;
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        view.post(new Runnable() {
            @Override
            public void run() {
                TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
                if (listener == null || view.isAvailable() || !view.isAttachedToWindow()) {
                    return;
                }
                SurfaceTexture surface = new SurfaceTexture(false);
                surface.setDefaultBufferSize(view.getWidth(), view.getHeight());
                ReflectionHelpers.setField(view, "mSurface", surface);
                listener.onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        });
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }
}
