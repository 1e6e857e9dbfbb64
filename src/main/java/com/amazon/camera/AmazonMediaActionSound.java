package com.amazon.camera;

import android.media.MediaActionSound;
import android.util.Log;

import com.amazon.camera.config.CameraSoundEffectSettings;
import com.amazon.camera.config.CameraSoundEffectSettings.SoundEffect;
import com.amazon.camera.sounds.SoundEffectPlayer;
import com.amazon.camera.utils.StringUtils;

/**
 * This class is an extension of {@link MediaActionSound} that can load the
 * synthesized sound effects from external files to be played instead of the default
 * sound effects in the system. If a specific file is not available, the system
 * default will be used.
 */
public class  AmazonMediaActionSound extends MediaActionSound {
    private static final String TAG = AmazonMediaActionSound.class.getSimpleName();

    /**
     * Reference to an object that provides the settings of the
     * synthesized sound effects.
     */
    private final CameraSoundEffectSettings mSoundEffectSettings;

    /**
     * Reference to an object that provides the service of playing the
     * synthesized sound effects.
     */
    private final SoundEffectPlayer mSoundEffectPlayer;

    /**
     * Constructor which provides an object as the access to the settings of the
     * synthesized sound effects.
     *
     * @param soundEffectSettings An object that provides the settings of the
     * synthesized sound effects.
     */
    public AmazonMediaActionSound(CameraSoundEffectSettings soundEffectSettings) {
        // Builds the player from the same settings object, so the file check in play(int) and the
        // player read one source.
        this(soundEffectSettings, new SoundEffectPlayer(soundEffectSettings));
    }

    /**
     * Constructor of a customized {@link AmazonMediaActionSound} which provides an
     * object as the access to the settings of the synthesized sound effects.
     *
     * @param soundEffectSettings An object that provides the settings of the
     * synthesized sound effects.
     * @param soundEffectPlayer An object that provides the service of playing the
     * synthesized sound effects.
     */
    AmazonMediaActionSound(CameraSoundEffectSettings soundEffectSettings, SoundEffectPlayer soundEffectPlayer) {
        super();

        mSoundEffectSettings = soundEffectSettings;
        mSoundEffectPlayer = soundEffectPlayer;
    }

    /**
     * Method to reload all the sound effects.
     */
    public void reloadSoundEffects() {
        mSoundEffectPlayer.reloadSoundEffects();
    }

    /**
     * If the external file is available, the corresponding sound effect could be played
     * with a front-end synthesizer; if not available, the system default will be played
     * instead.
     */
    @Override
    public synchronized void play(int soundName) {
        Log.d(TAG, "Play sound: " + soundName);

        // Only these four system sound names can be replaced. Any other value, and any of these
        // four without a configured file, breaks out to the system sound below.
        switch (soundName) {
        case SHUTTER_CLICK:
            // A null or empty file path for the effect means no replacement is configured, so the
            // system sound is used instead.
            if (!StringUtils.isNullOrEmpty(mSoundEffectSettings.getSoundEffectFile(SoundEffect.CAMERA_SHUTTER))) {
                mSoundEffectPlayer.playSound(SoundEffect.CAMERA_SHUTTER);
                return;
            }

            break;

        case FOCUS_COMPLETE:
            if (!StringUtils.isNullOrEmpty(mSoundEffectSettings.getSoundEffectFile(SoundEffect.CAMERA_FOCUS))) {
                mSoundEffectPlayer.playSound(SoundEffect.CAMERA_FOCUS);
                return;
            }

            break;

        case START_VIDEO_RECORDING:
            if (!StringUtils.isNullOrEmpty(mSoundEffectSettings.getSoundEffectFile(SoundEffect.VIDEO_RECORD))) {
                mSoundEffectPlayer.playSound(SoundEffect.VIDEO_RECORD);
                return;
            }

            break;

        case STOP_VIDEO_RECORDING:
            if (!StringUtils.isNullOrEmpty(mSoundEffectSettings.getSoundEffectFile(SoundEffect.VIDEO_STOP))) {
                mSoundEffectPlayer.playSound(SoundEffect.VIDEO_STOP);
                return;
            }

            break;
        }

        // The fall-back for all other cases.
        Log.d(TAG, "Fallback for sound #" + soundName);
        // Reached on every path that did not return above, so at most one of the two sounds plays
        // per call.
        super.play(soundName);
    }

    /**
     * Plays the given sound effect through the sound effect player.
     *
     * @param soundEffect The sound effect to be played.
     */
    public void play(SoundEffect soundEffect) {
        // Unlike play(int), this neither checks for a configured file nor falls back to the system
        // sound. A null argument throws when logged.
        Log.d(TAG, "playSound " + soundEffect.toString());
        mSoundEffectPlayer.playSound(soundEffect);
    }
}
