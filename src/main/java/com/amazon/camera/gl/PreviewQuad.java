package com.amazon.camera.gl;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/*
 * Represent a special quad object, which is able to hold a
 * OpenGL surface texture buffer(SurfaceTexture) and position it
 * within the preview area.
 */
public class PreviewQuad extends Quad {
    private static final int NUM_VERTICES_POS_VALUES = 2; // See mQuadVerticesPos, containing pairs of (x,y) values.
    private static final int VERTICES_DATA_POS_STRIDE_BYTES = FLOAT_SIZE_BYTES * NUM_VERTICES_POS_VALUES;

    // See mQuadVerticesTexCoord, containing (u,v,0,1) groups of which the first two values are used.
    private static final int NUM_VERTICES_TEX_VALUES = 2;
    /**
     * Each texture vertex occupies four floats (u, v, 0, 1), but only u and v are read, so the
     * stride skips the last two: 4 bytes * 2 * 2 = 16 bytes.
     */
    private static final int VERTICES_DATA_TEX_STRIDE_BYTES = FLOAT_SIZE_BYTES * NUM_VERTICES_TEX_VALUES * 2;

    /**
     * Applied about the z axis to the MVP matrix whenever the app is in landscape.
     */
    private static final int ROTATE_DEGREE_IN_APP_LANDSCAPE = -90;

    private final FloatBuffer mQuadVerticesTexCoord;
    private final float[] mRawTextureCoordinates;
    /**
     * Scratch matrices allocated once and overwritten on every draw.
     */
    private float[] mTransformMatrixHelper;
    private float[] mTextureCoordsMatrixHelper;

    private int mCameraHwOrientation;

    /**
     * With a hardware orientation of 0 or 180 these hold the constructor's bounds swapped, while
     * mBoundsRect always keeps them unswapped.
     */
    private int mBoundsWidth;
    private int mBoundsHeight;
    private Rect mBoundsRect;
    /**
     * Size of the fitted preview in pixels. It starts as the bounds and is changed only by
     * setAspectRatioWithOffset and restrictQuad.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Whether an x flip is currently part of mMVPMatrix.
     */
    private boolean mMirror;
    private boolean mLetterBox;

    /**
     * Rect the preview is drawn into, as last set by {@link #setPreviewRect(double, Rect, int)}.
     * It is the given rect, or a version of it cropped to the requested aspect ratio.
     */
    private Rect mQuadRect;

    /**
     * Creates a preview quad and assigns the mMVPMatrix to a identity matrix.
     *
     * @param cameraHwOrientation The camera hardware orientation
     * @param boundsWidth         The width of the bounds
     * @param boundsHeight        The height of the bounds
     * @param letterbox           Return larger preview that requires letterbox or smaller one
     */
    public PreviewQuad(int cameraHwOrientation, int boundsWidth, int boundsHeight, boolean letterbox) {
        super(cameraHwOrientation, boundsWidth, boundsHeight, letterbox);
        mLetterBox = letterbox;
        mBoundsRect = new Rect();
        mBoundsRect.top = 0;
        mBoundsRect.left = 0;

        // Example: orientation 0 with bounds 1080 x 1920 gives mBoundsWidth 1920 and mBoundsHeight
        // 1080.
        if (cameraHwOrientation == 0 || cameraHwOrientation == 180) {
            mBoundsHeight = boundsWidth;
            mBoundsWidth = boundsHeight;
        } else {
            mBoundsWidth = boundsWidth;
            mBoundsHeight = boundsHeight;
        }
        // mBoundsRect uses the unswapped size, and setPreviewRect and getBoundedRect work in these
        // coordinates.
        mBoundsRect.right = boundsWidth;
        mBoundsRect.bottom = boundsHeight;
        mWidth = mBoundsWidth;
        mHeight = mBoundsHeight;

        mCameraHwOrientation = cameraHwOrientation;

        // Texture coordinates of the four vertices as (u, v, 0, 1) columns, so that the
        // SurfaceTexture transform matrix can be applied to all of them in one multiplication.
        mRawTextureCoordinates = new float[] {
                // Lower left
                0.0f, 0.0f, 0.0f, 1.0f,
                // Lower right
                1.0f, 0.0f, 0.0f, 1.0f,
                // Upper right
                1.0f, 1.0f, 0.0f, 1.0f,
                // Upper left
                0.0f, 1.0f, 0.0f, 1.0f
        };

        // Full screen quad in normalized device coordinates, in the same vertex order as the texture coordinates.
        float[] vertices = {-1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f};
        mQuadVerticesPos = ByteBuffer.allocateDirect(vertices.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mQuadVerticesPos.position(0);
        // Rewound after filling so GL reads from the first vertex.
        mQuadVerticesPos.put(vertices).position(0);

        // 16 bytes per vertex * 4 vertices = 64 bytes, room for exactly the 16 floats of the 4x4
        // product written each frame.
        mQuadVerticesTexCoord = ByteBuffer.allocateDirect(VERTICES_DATA_TEX_STRIDE_BYTES *
                QUAD_NUM_POINTS)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        mTransformMatrixHelper = new float[16];
        mTextureCoordsMatrixHelper = new float[16];
    }

    /**
     * This method should be called in order to display the quad.
     *
     * @param timestampNanoSeconds The timestamp of the frame.
     * @param shader               {@link ExternalShader} to draw with
     * @param surfaceTexture       The texture holding the camera frame
     */
    @Override
    public void draw(long timestampNanoSeconds, ExternalShader shader, SurfaceTexture surfaceTexture) {
        // Must come first, because the glUniform calls below set values on the program currently
        // in use.
        shader.useShader();
        // Takes effect only while GL_BLEND is enabled.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Makes GL_TEXTURE0 active. This is the texture where the video frame will be updated.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Acquire the latest image.
        surfaceTexture.updateTexImage();
        // Read orientation and positioning values for drawing from SurfaceTexture object.
        surfaceTexture.getTransformMatrix(mTransformMatrixHelper);

        // Bind the shader's sampler to texture unit 0.
        GLES20.glUniform1i(shader.getTextureHandler(), 0);

        // Apply the vertex array pointers.
        final int coordinatesData = NUM_VERTICES_POS_VALUES;

        // Get handle to vertex shader's aPosition member.
        int maPositionHandle = shader.getPositionHandle();
        // Two floats per vertex, tightly packed with an 8 byte stride. getPositionVertices rewinds
        // the buffer so drawing starts at the first vertex.
        GLES20.glVertexAttribPointer(maPositionHandle, coordinatesData, GLES20.GL_FLOAT, false,
                VERTICES_DATA_POS_STRIDE_BYTES, getPositionVertices());
        CameraGLUtils.checkGlError("glVertexAttribPointer maPositionImage");
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        CameraGLUtils.checkGlError("glEnableVertexAttribArray maPositionImage");

        // Get handle to vertex shader's aTextureCoord member.
        int maTextureCoordHandle = shader.getTextureCoordHandle();
        // Prepare the texture coordinates data buffer.
        FloatBuffer texturePos = getTransformedTextureCoordVertices(mTransformMatrixHelper);
        // The buffer holds the latest frame's transform applied to the raw coordinates, so it must
        // be built after getTransformMatrix above.
        GLES20.glVertexAttribPointer(maTextureCoordHandle, NUM_VERTICES_TEX_VALUES, GLES20.GL_FLOAT, false,
                VERTICES_DATA_TEX_STRIDE_BYTES, texturePos);
        CameraGLUtils.checkGlError("glVertexAttribPointer maTextureCoord");
        GLES20.glEnableVertexAttribArray(maTextureCoordHandle);
        CameraGLUtils.checkGlError("glEnableVertexAttribArray maTextureCoord");

        // Apply the model matrix.
        GLES20.glUniformMatrix4fv(shader.getMVPMatrixHandle(), 1, false, getMVPMatrix(), 0);
        // Draw the image.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, QUAD_NUM_POINTS);
        CameraGLUtils.checkGlError("glDrawArrays");
    }

    /**
     * Sets the mirror mode of the preview gl surface.
     *
     * @param mirror Used to mirror the GL surfaces camera preview data
     */
    public synchronized void setMirror(boolean mirror) {
        // The flip is applied to the current matrix, so only a change may apply it, since a
        // repeated true would cancel it. The setters that rebuild the matrix apply it again from
        // mMirror.
        if (mMirror != mirror) {
            mMirror = mirror;
            Matrix.scaleM(mMVPMatrix, 0, -1, 1, 1);
        }
    }

    /**
     * Applies the given transform matrix to the raw texture coordinates.
     *
     * @param mTransformMatrix ; the transformation matrix obtained by calling SurfaceTexture.getTransformMatrix();
     * @return FloatBuffer containing the transformed texture coordinates.
     */
    private FloatBuffer getTransformedTextureCoordVertices(float[] mTransformMatrix) {
        // Treats the 16 raw floats as a column-major 4x4 matrix with one vertex per column, so the
        // result is the four transformed vertices in the same order.
        Matrix.multiplyMM(mTextureCoordsMatrixHelper, 0, mTransformMatrix, 0, mRawTextureCoordinates, 0);
        mQuadVerticesTexCoord.position(0);
        mQuadVerticesTexCoord.put(mTextureCoordsMatrixHelper);
        // Rewound so GL reads from the first vertex.
        mQuadVerticesTexCoord.position(0);
        return mQuadVerticesTexCoord;
    }

    @Deprecated
    public void setAspectRatio(double srcAspectRatio) {
        // Always assumes portrait and no offsets.
        setAspectRatioWithOffset(srcAspectRatio, 0, 0, Configuration.ORIENTATION_PORTRAIT);
    }

    public void setAspectRatio(double srcAspectRatio, int appOrientation) {
        setAspectRatioWithOffset(srcAspectRatio, 0, 0, appOrientation);
    }

    /**
     * Read only by the next setAspectRatioWithOffset; the current matrix is unchanged.
     */
    public void setLetterBox(boolean letterBox) {
        mLetterBox = letterBox;
    }

    /**
     * Rebuilds the matrix to fit srcAspectRatio inside the bounds. Example: mBoundsWidth 2000,
     * mBoundsHeight 1000 and ratio 1.5 in portrait give mWidth 1500, mHeight 1000,
     * heightScaleRatio 0.75, yOffset 0.25, widthScaleRatio 1 and xOffset 0. Offsets are in
     * normalized device units, where an axis spans 2.
     */
    @Override
    public synchronized void setAspectRatioWithOffset(double srcAspectRatio, float wHeightOffset, float wWidthOffset,
            int appOrientation) {
        float yOffset, xOffset;
        float heightScaleRatio, widthScaleRatio;

        // Any value other than landscape or portrait throws IllegalArgumentException.
        if (appOrientation != Configuration.ORIENTATION_LANDSCAPE && appOrientation != Configuration.ORIENTATION_PORTRAIT) {
            throw new IllegalArgumentException("Invalid orientation");
        }

        // Example: 4/3 becomes 0.75 for a camera at 90 or 270 with the app in landscape.
        if (mCameraHwOrientation % 180 != 0 && appOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            srcAspectRatio = 1 / srcAspectRatio;
        }

        // Starting from identity keeps an earlier rotation, translation and flip from
        // accumulating.
        Matrix.setIdentityM(mMVPMatrix, 0);
        if (mBoundsWidth > mBoundsHeight * srcAspectRatio || mBoundsHeight < mBoundsWidth / srcAspectRatio) {
            // The int cast truncates the fitted side.
            mWidth = (int) (mBoundsHeight * srcAspectRatio);
            mHeight = mBoundsHeight;
        } else {
            mWidth = mBoundsWidth;
            mHeight = (int) (mBoundsWidth / srcAspectRatio);
        }
        heightScaleRatio = (float) mWidth / mBoundsWidth;
        yOffset = 1 - heightScaleRatio;
        yOffset -= wHeightOffset;

        widthScaleRatio = (float) mHeight / mBoundsHeight;
        xOffset = 1 - widthScaleRatio;
        xOffset -= wWidthOffset;

        if (appOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the quad is rotated, so offsets and scales swap axes.
            float temp = xOffset;
            xOffset = yOffset;
            yOffset = temp;

            temp = widthScaleRatio;
            widthScaleRatio = heightScaleRatio;
            heightScaleRatio = temp;

            // Matrix.rotateM, translateM and scaleM post-multiply, so vertices are scaled, then
            // translated, then rotated. That is why the scales and offsets are swapped above, so
            // they land on the intended screen axes after the rotation.
            Matrix.rotateM(mMVPMatrix, 0, ROTATE_DEGREE_IN_APP_LANDSCAPE, 0, 0, 1);
        }

        // GL x grows to the right, so the x offset is applied negated.
        if (!mLetterBox) {
            // Skipped in letterbox mode, which leaves the scaled quad centred.
            Matrix.translateM(mMVPMatrix, 0, -xOffset, yOffset, 0);
        }
        // Scaling after translating in call order keeps the offsets in full normalized units
        // rather than scaled ones.
        Matrix.scaleM(mMVPMatrix, 0, widthScaleRatio, heightScaleRatio, 1f);

        // Added last, so each vertex is flipped about the quad centre before scaling and
        // translation, and the quad stays where it was placed.
        if (mMirror) {
            Matrix.scaleM(mMVPMatrix, 0, -1, 1, 1);
        }
    }

    /**
     * Fits wAspectRatio inside wRect and places the quad from wRect's top and left. Rebuilds the
     * matrix from identity and throws on orientations other than landscape or portrait.
     */
    @Override
    public synchronized void restrictQuad(double wAspectRatio, int appOrientation, Rect wRect) {
        if (appOrientation != Configuration.ORIENTATION_LANDSCAPE && appOrientation != Configuration.ORIENTATION_PORTRAIT) {
            throw new IllegalArgumentException("Invalid orientation");
        }

        Matrix.setIdentityM(mMVPMatrix, 0);

        if (appOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            Matrix.rotateM(mMVPMatrix, 0, ROTATE_DEGREE_IN_APP_LANDSCAPE, 0, 0, 1);
        }

        int quadWidth, quadHeight;
        // In both branches quadWidth equals the constructor's boundsHeight and quadHeight its
        // boundsWidth.
        if (mCameraHwOrientation % 180 == 0) {
            quadWidth = mBoundsWidth;
            quadHeight = mBoundsHeight;
        } else {
            quadWidth = mBoundsHeight;
            quadHeight = mBoundsWidth;
        }
        int rectWidth = wRect.width();
        int rectHeight = wRect.height();

        if (rectWidth > rectHeight * wAspectRatio) {
            mWidth = (int) (rectHeight * wAspectRatio);
            mHeight = rectHeight;
        } else {
            mWidth = rectWidth;
            mHeight = (int) (rectWidth / wAspectRatio);
        }

        float heightScaleRatio = (float) mHeight / quadHeight;
        float yOffset = 1 - heightScaleRatio;
        // 2 * top / quadHeight converts the pixel top into normalized units. Example: quadHeight
        // 1080, mHeight 540 and top 0 give heightScaleRatio 0.5 and, after negation, yOffset -0.5.
        yOffset = yOffset - 2 * wRect.top / (float)quadHeight;
        yOffset = -yOffset;

        float widthScaleRatio = (float) mWidth / quadWidth;
        float xOffset = 1 - widthScaleRatio;
        xOffset = xOffset - 2 * wRect.left / (float)quadWidth;

        // For a 90 or 270 hardware orientation the translation and scale axes are swapped.
        if (mCameraHwOrientation % 180 == 0) {
            Matrix.translateM(mMVPMatrix, 0, xOffset, yOffset, 0);
            Matrix.scaleM(mMVPMatrix, 0, widthScaleRatio, heightScaleRatio, 1f);
        } else {
            Matrix.translateM(mMVPMatrix, 0, yOffset, xOffset, 0);
            Matrix.scaleM(mMVPMatrix, 0, heightScaleRatio, widthScaleRatio, 1f);
        }
        if (mMirror) {
            Matrix.scaleM(mMVPMatrix, 0, -1, 1, 1);
        }
    }

    /**
     * Last fitted width in pixels; setPreviewRect leaves it unchanged.
     */
    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    /**
     * Sets the preview rect based on the passed aspect ratio.
     *
     * @param srcAspectRatioW Source aspect ratio.
     * @param inRect          The rect to ensure in preview
     * @param appOrientation  The orientation of the application.
     */
    @Override
    public synchronized void setPreviewRect(double srcAspectRatioW, Rect inRect, int appOrientation) {
        // Throws unless inRect lies within the bounds rect.
        if (!mBoundsRect.contains(inRect)) {
            throw new IllegalArgumentException("Invalid input rectangle");
        }
        Rect quadRect = inRect;
        // The rect is kept if either side already matches and is cropped only when both differ.
        // Example: 1080 x 1440 with ratio 0.75 is kept, since floor(1440 * 0.75) = 1080.
        if (inRect.width() != Math.floor(inRect.height() * srcAspectRatioW) &&
                inRect.height() != Math.ceil(inRect.width() * srcAspectRatioW)) {
            // The rect does not match the aspect ratio, so crop it to fit.
            quadRect = createCroppedRect(srcAspectRatioW, inRect);
        }

        // Kept for getDrawableRect.
        mQuadRect = quadRect;
        setPreviewRect(quadRect, appOrientation);
    }

    /**
     * Draws the preview fitted into the given rect.
     *
     * @param quadRect This rect must be contained in mBoundsRect.
     * @param appOrientation The orientation of the application.
     */
    private void setPreviewRect(Rect quadRect, int appOrientation) {

        // Maps a pixel rect in mBoundsRect into normalized device coordinates. Example: bounds
        // 1080 x 1920 and quadRect (0, 0, 1080, 960) give heightScaleRatio 0.5 and yOffset 0.5,
        // the upper half, with widthScaleRatio 1 and xOffset 0.
        Matrix.setIdentityM(mMVPMatrix, 0);

        float heightScaleRatio = (float) quadRect.height() / mBoundsRect.height();
        float yOffset = 1 - heightScaleRatio;
        // Pixel top grows downward, and doubling converts it into normalized units, where the axis
        // spans 2.
        yOffset -= 2 * (float) quadRect.top / mBoundsRect.height();

        float widthScaleRatio = (float) quadRect.width() / mBoundsRect.width();
        float xOffset = 1 - widthScaleRatio;
        xOffset -= 2 * (float) quadRect.left / mBoundsRect.width();

        if (appOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the quad is rotated, so offsets and scales swap axes.
            float temp = xOffset;
            xOffset = yOffset;
            yOffset = temp;

            temp = widthScaleRatio;
            widthScaleRatio = heightScaleRatio;
            heightScaleRatio = temp;

            Matrix.rotateM(mMVPMatrix, 0, ROTATE_DEGREE_IN_APP_LANDSCAPE, 0, 0, 1);
        }

        // GL x grows to the right, so the x offset is applied negated.
        Matrix.translateM(mMVPMatrix, 0, -xOffset, yOffset, 0);
        Matrix.scaleM(mMVPMatrix, 0, widthScaleRatio, heightScaleRatio, 1f);

        // Added last so the flip happens about the quad centre before placement.
        if (mMirror) {
            Matrix.scaleM(mMVPMatrix, 0, -1, 1, 1);
        }
    }

    /**
     * Returns the rect of the bounds of this quad cropped to the given aspect ratio and moved to the given offsets.
     * An aspect ratio of 0 returns the full bounds.
     *
     * @param aspectRatio The aspect ratio at which to get the bounded rect.
     * @param topOffset The top of the returned rect.
     * @param leftOffset The left of the returned rect.
     * @return Rect instance.
     */
    public Rect getBoundedRect(double aspectRatio, int topOffset, int leftOffset) {
        // An aspect ratio of 0 returns a copy of the full bounds and ignores both offsets.
        Rect rec;
        if (aspectRatio == 0) {
            rec = new Rect(mBoundsRect);
        } else {
            rec = createCroppedRect(aspectRatio, mBoundsRect);
            if (rec != null) {
                rec.offsetTo(leftOffset, topOffset);
            }
        }
        return rec;
    }

    private Rect createCroppedRect(double srcAspectRatioW, Rect fullRect) {
        // Keeps the top left corner of the given rect and shrinks one side to match the aspect ratio.
        Rect inRect = new Rect();
        inRect.left = fullRect.left;
        inRect.top = fullRect.top;
        double equivalentHWRatio = srcAspectRatioW;
        // With portrait-shaped bounds the ratio is inverted. Example: bounds 1080 x 1920 and ratio
        // 0.5 give 2.0, and a full-bounds rect becomes 1080 x 540.
        if (mBoundsRect.width() < mBoundsRect.height()) {
            equivalentHWRatio = 1 / srcAspectRatioW;
        }

        int height, width;
        // If the rect is too wide for the ratio, keep the height and narrow the width; otherwise
        // keep the width and shorten the height. The int casts truncate.
        if (fullRect.width() > fullRect.height() * equivalentHWRatio
                || fullRect.height() < fullRect.width() / equivalentHWRatio) {
            width = (int) (fullRect.height() * equivalentHWRatio);
            height = fullRect.height();
        } else {
            width = fullRect.width();
            height = (int) (fullRect.width() / equivalentHWRatio);
        }
        inRect.bottom = inRect.top + height;
        inRect.right = inRect.left + width;

        return inRect;
    }

    /**
     * Returns null until the public setPreviewRect has been called.
     */
    public Rect getDrawableRect() {
        return mQuadRect;
    }
}
