/*
 * Keeps one prepared MediaPlayer per sound effect, built from the file path that
 * CameraSoundEffectSettings gives for that effect. The constructor fills both maps by reloading
 * every effect. A later reloadSoundEffects call rebuilds only the effects whose file changed,
 * releasing the old player first. playSound starts the stored player, and does nothing when an
 * effect has no player because its file is null or empty or preparing it failed.
 */
package com.amazon.camera.sounds;

import android.media.MediaPlayer;
import android.util.Log;

import com.amazon.camera.config.CameraSoundEffectSettings;
import com.amazon.camera.config.CameraSoundEffectSettings.SoundEffect;
import com.amazon.camera.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for playing sound effects.
 *
 */
public class SoundEffectPlayer {
    public static final String TAG = SoundEffectPlayer.class.getSimpleName();

    /**
     * Prepared player for each effect; a null value means the effect stays silent.
     */
    private Map<SoundEffect, MediaPlayer> mMediaPlayerMap;
    /**
     * File last loaded for each effect, which reloadSoundEffect compares against to detect
     * changes.
     */
    private Map<SoundEffect, String> mSoundFileMap;
    private CameraSoundEffectSettings mSoundEffectSettings;

    /**
     * @param soundEffectSettings The sound efect settings to use.
     */
    public SoundEffectPlayer(final CameraSoundEffectSettings soundEffectSettings) {
        mSoundEffectSettings = soundEffectSettings;

        mMediaPlayerMap = new HashMap<SoundEffect, MediaPlayer>();
        mSoundFileMap = new HashMap<SoundEffect, String>();

        reloadSoundEffects();
    }

    /**
     * Play a sound.
     * @param soundEffect The sound to play.
     */
    public void playSound(final SoundEffect soundEffect) {
        MediaPlayer mp = mMediaPlayerMap.get(soundEffect);

        if (mp != null) {
            mp.start();
        }
    }

    /**
     * Reload all sound effects to match the current settings.
     */
    public void reloadSoundEffects() {
        for (SoundEffect soundEffect : SoundEffect.values()) {
            reloadSoundEffect(soundEffect);
        }
    }

    private void reloadSoundEffect(final SoundEffect soundEffect) {
        String newSoundFile = mSoundEffectSettings.getSoundEffectFile(soundEffect);

        // Compares the new file with the recorded one by reference. On the first load the map
        // holds null, so any non-null file is loaded and unchanged effects keep their player.
        if (newSoundFile != mSoundFileMap.get(soundEffect)) {
            Log.d(TAG, "Using new sound effect file: " + newSoundFile + " for sound effect: " + soundEffect.toString());
            mSoundFileMap.put(soundEffect, newSoundFile);

            MediaPlayer mp = mMediaPlayerMap.get(soundEffect);

            if (mp != null) {
                // The old player is released before it is replaced, so its resources are freed
                // whether the new entry is a player or null.
                mp.release();
                mMediaPlayerMap.put(soundEffect, null);
            }

            mMediaPlayerMap.put(soundEffect, createMediaPlayer(newSoundFile));
        }
    }

    private MediaPlayer createMediaPlayer(final String soundFile) {
        if (!StringUtils.isNullOrEmpty(soundFile)) {
            MediaPlayer mp = new MediaPlayer();
            try {

                mp.setDataSource(soundFile);
                // prepare() blocks until loading finishes, so playSound can start the returned
                // player at once.
                mp.prepare();

                return mp;
            } catch (IllegalStateException ise) {
                Log.e(TAG, "IllegalStateException while playing audio " + soundFile, ise);
                // On failure the partly set-up player is released and null is returned, leaving
                // the effect silent.
                mp.release();
            } catch (IOException e) {
                Log.e(TAG, "IOException while playing audio " + soundFile, e);
                mp.release();
            }
        }

        return null;
    }

    /**
     * @return MediaPlayer for a sound effect.
     */
    MediaPlayer getMediaPlayer(final SoundEffect soundEffect) {
        return mMediaPlayerMap.get(soundEffect);
    }
}
