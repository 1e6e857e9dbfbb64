package com.amazon.camera.settings;

import android.media.MediaPlayer;
import android.util.Log;

import com.amazon.camera.utils.ArgumentValidationUtils;

public class CameraMuteManagerImpl implements CameraMuteManager {

    private static final String TAG = CameraMuteManagerImpl.class.getSimpleName();

    /**
     * Starts false, which is the same value reset() restores. Reads and writes hold this object's
     * lock.
     */
    private boolean mIsMuted;

    /**
     * @return true if the app is muted; false otherwise
     */
    @Override
    public synchronized boolean isMuted() {
        return mIsMuted;
    }

    /**
     * Update app's internal status to muted
     */
    @Override
    public synchronized void mute() {
        Log.d(TAG, "Mute media players");
        mIsMuted = true;
    }

    /**
     * Update the mediaPlayer to be consistent with the app's internal mute status.
     *
     * @param mediaPlayer a {@link MediaPlayer} object
     */
    @Override
    public void updateMuteStatus(MediaPlayer mediaPlayer) {
        // This method is not synchronized. The flag is read once through isMuted(), so a mute that
        // races this call takes effect on the next update.
        ArgumentValidationUtils.validateNullArg(mediaPlayer, "mediaPlayer", getClass());

        final boolean shouldMediaPlayerBeMuted = isMuted();

        Log.d(TAG, "Set media player to : " + shouldMediaPlayerBeMuted);

        if (shouldMediaPlayerBeMuted) {
            // Volume 0 silences both channels and 1 is full volume, so any other volume set on the
            // player is overwritten.
            mediaPlayer.setVolume(0f, 0f);
        } else {
            mediaPlayer.setVolume(1f, 1f);
        }
    }

    /**
     * Update app's internal status to not muted
     */
    @Override
    public synchronized void unmute() {
        Log.d(TAG, "Unmute media players");
        mIsMuted = false;
    }

    /**
     * Reset app's mute status to default value
     */
    @Override
    public synchronized void reset() {
        Log.d(TAG, "Reset app mute status");
        mIsMuted = false;
    }
}
