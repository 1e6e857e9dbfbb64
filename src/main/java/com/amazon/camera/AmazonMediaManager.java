package com.amazon.camera;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * MediaManager manages the playback of various audio media including shutter sound and any auxiliary
 * sound effects. The MediaManager should be instantiated once
 * and used across the whole application to ensure that audio playback from multiple activities is
 * handled correctly.
 */
public class AmazonMediaManager {
    private static final String TAG = AmazonMediaManager.class.getSimpleName();
    private static AmazonMediaManager sAmazonMediaManager;
    private IPlaybackHandler mPlaybackHandler;
    private boolean mIsInitialized;
    private AudioManager mAudioManager;

    private Context mContext;
    private boolean mIsPaused = false;
    private AudioManager.OnAudioFocusChangeListener mAFChangeListener;
    private int mAudioStream;
    /**
     * A concurrent queue because players are added on the playback thread and cleared from onPause
     * on the caller's thread.
     */
    private Collection<MediaPlayer> mMediaPlayers =
            new ConcurrentLinkedQueue<MediaPlayer>();

    private AmazonMediaManager() {
        initializePlaybackHandler();
    }

    /**
     * Starts uninitialized, so playSoundEffect throws until initialize is called.
     */
    AmazonMediaManager(
            final AudioManager audioManager, final IPlaybackHandler playbackHandler) {
        mAudioManager = audioManager;
        mIsInitialized = false;
        // Initialize the listener so that we can request audio focus and back down when we need to.
        mAFChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(final int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // Loss of focus; stop listening.
                    mAudioManager.abandonAudioFocus(mAFChangeListener);
                }
            }
        };
        mPlaybackHandler = playbackHandler;
    }

    /**
     * Public method to get an instance of the Media Manager class. This method creates the
     * instance if it is null.
     *
     * @return An instance of the MediaManager.
     */
    public static AmazonMediaManager instance() {
        if (sAmazonMediaManager == null) {
            sAmazonMediaManager = new AmazonMediaManager();
        }

        return sAmazonMediaManager;
    }

    /**
     * Intializes the media manager. If not called before playing sound, an exception is thrown.
     *
     * @param context The activity context for the current activity.
     */
    public synchronized void initialize(final Context context) {
        // Must run before playSoundEffect; calling it again switches context and clears the paused
        // flag, which is the only way sounds play again after onPause.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final Resources resources = context.getResources();
        // The same stream is used for the audio focus request and for the player.
        mAudioStream = resources.getInteger(com.amazon.camera.common.R.integer.audio_stream);
        // Initialize the listener so that we can request audio focus and back down when we need to.
        mAFChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(final int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // Loss of focus; stop listening.
                    mAudioManager.abandonAudioFocus(mAFChangeListener);
                }
            }
        };

        mContext = context;

        mIsInitialized = true;
        mIsPaused = false;
    }

    private void initializePlaybackHandler() {
        mPlaybackHandler = new PlaybackHandler();
    }

    /**
     * Called when the activity pauses. New sounds cannot be loaded after pause is called.
     */
    public void onPause() {
        // Set before tearing down so the playback thread drops any sound it has not started yet.
        mIsPaused = true;
        if (mPlaybackHandler != null) {
            mPlaybackHandler.onPause();
            // The handler's thread has been quit, so it cannot be reused; playSoundEffect builds a
            // new one.
            mPlaybackHandler = null;
        }
    }

    /**
     * Called when the activity is destroyed.
     */
    public void onDestroy() {
        onPause();
    }

    /**
     * Plays back the sound in the given resource id.
     *
     * @param resId The resource id of the sound to be played.
     */
    public synchronized void playSoundEffect(final int resId) {
        if (!mIsInitialized) {
            throw new IllegalStateException("playSoundEffect called before initialize");
        }
        if (mPlaybackHandler == null) {
            // The new handler still plays nothing until initialize clears the paused flag.
            initializePlaybackHandler();
        }
        mPlaybackHandler.playSoundAsync(resId);
    }

    private synchronized void addMediaPlayer(final MediaPlayer mp) {
        mMediaPlayers.add(mp);
    }

    /**
     * Executes on the same thread on which the OnCompletionListener was registered.
     *
     * @param mp The mediaPlayer
     */
    private synchronized void onMediaPlayerComplete(final MediaPlayer mp) {
        // After pause, onPauseMediaPlayerCleanup has already released and removed the players, so
        // a late completion must not release again.
        if (!mIsPaused) {
            mp.stop();
            mAudioManager.abandonAudioFocus(mAFChangeListener);
            mp.release();
            mMediaPlayers.remove(mp);
        }
    }

    private synchronized void onPauseMediaPlayerCleanup() {
        for (MediaPlayer player : mMediaPlayers) {
            try {
                // Stopping a player in a bad state throws IllegalStateException; it is logged and
                // release still runs.
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "Unable to stop sound during AmazonMediaPlayer onPause");
            }
            player.release();
        }
        mMediaPlayers.clear();
    }

    private void playSoundEffectInternal(final int resId) {
        if (!mIsPaused) {
            final MediaPlayer mediaPlayer = getMediaPlayerForResource(resId);
            if (mediaPlayer == null) {
                Log.e(TAG, "Could not play media for resource");
            } else {
                // Tracked before starting so onPause cleanup releases it even if it never
                // completes.
                addMediaPlayer(mediaPlayer);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer mp) {
                        onMediaPlayerComplete(mp);
                    }
                });
                // If focus is denied the player never starts or completes; it stays in the list
                // until onPause cleanup releases it.
                if (mAudioManager.requestAudioFocus(mAFChangeListener, mAudioStream,
                                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) ==
                        AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mediaPlayer.start();
                }
            }
        }
    }

    /**
     * If resources can be loaded it will return a MediaPlayer objects.
     * @param resId      The id of the resource to be opened.
     * @return MediaPlayer The created MediaPlayer.
     */
    protected MediaPlayer getMediaPlayerForResource(final int resId) {
        // Returns null when the descriptor is missing or any of the three caught exceptions
        // occurs; the caller logs and skips playback.
        try {
            final AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(resId);
            if (afd == null) {
                return null;
            }
            final MediaPlayer player = new MediaPlayer();
            boolean prepared = false;
            try {
                player.setDataSource(
                        afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                player.setAudioStreamType(mAudioStream);
                player.prepare();
                prepared = true;
            } finally {
                if (!prepared) {
                    player.release();
                }
                afd.close();
            }
            return player;

        } catch (final IllegalArgumentException ex) {
            Log.e(TAG, "IllegalArgumentException thrown while playing sound effect", ex);
        } catch (final IOException ex) {
            Log.e(TAG, "IOException thrown while playing sound effect", ex);
        } catch (final SecurityException ex) {
            Log.e(TAG, "SecurityException thrown while playing sound effect", ex);
        }
        return null;
    }

    interface IPlaybackHandler {

        void playSoundAsync(int resId);

        void onPause();
    }

    class PlaybackHandler implements IPlaybackHandler {
        private final Handler mHandler;
        private final ConditionVariable mLock;

        public PlaybackHandler() {
            // Each PlaybackHandler owns its own thread, and onPause quits its looper.
            final HandlerThread ht = new HandlerThread("Camera Audio Playback Thread");
            ht.start();
            mHandler = new Handler(ht.getLooper()) {
                @Override
                public void handleMessage(final Message msg) {
                    try {
                        // The message code carries the resource id.
                        playSoundEffectInternal(msg.what);
                    } finally {
                        // Opened even when playback throws, so anyone blocked on getLock is
                        // released after every attempt.
                        mLock.open();
                    }
                }
            };
            mLock = new ConditionVariable();
        }

        @Override
        public void playSoundAsync(final int resId) {
            if (!mIsPaused) {
                // Closed before queuing so a wait on getLock covers this sound; any sound still
                // queued is dropped so only the latest request plays.
                mLock.close();
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessage(resId);
            }
        }

        @Override
        public void onPause() {
            // Queued sounds are dropped before players are cleaned up and the thread is stopped.
            mHandler.removeCallbacksAndMessages(null);
            mAudioManager.abandonAudioFocus(mAFChangeListener);
            onPauseMediaPlayerCleanup();
            mHandler.getLooper().quit();
        }

        ConditionVariable getLock() {
            return mLock;
        }
    }
}
