/*
 * Picks a fragment builder for the requested camera mode: photo, video and unified camera each get
 * a private FragmentBuilder subclass, and any other mode throws. Each builder's build() makes a
 * model builder around a CameraActivityContext that wraps the parent activity. It turns that into
 * a typed model provider through the inherited mCameraModelProviderFactory. It then passes the
 * provider, with the other inherited builder fields, to the matching fragment constructor. The
 * three builders differ only in model type, fragment class and, for photo, the aspect ratio.
 */
package com.amazon.camera.freetime;

import android.util.Log;

import com.amazon.camera.BaseFragmentFactory;
import com.amazon.camera.FragmentBase;
import com.amazon.camera.FragmentBuilder;
import com.amazon.camera.activity.Mode;
import com.amazon.camera.config.CameraActivityContext;
import com.amazon.camera.model.CameraModel;
import com.amazon.camera.model.PhotoModel;
import com.amazon.camera.model.UnifiedModel;
import com.amazon.camera.model.VideoModel;

public class FreetimeFragmentFactory extends BaseFragmentFactory {
    private static final String TAG = FreetimeFragmentFactory.class.getSimpleName();

    @Override
    public FragmentBuilder getFragmentBuilderForMode(final Mode applicationMode) {

        // Logged at verbose level on every call, before the mode is checked, so unsupported modes
        // also appear in the log.
        Log.v(TAG, "Creating FreetimeFragmentBuilder for mode " + applicationMode);

        // The constant is on the left, so a null mode passes these checks without error; it then
        // reaches the else branch, where applicationMode.name() throws a NullPointerException
        // instead.
        if (Mode.CAMERA.equals(applicationMode)) {
            return new FreetimeCameraFragmentBuilder();
        } else if (Mode.VIDEO.equals(applicationMode)) {
            return new FreetimeVideoFragmentBuilder();
        } else if (Mode.UNIFIEDCAMERA.equals(applicationMode)) {
            return new FreeTimeUnifiedFragmentBuilder();
        } else {
            // Every mode other than CAMERA, VIDEO and UNIFIEDCAMERA ends here.
            throw new UnsupportedOperationException(
                    String.format(
                            "Mode %s is not supported. Only FreeTime Camera and Video modes supported.",
                            applicationMode.name()));
        }

    }

    /**
     * Builds the unified fragment; unlike the photo builder, its model builder gets no aspect
     * ratio.
     */
    private static class FreeTimeUnifiedFragmentBuilder extends FragmentBuilder {
        @Override
        public FragmentBase<? extends CameraModel> build() {
            // The context wrapper is made fresh on each build() from whatever mParentActivity
            // holds at that moment.
            final UnifiedModel.Builder modelBuidler = new UnifiedModel.Builder(new CameraActivityContext(mParentActivity));

            return new FreeTimeUnifiedCamera(mFragmentEventListener, mLocationDataManager,
                    mSecureSession, mCameraModelProviderFactory.getTypedCameraModelProvider(modelBuidler),
                    mCameraOverride,
                    mParentActivity,
                    mPlayAnimationOnStart,
                    mPreviousMode, mOrientationModel);
        }
    }

    private static class FreetimeVideoFragmentBuilder extends FragmentBuilder {
        @Override
        public FragmentBase<? extends CameraModel> build() {
            final VideoModel.Builder modelBuilder = new VideoModel.Builder(new CameraActivityContext(mParentActivity));

            return new FreeTimeVideoCamera(mFragmentEventListener, mLocationDataManager,
                mSecureSession, mCameraModelProviderFactory.getTypedCameraModelProvider(modelBuilder),
                mCameraOverride,
                mParentActivity,
                mPlayAnimationOnStart,
                mPreviousMode, mOrientationModel);
        }
    }

    private static class FreetimeCameraFragmentBuilder extends FragmentBuilder {
        @Override
        public FragmentBase<? extends CameraModel> build() {
            // This is the only one of the three builders that passes mCameraAspectRatio into its
            // model builder.
            final PhotoModel.Builder modelBuilder = new PhotoModel.Builder(new CameraActivityContext(mParentActivity), mCameraAspectRatio);

            return new FreetimeCamera(mFragmentEventListener, mLocationDataManager,
                mSecureSession, mCameraModelProviderFactory.getTypedCameraModelProvider(modelBuilder),
                mCameraOverride,
                mParentActivity,
                mPlayAnimationOnStart,
                mPreviousMode, mOrientationModel);
        }
    }
}
