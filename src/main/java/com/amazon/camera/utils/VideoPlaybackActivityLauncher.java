package com.amazon.camera.utils;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.amazon.camera.R;
import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.utils.provider.VideoUtilsProvider;

/**
 * An object for launching an activity for playing a video file given a URI where the video file resides.
 */
public class VideoPlaybackActivityLauncher {
    /** The class's tag for logging purposes. */
    private static final String TAG = VideoPlaybackActivityLauncher.class.getSimpleName();

    /** Used to launch the activity and to validate the URI. */
    private final Context mContext;

    /** Used to attach secure session info to the Intent that is launched. */
    private final SecureSession mSecureSession;

    /** Provides other utility methods. Used to help validate the URI that the intent is launched for. */
    private final UtilitiesProvider mUtilitiesProvider;

    /** Provides methods for converting a video format to relevant strings. */
    private final VideoUtilsProvider mVideoUtilitiesProvider;

    /**
     * Constructor.
     * @param context the context object used to launch the activity.
     * @param secureSession the secure session to attach to the launched intent.
     */
    public VideoPlaybackActivityLauncher(Context context, SecureSession secureSession) {
        // Uses the default providers, which delegate to static utilities.
        this(context, secureSession, new UtilitiesProvider.DefaultUtilitiesProvider(),
                new VideoUtilsProvider.DefaultVideoUtilsProvider());
    }

    /**
     * Constructor.  Same as above except providing custom utilities providers.
     * @param context the context object used to launch the activity.
     * @param secureSession the secure session to attach to the launched intent.
     * @param utilitiesProvider the utilities provider for the object.
     * @param videoUtilsProvider the video utilities provider for the object.
     */
    /* package */ VideoPlaybackActivityLauncher(
            Context context,
            SecureSession secureSession,
            UtilitiesProvider utilitiesProvider,
            VideoUtilsProvider videoUtilsProvider) {
        // Validate arguments.
        ArgumentValidationUtils.validateNullArg(context, "context", VideoPlaybackActivityLauncher.class);
        // All four arguments are checked before any member is assigned.
        ArgumentValidationUtils.validateNullArg(
                secureSession, "secureSession", VideoPlaybackActivityLauncher.class);
        ArgumentValidationUtils.validateNullArg(
                utilitiesProvider, "utilitiesProvider", VideoPlaybackActivityLauncher.class);
        ArgumentValidationUtils.validateNullArg(
                videoUtilsProvider, "videoUtilsProvider", VideoPlaybackActivityLauncher.class);

        // Assign members.
        mContext = context;
        mSecureSession = secureSession;
        mUtilitiesProvider = utilitiesProvider;
        mVideoUtilitiesProvider = videoUtilsProvider;
    }

    /**
     * Launches an activity playing the video file residing at the given URI.
     * @param uri the URI where the video file resides in the system.
     * @param fileType the output format of the video file.
     */
    public void playVideoForIntent(Uri uri, int fileType) {
        // If this URI is invalid, we should not do anything.
        if (!mUtilitiesProvider.isUriValid(uri, mContext.getContentResolver())) {
            // An invalid URI only logs a warning; no activity is launched and no exception reaches
            // the caller.
            Log.w(TAG, "Uri invalid. uri=" + uri);
            return;
        }

        // Create the intent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With the default provider, MPEG_4 yields video/mp4 and any other format yields
        // video/3gpp.
        intent.setDataAndType(uri, mVideoUtilitiesProvider.convertOutputFormatToMimeType(fileType));

        // Attach secure session info to the intent.
        mSecureSession.onCreateIntentForView(intent);

        // Try to play the video using the intent.
        try {
            // The intent must already hold its data, type and secure session info here, because it
            // is handed to startActivity as it stands. The custom animation applies to this launch
            // only.
            mContext.startActivity(intent, ActivityOptions.makeCustomAnimation(mContext,
                    R.anim.click_thumbnail_enter, R.anim.click_thumbnail_exit).toBundle());
        } catch (ActivityNotFoundException e) {
            // No installed activity handles ACTION_VIEW for this URI and type. The failure is
            // logged and the call returns normally.
            Log.w(TAG, "Couldn't view video " + uri, e);
        }
    }
}
