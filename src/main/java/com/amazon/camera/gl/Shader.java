package com.amazon.camera.gl;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * The class is responsible for compiling
 * GLES20 shaders. Upon successfully compiling vertex and
 * fragment shaders produces programId.
 */
public abstract class Shader {
    private static final String TAG = Shader.class.getSimpleName();

    private int mProgramId;
    private int mVertexShaderId;
    private int mFragmentShaderId;

    /**
     * Reads the whole raw resource as text, decoded with the platform default charset.
     */
    protected String loadShaderFromResource(Context context, int resIdShaders) throws IOException {
        int len;
        int totalLength = 0;

        Resources res = context.getResources();

        // Read the shader text from the specified resource ID.
        InputStream inStream = res.openRawResource(resIdShaders);
        // The buffer is sized from available() before any read.
        int resourceSize = inStream.available();
        byte inBytes[] = new byte[resourceSize];

        // read may return fewer bytes than asked, so loop until the buffer is full or the stream
        // ends with -1.
        while (totalLength < inBytes.length) {
            len = inStream.read(inBytes, totalLength, inBytes.length - totalLength);
            if (len < 0) {
                break;
            }
            totalLength += len;
        }

        return new String(inBytes);
    }

    /**
     * Compiles and loads the vertex/fragment shader
     * specified based on the type requested.
     *
     * @param shaderType Type of shader
     * @param source     Shader text/source
     * @return the shader id, or 0 if compiling failed
     */
    private int loadShader(int shaderType, String source) {
        // glCreateShader returns 0 on failure, and that 0 is returned unchanged.
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);

            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

            // A failed shader is logged, deleted and reported as 0.
            if (compiled[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not compile shader " + shaderType + ":");
                Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }


    /**
     * Creates the program from input vertex and fragment shaders.
     *
     * @param vertexSource   Vertex shader content
     * @param fragmentSource Fragment shader content
     * @return the program id, or 0 if linking failed
     */
    protected int createProgram(String vertexSource, String fragmentSource) {

        // Either shader failing to compile throws; only the vertex message includes the source.
        mVertexShaderId = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (mVertexShaderId == 0) {
            throw new IllegalArgumentException("Vertex shader failed to compile. " + vertexSource);
        }
        mFragmentShaderId = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (mFragmentShaderId == 0) {
            throw new IllegalArgumentException("Fragment shader failed to compile.");
        }

        // If glCreateProgram returns 0, nothing is attached and 0 is returned.
        mProgramId = GLES20.glCreateProgram();
        if (mProgramId != 0) {
            // add the vertex and fragment shaders to the program
            GLES20.glAttachShader(mProgramId, mVertexShaderId);
            CameraGLUtils.checkGlError("glAttachShader");
            GLES20.glAttachShader(mProgramId, mFragmentShaderId);
            CameraGLUtils.checkGlError("glAttachShader");
            GLES20.glLinkProgram(mProgramId);

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(mProgramId, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // A failed link is logged, the program is deleted, and 0 is returned.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Program link failed: " + GLES20.glGetProgramInfoLog(mProgramId));
                GLES20.glDeleteProgram(mProgramId);
                mProgramId = 0;
            } else {
                // The linked program no longer needs the shader objects.
                GLES20.glDetachShader(mProgramId, mVertexShaderId);
                GLES20.glDetachShader(mProgramId, mFragmentShaderId);

                // After this the shader id getters return ids of deleted shaders.
                GLES20.glDeleteShader(mVertexShaderId);
                GLES20.glDeleteShader(mFragmentShaderId);
            }
        }

        return mProgramId;
    }

    public void useShader() {
        GLES20.glUseProgram(mProgramId);
        CameraGLUtils.checkGlError("glUseProgram");
    }

    public int getProgramId() {
        return mProgramId;
    }

    public int getVertexShaderId() {
        return mVertexShaderId;
    }

    public int getFragmentShaderId() {
        return mFragmentShaderId;
    }

    /**
     * Sub-classes should implement this method
     * to initialize the default shader content.
     */
    abstract public void load();
}
