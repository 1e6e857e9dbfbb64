/*
 * Keeps vertex and fragment shader sources read from resources at construction. On load it
 * compiles them into a program through Shader's createProgram and looks up the attribute and
 * uniform locations that drawing code reads through the getters. load must run on a thread with a
 * current GL context and before the getters are used; until then every handle is zero. If reading
 * the resources fails, the error is only logged and the sources stay null.
 */
package com.amazon.camera.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;

/**
 * Reads vertex and fragment shader sources via {@link Shader#loadShaderFromResource(Context, int)}
 * Loads and compiles OpenGl program
 */
public class ExternalShader extends Shader {
    private static final String TAG = ExternalShader.class.getSimpleName();

    private int mProgram;

    private String mVertexShader;
    private String mFragmentShader;

    private int maPosition;
    private int maTextureCoord;
    private int muMVPMatrix;
    private int muTexture;

    public ExternalShader(Context context, int vertexShaderResourceId,
                          int fragmentShaderResourceId) {
        try {
            mVertexShader = loadShaderFromResource(context, vertexShaderResourceId);
            mFragmentShader = loadShaderFromResource(context, fragmentShaderResourceId);
        } catch (IOException e) {
            Log.e(TAG, "Failed to load shader resources.");
        }
    }

    @Override
    public void load() {
        // A program id of 0 means creation failed. The method then returns early, leaving the
        // handles from any earlier load unchanged.
        mProgram = createProgram(mVertexShader, mFragmentShader);
        if (mProgram == 0) {
            return;
        }
        maPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        CameraGLUtils.checkGlError("glGetAttribLocation aPosition");
        // A location of -1 means the name is not an active attribute of the linked program. GLES
        // reports this without setting an error, so this check is needed alongside checkGlError.
        if (maPosition == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }

        maTextureCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        CameraGLUtils.checkGlError("glGetAttribLocation aTextureCoord");
        if (maTextureCoord == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }

        muMVPMatrix = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        CameraGLUtils.checkGlError("glGetUniformLocation uMVPMatrix");
        if (muMVPMatrix == -1) {
            throw new RuntimeException("Could not get attrib location for uMVPMatrix");
        }

        // Unlike the other lookups, a missing sTexture is not treated as fatal. The handle can be
        // -1, and GLES ignores uniform writes to location -1.
        muTexture = GLES20.glGetUniformLocation(mProgram, "sTexture");
        CameraGLUtils.checkGlError("glGetUniformLocation sTexture");
    }

    public int getPositionHandle() {
        return maPosition;
    }

    public int getTextureCoordHandle() {
        return maTextureCoord;
    }

    public int getMVPMatrixHandle() {
        return muMVPMatrix;
    }

    public int getTextureHandler() {
        return muTexture;
    }
}
