package com.amazon.camera.gl;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * The Quad class is used to render the specified texture over the
 * complete area it is given.
 * It maintains the shape vertices and the model view projection matrix.
 */
public abstract class Quad {
    @SuppressWarnings("unused")
    private static final String TAG = Quad.class.getSimpleName();

    /**
     * The quad is drawn as one triangle fan of four vertices.
     */
    protected static final int QUAD_NUM_POINTS = 4;
    /**
     * Size of a Java float.
     */
    protected static final int FLOAT_SIZE_BYTES = 4;

    private static final int VERTICES_DATA_POS_OFFSET = 0;

    /**
     * Filled by subclasses; getPositionVertices requires it to be set.
     */
    protected FloatBuffer mQuadVerticesPos;

    /**
     * Callers of getMVPMatrix get this live array, so later setter calls change what they hold.
     * Synchronization covers only handing out the reference.
     */
    protected final float[] mMVPMatrix = new float[16];

    /**
     * Creates a simple quad and assigns the mMVPMatrix to a identity matrix.
     *
     * @param cameraHwOrientation Orientation of the camera hardware.
     * @param boundsWidth         Width of the allowed draw area.
     * @param boundsHeight        Height of the allowed draw area.
     * @param letterbox           Return larger preview that requires letterbox or smaller one
     */
    public Quad(int cameraHwOrientation, int boundsWidth, int boundsHeight, boolean letterbox) {
        // Only resets the matrix; the arguments are left to subclasses.
        Matrix.setIdentityM(mMVPMatrix, 0);
    }

    /**
     * This method should be called in order to display the quad.
     *
     * @param timestampNanoSeconds The timestamp of the frame.
     * @param shader               The {@link ExternalShader} to render the display.
     * @param surfaceTexture       The texture to draw, may be null.
     */
    abstract public void draw(long timestampNanoSeconds, ExternalShader shader, SurfaceTexture surfaceTexture);

    /**
     * Returns the position vertices of the quad, rewound to the start.
     *
     * @return FloatBuffer containing the vertices for draw call.
     */
    public FloatBuffer getPositionVertices() {
        // Rewound on every call because glVertexAttribPointer reads from the buffer's current
        // position.
        mQuadVerticesPos.position(VERTICES_DATA_POS_OFFSET);
        return mQuadVerticesPos;
    }

    /**
     * The values to get the model view matrix
     *
     * @return Return this values of the current model view matrix.
     */
    public synchronized float[] getMVPMatrix() {
        return mMVPMatrix;
    }

    /**
     * Scales the preview to the given aspect ratio within the bounds of this quad.
     *
     * @param wAspectRatio    the desired aspect ratio
     * @param heightOffset    offset to allow the preview to start rendering from an arbitrary height.
     * @param widthOffset     offset to allow the preview to start rendering from an arbitrary width.
     * @param appOrientation  the orientation of the application.
     */
    abstract public void setAspectRatioWithOffset(double wAspectRatio, float heightOffset, float widthOffset, int appOrientation);

    /**
     * This function restricts the quad to a small rect, with wAspectRatio.
     *
     * @param wAspectRatio    the desired aspect ratio
     * @param appOrientation  the orientation of the application.
     * @param wRect           the rect to restrict the quad to.
     */
    abstract public void restrictQuad(double wAspectRatio, int appOrientation, Rect wRect);


    /**
     * Sets the sub-rect for preview and shrinks the quad to fit.
     *
     * @param srcAspectRatio - aspect ratio of the preview
     * @param inRect         - Rect which is contained completely in the bounds of this quad.
     * @param appOrientation - The orientation of the application.
     */

    abstract public void setPreviewRect(double srcAspectRatio, Rect inRect, int appOrientation);

    abstract public int getWidth();

    abstract public int getHeight();
}
