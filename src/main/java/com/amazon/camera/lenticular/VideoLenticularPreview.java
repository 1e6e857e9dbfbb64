/*
 * Lenticular preview for video frames. After each orientation update handled by its parent, it
 * also refits the displayed image to the view with a transform matrix. That matrix is built from
 * the first frame's size, the view's current size and the orientation compensation.
 */
package com.amazon.camera.lenticular;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.gl.TransformImageToFitMatrix;
import com.amazon.camera.metrics.Metrics;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.stubs.StubMissionControlInterface;
import com.amazon.image.AmazonJPEG;

public class VideoLenticularPreview extends LenticularPreview
{
    public VideoLenticularPreview(Bitmap[] pics, AmazonJPEG[] rawData, SecureSession secureSession, LenCallback lcb,
                                  Metrics metrics, Metrics photoMetrics, OrientationModel orientationModel,
                                  Mode defaultCamMode, boolean isLenticularCaptureIntent, int previewLayoutId,
                                  StubMissionControlInterface stubMissionControlInterface)
    {
        super(pics, rawData, secureSession, lcb, metrics, photoMetrics, orientationModel, defaultCamMode,
                isLenticularCaptureIntent, previewLayoutId, stubMissionControlInterface);
    }

    @Override
    protected void updateUiForNewOrientation()
    {
        super.updateUiForNewOrientation();
        // Runs after the parent's update, so every orientation change also resets the image
        // matrix.
        setTransformationMatrix();
    }

    private void setTransformationMatrix()
    {
        // The compensation is negated before being passed as the rotation, so the image turns
        // opposite to the orientation compensation.
        int compensation = -mOrientationModel.getOrientationCompensation();
        // Needs at least one frame, because the first frame's size is taken as the source
        // rectangle. The target is the view's current measured size.
        TransformImageToFitMatrix transformMatrix =
                new TransformImageToFitMatrix(
                        new Rect(0, 0, mPics.get(0).getWidth(), mPics.get(0).getHeight()),
                        new Rect(0, 0, mLenticularImageView.getWidth(), mLenticularImageView.getHeight()),
                        compensation);
        // Rotate the image through the view's image matrix.
        mLenticularImageView.setImageMatrix(transformMatrix);
    }
}
