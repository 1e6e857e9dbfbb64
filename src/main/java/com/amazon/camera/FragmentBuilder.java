package com.amazon.camera;

import android.app.Activity;

import com.amazon.camera.activity.Mode;
import com.amazon.camera.config.CameraActivityContext;
import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.model.CameraModel;
import com.amazon.camera.model.CameraModelProviderFactory;
import com.amazon.camera.model.ICameraModelProvider;
import com.amazon.camera.model.LenticularModel;
import com.amazon.camera.model.OrientationModel;
import com.amazon.camera.model.PanoramaModel;
import com.amazon.camera.model.PhotoModel;
import com.amazon.camera.model.UnifiedModel;
import com.amazon.camera.model.VideoModel;
import com.amazon.camera.securesession.SecureSession;
import com.ixtator.identifies.data.LocationDataManager;

/**
 * This builder will help construct camera fragments. Use {@link #build()} to construct the camera fragment, but only
 * after setting any mandatory fields.
 */
public abstract class FragmentBuilder {
    /**
     * The protected fields are read directly by each subclass's build(). No setter checks its
     * argument, so a field never set reaches the fragment constructor as null, or false for the
     * animation flag.
     */
    protected FragmentBase.FragmentEventListener mFragmentEventListener;
    protected LocationDataManager mLocationDataManager;
    protected SecureSession mSecureSession;
    protected CameraModelProviderFactory mCameraModelProviderFactory;
    protected CameraOverride mCameraOverride;
    protected Activity mParentActivity;
    protected boolean mPlayAnimationOnStart;
    protected Mode mPreviousMode;
    /**
     * Only CameraFragmentBuilder reads the aspect ratio. The other builders ignore it even when it
     * is set.
     */
    protected CameraSettings.Ratio mCameraAspectRatio;
    protected OrientationModel mOrientationModel;

    /**
     * Use this method when you want to build the fragment
     *
     * @return The built fragment
     */
    public abstract FragmentBase<? extends CameraModel> build();

    /**
     * Helper method to get the camera model provider for a model builder
     *
     * @param <T>
     *            The class of the model
     * @param <U>
     *            The class of the model builder
     * @param modelBuilder
     *            ModelBuilder used to build the model
     * @return The camera model provider created by the factory
     */
    @SuppressWarnings("unchecked")
    public <T extends CameraModel, U extends CameraModel.Builder<T>> ICameraModelProvider<T> getCameraModelProvider(
            U modelBuilder) {
        // Precondition: setCameraModelProviderFactory must have been called first. Otherwise the
        // factory is null and this throws NullPointerException.
        return mCameraModelProviderFactory.getTypedCameraModelProvider(modelBuilder);
    }

    /**
     * Sets the listener to the event that the fragment is bound to
     *
     * @param fragmentEventListener
     *            The listener to the event that the fragment is bound to
     * @return The builder to help chain the setting of fields
     */
    public FragmentBuilder setFragmentEventListener(FragmentBase.FragmentEventListener fragmentEventListener) {
        // Every setter returns this so calls can be chained. Calling a setter again replaces the
        // earlier value.
        mFragmentEventListener = fragmentEventListener;
        return this;
    }

    /**
     * Sets the {@link LocationDataManager} passed to the fragment
     *
     * @param locationDataManager
     *            The location data manager
     * @return The builder with the set location data manager
     */
    public FragmentBuilder setLocationDataManager(LocationDataManager locationDataManager) {
        this.mLocationDataManager = locationDataManager;
        return this;
    }

    /**
     * Sets the secure session data
     *
     * @param secureSession
     *            input argument
     * @return The builder with the secure session appended
     */
    public FragmentBuilder setSecureSession(SecureSession secureSession) {
        this.mSecureSession = secureSession;
        return this;
    }

    /**
     * Sets whether an animation is played the first time the fragment is asked to start
     *
     * @param playAnimationOnStart
     *            Whether the animation should be played
     * @return The builder with the set animation flag
     */
    public FragmentBuilder setPlayAnimationOnStart(boolean playAnimationOnStart) {
        this.mPlayAnimationOnStart = playAnimationOnStart;
        return this;
    }

    /**
     * Sets the parent activity that will house this fragment
     *
     * @param parentActivity
     *            The activity that will house this fragment
     * @return The builder with the parent activity recorded
     */
    public FragmentBuilder setParentActivity(Activity parentActivity) {
        this.mParentActivity = parentActivity;
        return this;
    }

    /**
     * Sets the factory used to create the camera model provider for this fragment
     *
     * @param cameraModelProviderFactory
     *            The camera model provider factory
     * @return The builder with the set camera model provider factory
     */
    public FragmentBuilder setCameraModelProviderFactory(CameraModelProviderFactory cameraModelProviderFactory) {
        this.mCameraModelProviderFactory = cameraModelProviderFactory;
        return this;
    }

    /**
     * Sets a camera override for the fragment about to be built
     *
     * @param cameraOverride
     *            The camera override
     * @return The builder with the set camera override
     */
    public FragmentBuilder setCameraOverride(CameraOverride cameraOverride) {
        mCameraOverride = cameraOverride;
        return this;
    }

    /**
     * Set the previous mode that this camera was in
     *
     * @param previousMode
     *            The mode that the camera was previously in
     * @return The builder with the set previous mode
     */
    public FragmentBuilder setPreviousMode(Mode previousMode) {
        this.mPreviousMode = previousMode;
        return this;
    }

    /**
     * Sets the aspect ratio that the camera should start with.
     *
     * @param cameraAspectRatio
     *            the initial aspect ratio
     * @return The builder with the set aspect ratio
     */
    public FragmentBuilder setCameraAspectRatio(CameraSettings.Ratio cameraAspectRatio) {
        this.mCameraAspectRatio = cameraAspectRatio;
        return this;
    }

    /**
     * Sets the {@link OrientationModel} passed to the fragment.
     *
     * @param orientationModel
     *            The orientation model
     * @return The builder with the set orientation model
     */
    public FragmentBuilder setOrientationModel(OrientationModel orientationModel) {
        this.mOrientationModel = orientationModel;
        return this;
    }

    /**
     * Builds a {@link UnifiedCamera}
     */
    public static class UnifiedFragmentBuilder extends FragmentBuilder {
        @Override
        public FragmentBase<? extends CameraModel> build() {
            // build() needs the parent activity and the provider factory, and the factory is
            // dereferenced with no check. Each call creates a fresh context and model builder, but
            // the same listener, session and override objects go to every fragment built.
            CameraActivityContext cameraActivityContext = new CameraActivityContext(mParentActivity);
            UnifiedModel.Builder modelBuilder = new UnifiedModel.Builder(cameraActivityContext);
            return new UnifiedCamera(mFragmentEventListener, mLocationDataManager, mSecureSession,
                    mCameraModelProviderFactory.getTypedCameraModelProvider(modelBuilder), mCameraOverride,
                    mParentActivity, mPlayAnimationOnStart, mPreviousMode, mOrientationModel);
        }
    }

    /**
     * Builds a {@link VideoLenticular}
     */
    public static class VideoLenticularFragmentBuilder extends FragmentBuilder {
        @Override
        public FragmentBase<? extends CameraModel> build() {
            CameraActivityContext cameraActivityContext = new CameraActivityContext(mParentActivity);
            // This uses the same VideoModel builder as VideoFragmentBuilder, so the two produce
            // the same kind of model. Only the fragment class differs.
            VideoModel.Builder modelBuilder = new VideoModel.Builder(cameraActivityContext);
            return new VideoLenticular(mFragmentEventListener, mLocationDataManager, mSecureSession,
                    mCameraModelProviderFactory.getTypedCameraModelProvider(modelBuilder), mCameraOverride,
                    mParentActivity, mPlayAnimationOnStart, mPreviousMode, mOrientationModel);
        }
    }

    /**
     * Builds a {@link Lenticular}.
     */
    public static class LenticularFragmentBuilder extends FragmentBuilder {
        @Override
        public FragmentBase<? extends CameraModel> build() {
            CameraActivityContext cameraActivityContext = new CameraActivityContext(mParentActivity);
            LenticularModel.Builder modelBuilder = new LenticularModel.Builder(cameraActivityContext);
            return new Lenticular(mFragmentEventListener, mLocationDataManager, mSecureSession,
                    mCameraModelProviderFactory.getTypedCameraModelProvider(modelBuilder), mCameraOverride,
                    mParentActivity, mPlayAnimationOnStart, mPreviousMode, mOrientationModel);
        }
    }

    /**
     * Builds a {@link BurstCapturePanorama}.
     */
    public static class PanoramaFragmentBuilder extends FragmentBuilder {
        @Override
        public FragmentBase<? extends CameraModel> build() {
            CameraActivityContext cameraActivityContext = new CameraActivityContext(mParentActivity);
            PanoramaModel.Builder modelBuilder = new PanoramaModel.Builder(cameraActivityContext);
            return new BurstCapturePanorama(mFragmentEventListener, mLocationDataManager, mSecureSession,
                    mCameraModelProviderFactory.getTypedCameraModelProvider(modelBuilder), mCameraOverride,
                    mParentActivity, mPlayAnimationOnStart, mPreviousMode, mOrientationModel);
        }
    }

    /**
     * Builds a {@link VideoCamera}.
     */
    public static class VideoFragmentBuilder extends FragmentBuilder {
        @Override
        public FragmentBase<? extends CameraModel> build() {
            CameraActivityContext cameraActivityContext = new CameraActivityContext(mParentActivity);
            VideoModel.Builder modelBuilder = new VideoModel.Builder(cameraActivityContext);
            return new VideoCamera(mFragmentEventListener, mLocationDataManager, mSecureSession,
                    mCameraModelProviderFactory.getTypedCameraModelProvider(modelBuilder), mCameraOverride,
                    mParentActivity, mPlayAnimationOnStart, mPreviousMode, mOrientationModel);
        }
    }

    /**
     * Builds a {@link Camera}.
     */
    public static class CameraFragmentBuilder extends FragmentBuilder {
        @Override
        public FragmentBase<? extends CameraModel> build() {
            CameraActivityContext cameraActivityContext = new CameraActivityContext(mParentActivity);
            // This is the only model builder given the aspect ratio. If setCameraAspectRatio was
            // never called, null is passed through unchanged.
            PhotoModel.Builder modelBuilder = new PhotoModel.Builder(cameraActivityContext, mCameraAspectRatio);
            return new Camera(mFragmentEventListener, mLocationDataManager, mSecureSession,
                    mCameraModelProviderFactory.getTypedCameraModelProvider(modelBuilder), mCameraOverride,
                    mParentActivity, mPlayAnimationOnStart, mPreviousMode, mOrientationModel);
        }
    }
}
