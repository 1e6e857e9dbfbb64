package com.amazon.camera.model;

import android.hardware.Camera;

/**
 * A convenient transactional way to update a {@link CameraModel}, for invoking {@link
 * CameraModel#writeParameters()} and multi-threading.
 * <p/>
 * User need not define such a model's internal logic away like which parameters will be affected or
 * how the parameters are going to be. It should be as easy as setting/getting.
 */
public abstract class ParametersTransaction {

    /**
     * One-shot: after submit, both getParameters and submit throw IllegalStateException.
     */
    private boolean mIsSubmitted;
    private final CameraModel mCameraModel;

    ParametersTransaction(CameraModel model) {
        mCameraModel = model;
    }

    private void checkSubmitted() {
        if (mIsSubmitted) {
            throw new IllegalStateException("Cannot use ParametersTransaction after submitted");
        }
    }

    public Camera.Parameters getParameters() {
        checkSubmitted();
        return mCameraModel.getParameters();
    }

    public void submit() {
        checkSubmitted();
        // The flag is set before writing, so a write that throws still cannot be submitted again.
        mIsSubmitted = true;
        mCameraModel.writeParameters();
    }
}
