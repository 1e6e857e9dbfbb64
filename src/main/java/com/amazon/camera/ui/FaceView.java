/*
 * Draws the view's own source drawable over every face the camera reports, instead of as a normal
 * image. setFaces stores the latest Camera.Face array and requests a redraw. onDraw maps each face
 * rectangle from camera driver coordinates to view pixels through a cached matrix, then passes the
 * resulting box to a draw delegate picked from the scale type at construction. Orientation,
 * display orientation, mirroring and size changes each drop the cached matrix, so the next draw
 * rebuilds it. Most FocusIndicator calls are empty because this view only marks faces.
 */
package com.amazon.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.amazon.camera.OnAccessibilityPreferenceChangedListener;
import com.amazon.camera.Util;

/**
 * A View which draws its drawable over each detected face.
 */
public class FaceView extends ImageView 
    implements FocusIndicator, Rotatable, OnAccessibilityPreferenceChangedListener {
    
    private static final String TAG = "FaceView";

    /**
     * Scratch rectangle reused for every face in onDraw to avoid allocating; its value is only
     * meaningful inside that loop.
     */
    private final RectF mRect = new RectF();
    
    private int mDisplayOrientation;
    private int mOrientation;
    private Camera.Face[] mFaces;
    private boolean mMirror;
    /**
     * Built lazily by getFaceTransformMatrix; null means it must be rebuilt before the next draw.
     */
    private Matrix mFaceTransformMatrix;
    /**
     * Taken from the src drawable at construction, so a later setImageDrawable does not change
     * what is drawn over faces.
     */
    private final Drawable mFaceIndicator;
    private boolean mPause;
    private final DrawDelegate mDrawDelegate;
    private boolean mShouldAnnounceForAccessibility = true;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFaceIndicator = getDrawable();
        // The delegate is chosen once. CENTER_CROP keeps the drawable's aspect ratio and lets it
        // overflow the face box; every other scale type stretches it to the box.
        switch (getScaleType()) {
            case CENTER_CROP:
                mDrawDelegate = new DrawCenterCropDelegate();
                break;
            default:
                mDrawDelegate = new DrawFitCenterDelegate();
                break;
        }
    }

    public void setFaces(Camera.Face[] faces) {
        // While paused, incoming faces are dropped and the last set stays on screen; clear still
        // empties it.
        if (mPause) {
            return;
        }

        // Holds the count of the previous faces. The redraw below happens only when the old or the
        // new array is non-empty: 0 then 0 faces triggers no invalidate, while 2 then 0 does,
        // which erases the old boxes.
        int numNewFaces = mFaces == null ? 0 : mFaces.length;
        mFaces = faces;
        if (numNewFaces > 0 || mFaces.length > 0) {
            invalidate();
        }
    }

    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
        // No invalidate here; the new value takes effect on the next draw.
        mFaceTransformMatrix = null;
    }

    public void setOrientation(int orientation, boolean animation) {
        mOrientation = orientation;
        mFaceTransformMatrix = null;
        invalidate();
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
        mFaceTransformMatrix = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mFaceTransformMatrix = null;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public boolean faceExists() {
        return (mFaces != null) && (mFaces.length > 0);
    }

    // FocusIndicator methods; most are no-ops for the face view.
    
    public void showStart() {
        invalidate();
    }

    public void showMetering() {
    }

    public void showSuccess(boolean timeout) {
    }

    public void showSuccess(boolean timeout, boolean isLocking) {
    }

    public void showFail(boolean timeout) {
    }

    public void showHeld() {
    }
    
    public void clear() {
        mFaces = null;
        invalidate();
    }

    /**
     * Face boxes come only from setFaces, so the region calls throw UnsupportedOperationException
     * and getFocusRegion returns an empty Rect.
     */
    public void setFocusRegion(int x, int y , int width , int height){
        throw new UnsupportedOperationException();
    }

    public void resetFocusRegion(int resetX, int resetY, int imageSize){
        throw new UnsupportedOperationException();
    }

    public Rect getFocusRegion() {
        return new Rect();
    }

    public void pause() {
        mPause = true;
    }

    public void resume() {
        mPause = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no faces nothing is drawn, not even the src drawable, because ImageView's own
        // onDraw is never called.
        if (mFaces == null || mFaces.length <= 0) {
            return;
        }

        if (mFaceIndicator == null) {
            Log.e(TAG, "Cannot draw face view without an drawable src");
            return;
        }

        final Matrix faceTransformMatrix = getFaceTransformMatrix();

        // The canvas turns by -mOrientation while the matrix added +mOrientation. Face positions
        // therefore land where the preview shows them, and only the indicator drawable itself
        // appears turned. save/restore keeps the rotation from reaching later drawing.
        canvas.save();
        canvas.rotate(-mOrientation);
        
        for (int i = 0, Len = mFaces.length; i < Len; i++) {
            Camera.Face face = mFaces[i];
            mRect.set(face.rect);
            faceTransformMatrix.mapRect(mRect);
            
            final Rect target = new Rect();
            // Drawable bounds take an integer Rect, so the mapped box is rounded to whole pixels.
            mRect.round(target);
            mDrawDelegate.draw(mFaceIndicator, target, canvas);
        }
        canvas.restore();
    }

    
    /**
     * Built from the mirror flag, the display orientation and the current size, then rotated by
     * the UI orientation. If it is built before layout with a zero size, onSizeChanged clears it
     * so it is rebuilt.
     */
    private Matrix getFaceTransformMatrix() {
        Matrix faceTransformMatrix = mFaceTransformMatrix;
        if (faceTransformMatrix == null) {
            faceTransformMatrix =
                Util.getDriverToScreenTransformMatrix(
                    mMirror, mDisplayOrientation, getWidth(), getHeight());

            faceTransformMatrix.postRotate(mOrientation);
            mFaceTransformMatrix = faceTransformMatrix;
        }
        return faceTransformMatrix;
    }
    
    private interface DrawDelegate {
        void draw(Drawable drawable, Rect target, Canvas canvas);
    }
    
    /**
     * Non-static so it can reach mFaceIndicator. The bounds are the face box itself, so the
     * drawable is stretched to fill it.
     */
    private class DrawFitCenterDelegate implements DrawDelegate {
        
        @Override
        public void draw(Drawable drawable, Rect target, Canvas canvas) {
            mFaceIndicator.setBounds(target);
            mFaceIndicator.draw(canvas);
        }
    }
    
    private static class DrawCenterCropDelegate implements DrawDelegate {
        
        @Override
        public void draw(Drawable drawable, Rect target, Canvas canvas) {
            // Example: a 100x50 drawable (ratio 2) over a 40x40 box at (0,0) takes the first
            // branch. widthDelta = round(40*2/2) = 40, giving bounds (-20,0,60,40), which is 80x40
            // with the drawable's aspect ratio. A 50x100 drawable (ratio 0.5) takes the else
            // branch: heightDelta = round(40/0.5/2) = 40, giving (0,-20,40,60).
            final float intrinsicRatio = (float)drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            final float targetRatio = (float)target.width() / target.height();
            if (intrinsicRatio > targetRatio) {
                /*
                 * wider than the target area
                 * 
                 *  +--------+
                 * /|        |\
                 *  +--------+
                 */
                final int widthDelta = Math.round((target.height() * intrinsicRatio) / 2);
                final int left = target.centerX() - widthDelta;
                final int right = target.centerX() + widthDelta;
                target = new Rect(left, target.top, right, target.bottom);
            } else {
                /*
                 * taller than the target area
                 * 
                 * +-+
                 * | |
                 * | |
                 * | |
                 * | |
                 * | |
                 * +-+
                 */
                final int heightDelta = Math.round((target.width() / intrinsicRatio) / 2);
                final int top = target.centerY() - heightDelta;
                final int bottom = target.centerY() + heightDelta;
                target = new Rect(target.left, top, target.right, bottom);
            }
            drawable.setBounds(target);
            drawable.draw(canvas);
        }
    }

    @Override
    public void setShouldAnnounceForAccessibility(boolean shouldAnnounceForAccessibility) 
    {
        // No-op; announcements are toggled through the enable/disable methods below
    }


    @Override
    public void announceForAccessibility(CharSequence text) 
    {
        // On by default; only the enable and disable methods change this flag.
        if (mShouldAnnounceForAccessibility)
        {
            super.announceForAccessibility(text);
        }
    }
    
    @Override
    public void enableAsyncAccessibilityAnnoucements() 
    {
        mShouldAnnounceForAccessibility = true; 
    }
    
    @Override
    public void disableAsyncAccessibilityAnnoucements() 
    {
        mShouldAnnounceForAccessibility = false;
    }
}
