// Host stand-in for the window system's part of android.view.SurfaceView (a Robolectric shadow on
// top of Robolectric's own, whose holder never reports a surface): once the view is attached to a
// window its surface is created at the view's size, reported to the holder's callbacks on the
// next pass of the main looper (surfaceCreated, then surfaceChanged), and destroyed
// (surfaceDestroyed) when the view leaves the window.
package com.amazon.camera.host;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
    private boolean mCreated;
    private boolean mWatching;

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mWatching) {
            mWatching = true;
            realView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    if (mCreated) {
                        mCreated = false;
                        for (SurfaceHolder.Callback c : callbacks()) {
                            c.surfaceDestroyed(getFakeSurfaceHolder());
                        }
                    }
                }
            });
        }
        realView.post(new Runnable() {
            @Override
            public void run() {
                if (mCreated || !realView.isAttachedToWindow()) {
                    return;
                }
                mCreated = true;
                FakeSurfaceHolder holder = getFakeSurfaceHolder();
                for (SurfaceHolder.Callback c : callbacks()) {
                    c.surfaceCreated(holder);
                }
                holder.emitSurfaceChanged(PixelFormat.OPAQUE, realView.getWidth(),
                        realView.getHeight());
            }
        });
    }

    private ArrayList<SurfaceHolder.Callback> callbacks() {
        return new ArrayList<>(getFakeSurfaceHolder().getCallbacks());
    }
}
