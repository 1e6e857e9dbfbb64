/*
 * Holds the eight values a camera view fragment is given, filled in through the nested Builder and
 * then fixed. The constructor copies each builder field once, so the getters just return those
 * copies. Any value the builder never set comes back as null, or false for the animation flag.
 */
package com.amazon.camera;

import android.content.Context;

import com.amazon.camera.data.CameraOverride;
import com.amazon.camera.model.CameraModelProviderFactory;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.utils.CameraLocationDataManager;

/**
 * This class houses the parameters handed to a camera view fragment.
 */
public class FragmentParams {
    /**
     * All fields are final and assigned only in the constructor, so a FragmentParams never changes
     * after it is built.
     */
    private final FragmentBase.FragmentEventListener mFragmentEventListener;
    private final CameraLocationDataManager mLocationDataManager;
    private final SecureSession mSecureSession;
    private final boolean mPlayAnimationOnStart;
    private final Context mApplicationContext;
    private final CameraModelProviderFactory mCameraModelProviderFactory;
    private final CameraOverride mCameraOverride;
    private final com.amazon.camera.activity.Mode mPreviousMode;

    /**
     * The builder's current values are copied by reference, so later setter calls on the same
     * builder do not change this instance, though the objects they point to are shared with it.
     */
    public FragmentParams(Builder builder) {
        mFragmentEventListener = builder.mFragmentEventListener;
        mLocationDataManager = builder.mLocationDataManager;
        mSecureSession = builder.mSecureSession;
        mCameraModelProviderFactory = builder.mCameraModelProviderFactory;
        mCameraOverride = builder.mCameraOverride;
        mApplicationContext = builder.mApplicationContext;
        mPlayAnimationOnStart = builder.mPlayAnimationOnStart;
        mPreviousMode = builder.mPreviousMode;
    }

    public FragmentBase.FragmentEventListener getFragmentEventListener() {
        return mFragmentEventListener;
    }

    public CameraLocationDataManager getLocationDataManager() {
        return mLocationDataManager;
    }

    public SecureSession getSecureSession() {
        return mSecureSession;
    }

    /**
     * False unless setPlayAnimationOnStart(true) was called on the builder before build().
     */
    public boolean getPlayAnimationOnStart() {
        return mPlayAnimationOnStart;
    }

    /**
     * Gets the application context set on the builder.
     *
     * @return The application context.
     */
    public Context getApplicationContext() {
        // This is exactly the Context passed to setApplicationContext; the builder does not check
        // what kind of Context it is.
        return mApplicationContext;
    }

    public CameraModelProviderFactory getCameraModelProviderFactory() {
        return mCameraModelProviderFactory;
    }

    public CameraOverride getCameraOverride() {
        return mCameraOverride;
    }

    /**
     * Null when the builder was never given a previous mode.
     */
    public com.amazon.camera.activity.Mode getPreviousMode() {
        return mPreviousMode;
    }

    /**
     * Builder for FragmentParams.
     */
    public static class Builder {
        /**
         * These start as null (false for mPlayAnimationOnStart), and each setter overwrites the
         * last value, so the last call before build() wins.
         */
        private FragmentBase.FragmentEventListener mFragmentEventListener;
        private CameraLocationDataManager mLocationDataManager;
        private SecureSession mSecureSession;
        private CameraModelProviderFactory mCameraModelProviderFactory;
        private CameraOverride mCameraOverride;
        private boolean mPlayAnimationOnStart;
        private Context mApplicationContext;
        private com.amazon.camera.activity.Mode mPreviousMode;

        /**
         * Constructor.
         */
        public Builder() {
        }

        /**
         * Builds a FragmentParams.
         */
        public FragmentParams build() {
            // Each call makes a new FragmentParams from the builder's values at that moment, so
            // one builder can produce several snapshots.
            return new FragmentParams(this);
        }

        /**
         * Sets the fragment event listener, which is used to notify the fragment when different
         * events occur.
         */
        public Builder setFragmentEventListener(
                FragmentBase.FragmentEventListener fragmentEventListener) {
            mFragmentEventListener = fragmentEventListener;
            // Returning this lets calls be chained, for example new
            // Builder().setSecureSession(session).setPlayAnimationOnStart(true).build().
            return this;
        }

        /**
         * Sets the data manager to access location-related data.
         */
        public Builder setLocationDataManager(CameraLocationDataManager locationDataManager) {
            mLocationDataManager = locationDataManager;
            return this;
        }

        /**
         * Allows access to the current secure session.
         */
        public Builder setSecureSession(SecureSession secureSession) {
            mSecureSession = secureSession;
            return this;
        }

        /**
         * To pass camera animation state to fragment.
         */
        public Builder setPlayAnimationOnStart(boolean playAnimationOnStart) {
            mPlayAnimationOnStart = playAnimationOnStart;
            return this;
        }

        /**
         * Sets the {@link Context} to return for
         * {@link FragmentParams#getApplicationContext()}.
         */
        public Builder setApplicationContext(Context context) {
            mApplicationContext = context;
            return this;
        }

        /**
         * Sets the {@link CameraModelProviderFactory} to instantiate the models with
         */
        public Builder setCameraModelProviderFactory(CameraModelProviderFactory
                cameraModelProviderFactory) {
            mCameraModelProviderFactory = cameraModelProviderFactory;
            return this;
        }

        public Builder setCameraOverride(CameraOverride cameraOverride) {
            mCameraOverride = cameraOverride;
            return this;
        }

        public Builder setPreviousMode(com.amazon.camera.activity.Mode previousMode) {
            mPreviousMode = previousMode;
            return this;
        }
    }
}
