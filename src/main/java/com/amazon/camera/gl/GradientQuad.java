/*
 * Draws a quad filled with a vertical gradient between two colors. The colors and margin sizes are
 * passed as uniforms to a shader that blends them using a per-vertex quad location. Vertex data
 * interleaves a clip-space position with a 0 to 1 location, so one buffer feeds two attributes
 * through a shared 16-byte stride. Orientation only rotates the MVP matrix around z. The vertices
 * are fixed at the clip-space corners, Quad's aspect-ratio and preview-rect hooks do nothing here,
 * and the size getters return 0.
 */
package com.amazon.camera.gl;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GradientQuad extends Quad {
    /**
     * Each vertex has four floats: two for position and two for quad location. At 4 bytes each,
     * that gives a stride of 16 bytes.
     */
    protected static final int NUM_VERTICES_POS_VALUES = 4;
    protected static final int VERTICES_DATA_POS_STRIDE_BYTES = NUM_VERTICES_POS_VALUES * 4;

    private float[] mTopColor;
    private float[] mBottomColor;
    private float mTopMarginSize;
    private float mBottomMarginSize;

    public GradientQuad(int orientation, int boundsWidth, int boundsHeight, boolean letterbox,
                        int topColor, int bottomColor, float topMarginSize, float bottomMarginSize) {
        super(orientation, boundsWidth, boundsHeight, letterbox);

        // Color ints are split into channels and scaled to 0..1, stored in the RGBA order that
        // glUniform4fv expects. For example, a red channel of 255 becomes 1.0 and 128 becomes
        // about 0.502.
        mTopColor = new float[]{
                getGlColor(Color.red(topColor)),
                getGlColor(Color.green(topColor)),
                getGlColor(Color.blue(topColor)),
                getGlColor(Color.alpha(topColor))
        };
        mBottomColor = new float[]{
                getGlColor(Color.red(bottomColor)),
                getGlColor(Color.green(bottomColor)),
                getGlColor(Color.blue(bottomColor)),
                getGlColor(Color.alpha(bottomColor))
        };

        final float vertexBufferData[] = {
                // x, y, quad-location-x, quad-location-y
                -1.0f, -1.0f, 0.0f, 0.0f,   // bottom left
                1.0f, -1.0f, 1.0f, 0.0f,   // bottom right
                1.0f, 1.0f, 1.0f, 1.0f,   // top right
                -1.0f, 1.0f, 0.0f, 1.0f    // top left
        };
        // GLES reads client-side vertex arrays from native memory, hence a direct buffer in native
        // byte order. 16 floats at 4 bytes each give 64 bytes.
        mQuadVerticesPos = ByteBuffer.allocateDirect(vertexBufferData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mQuadVerticesPos.position(0);

        // put advances the position to 16, so it is rewound to 0, where the position data starts.
        mQuadVerticesPos.put(vertexBufferData).position(0);

        mTopMarginSize = topMarginSize;
        mBottomMarginSize = bottomMarginSize;
    }

    public synchronized void setOrientation(int orientation) {
        // Resetting to identity before rotating makes the rotation absolute rather than added to
        // the previous one. For example, 90 degrees turns the quad's x axis onto y.
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.rotateM(mMVPMatrix, 0, orientation, 0, 0, 1);
    }

    @Override
    public void draw(long timeStampInMiliSeconds, ExternalShader shader,
                     SurfaceTexture surfaceTexture) {
        shader.useShader();

        final int POSITION_COMPONENT_COUNT = 2;
        final int QUAD_LOCATION_COMPONENT_COUNT = 2;
        final int totalComponentCount = POSITION_COMPONENT_COUNT + QUAD_LOCATION_COMPONENT_COUNT;

        int maPos = shader.getPositionHandle();
        GLES20.glEnableVertexAttribArray(maPos);
        // The 16-byte stride makes GLES skip each vertex's two location floats when reading
        // positions.
        GLES20.glVertexAttribPointer(maPos, POSITION_COMPONENT_COUNT, GLES20.GL_FLOAT, false,
                VERTICES_DATA_POS_STRIDE_BYTES, getPositionVertices());

        // glVertexAttribPointer with a Buffer reads from the buffer's current position. Moving it
        // to float 2 makes the next pointer start at the first quad-location pair.
        mQuadVerticesPos.position(POSITION_COMPONENT_COUNT);

        // ExternalShader has no getter for this attribute or for the uniforms below, so their
        // locations are queried by name on every draw.
        int aQuadLocationPos = GLES20.glGetAttribLocation(shader.getProgramId(), "aQuadLocation");
        GLES20.glEnableVertexAttribArray(aQuadLocationPos);
        // The stride is 4 components times 4 bytes, which is 16 and matches
        // VERTICES_DATA_POS_STRIDE_BYTES.
        GLES20.glVertexAttribPointer(aQuadLocationPos, QUAD_LOCATION_COMPONENT_COUNT, GLES20.GL_FLOAT, false,
                totalComponentCount * 4, mQuadVerticesPos);

        int uTopColor = GLES20.glGetUniformLocation(shader.getProgramId(), "uTopColor");
        GLES20.glUniform4fv(uTopColor, 1, mTopColor, 0);
        int uBottomColor = GLES20.glGetUniformLocation(shader.getProgramId(), "uBottomColor");
        GLES20.glUniform4fv(uBottomColor, 1, mBottomColor, 0);

        // The margin sizes go to the shader exactly as the constructor received them, with no
        // conversion.
        int uTopMargin = GLES20.glGetUniformLocation(shader.getProgramId(), "uTopMargin");
        GLES20.glUniform1f(uTopMargin, mTopMarginSize);
        int uBottomMargin = GLES20.glGetUniformLocation(shader.getProgramId(), "uBottomMargin");
        GLES20.glUniform1f(uBottomMargin, mBottomMarginSize);

        int muMVPMatrixLoc = shader.getMVPMatrixHandle();
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, getMVPMatrix(), 0);

        final int DRAW_TRIANGLE_FAN_VERTICES_COUNT = 4;
        // A triangle fan over the corners in the order bottom-left, bottom-right, top-right,
        // top-left yields two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, DRAW_TRIANGLE_FAN_VERTICES_COUNT);

        // Disabling both arrays keeps them from staying enabled for the next renderable's draw,
        // which may use other attributes.
        GLES20.glDisableVertexAttribArray(maPos);
        GLES20.glDisableVertexAttribArray(aQuadLocationPos);
    }

    /**
     * Does nothing, since the gradient vertices are fixed at the clip-space corners.
     */
    @Override
    public void setAspectRatioWithOffset(double cameraAspectRatio, float viewfinderToGlScaleX,
                                         float viewfinderToGlScaleY, int previewOrientation) { }

    @Override
    public void restrictQuad(double cameraAspectRatio, int previewOrientation, Rect centerArea) { }

    @Override
    public void setPreviewRect(double cameraAspectRatio, Rect drawRect, int previewOrientation) { }

    @Override
    public int getWidth() {
        // Always 0; the quad has no pixel size of its own.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    /**
     * Convert from [0 255] color to a float value for GLES20.
     * @return The color component as a float in [0 1].
     */
    private float getGlColor(int color) {
        // For example, a channel value of 51 gives 0.2 and 0 gives 0.0.
        return color / 255.0f;
    }
}
