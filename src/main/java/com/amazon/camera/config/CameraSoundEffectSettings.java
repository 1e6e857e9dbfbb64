package com.amazon.camera.config;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stores the sound effect mapping.
 *
 */
public class CameraSoundEffectSettings {

    /**
     * The default settings file to use for storing and loading sound effects.
     */
    public static final String DEFAULT_SETTINGS_FILE = "/sdcard/mc_sound_effects/.settings";

    public static final String TAG = CameraSoundEffectSettings.class.getSimpleName();

    /**
     * An enum for all the different sound fns we have to play.
     */
    public enum SoundEffect {
        /**
         * Sound effect when a firefly is identified.
         */
        IDENTIFIED,
        /**
         * Sound effect when a firefly is released.
         */
        FIREFLY_RELEASE,
        /**
         * Sound effect when a firefly is leashed.
         */
        FIREFLY_LEASH,
        /**
         * Sound effect for camera capture.
         */
        CAMERA_SHUTTER,
        /**
         * Sound effect for camera focus.
         */
        CAMERA_FOCUS,
        /**
         * Sound effect for trigger zoom.
         */
        TRIGGER_ZOOM,
        /**
         * Sound effect when video recording starts.
         */
        VIDEO_RECORD,
        /**
         * Sound effect when video recording stops.
         */
        VIDEO_STOP
    }

    /**
     * Guarded by this object's monitor: every method that touches the map is synchronized or
     * delegates to one that is.
     */
    private Map<SoundEffect, String> mSoundEffectFiles = new HashMap<SoundEffect, String>();

    /**
     * Get the sound effect file for the given sound effect.
     *
     * @param soundEffect
     *            the sound effect for which the file is requested
     *
     * @return the full path to the file
     */
    public synchronized String getSoundEffectFile(final SoundEffect soundEffect) {
        // Returns null for an effect that was never set or loaded.
        return mSoundEffectFiles.get(soundEffect);
    }

    /**
     * Set the sound effect file for the given sound effect.
     *
     * @param soundEffect
     *            the sound effect for which the file is to be set
     *
     * @param filePath
     *            the full path to the file for this sound
     */
    public synchronized void setSoundEffectFile(final SoundEffect soundEffect, final String filePath) {
        // Replaces any earlier path. The path should be non-null, because Properties rejects null
        // values and saveToFile would then throw NullPointerException.
        mSoundEffectFiles.put(soundEffect, filePath);
    }

    /**
     * Save the sound effects to file.
     * Use DEFAULT_SETTINGS_FILE as the file path
     */
    public void saveToFile() {
        // The result is discarded, so a failed save is only logged.
        saveToFile(DEFAULT_SETTINGS_FILE);
    }

    /**
     * Save the sound effects to file.
     *
     * @param filePath
     *            the path of the file to which to write sound effects. If null is passed in, an
     *            IllegalArgumentException will be thrown.
     * @return boolean indicating whether the write succeeded.
     */
    protected synchronized boolean saveToFile(final String filePath) {
        if (filePath == null) {
            throw new IllegalArgumentException("Filepath cannot be null for saveToFile");
        }

        FileOutputStream fOutputStream = null;
        boolean saveSuccessful = false;
        Properties prop = new Properties();

        // Keys are the enum constant names, which lets loadFromFile map them back with valueOf.
        // Renaming a constant orphans its saved entry.
        for (Map.Entry<SoundEffect, String> soundEffect : mSoundEffectFiles.entrySet()) {
            prop.setProperty(soundEffect.getKey().name(), soundEffect.getValue());
        }

        File file = new File(filePath);
        // A bare filename has no parent and is written relative to the working directory. If
        // mkdirs fails, that shows up below as FileNotFoundException.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            fOutputStream = new FileOutputStream(filePath);
            prop.store(fOutputStream, null);
            saveSuccessful = true;
        } catch (FileNotFoundException fnfe) {
            Log.e(TAG, "FileNotFound during saveToFile", fnfe);
        } catch (IOException ioe) {
            Log.e(TAG, "IOException during saveToFile", ioe);
        } finally {
            // The stream is closed on every path. A close failure only warns and does not change
            // saveSuccessful.
            if (fOutputStream != null) {
                try {
                    fOutputStream.close();
                } catch (IOException ioe) {
                    Log.w(TAG, "Could not close file during saveToFile", ioe);
                }
            }
        }

        return saveSuccessful;
    }

    /**
     * Loads the sound effects from file.
     */
    public void loadFromFile() {
        // Each call starts a new thread and returns at once. Until it finishes, getSoundEffectFile
        // may return null, and while it holds the lock, readers block.
        Runnable r = new Runnable() {
            public void run() {
                loadFromFile(CameraSoundEffectSettings.DEFAULT_SETTINGS_FILE);
            }
        };

        (new Thread(r, "SoundSettingsThread")).start();
    }

    /**
     * Load the sound effects from file.
     *
     * @param filePath
     *            the path of the file from which to read sound effects. If null is passed in, an
     *            IllegalArgumentException will be thrown.
     */
    protected synchronized void loadFromFile(final String filePath) {
        if (filePath == null) {
            throw new IllegalArgumentException("FilePath cannot be null for loadFromFile");
        }

        FileInputStream fInputStream = null;
        Properties prop = new Properties();

        try {
            fInputStream = new FileInputStream(filePath);
            prop.load(fInputStream);
        } catch (FileNotFoundException fnfe) {
            Log.w(TAG, "FileNotFound during loadFromFile - defaults will be used.", fnfe);
            // A missing or unreadable file leaves the current map untouched.
            return;
        } catch (IOException ioe) {
            Log.e(TAG, "IOException during loadFromFile - defaults will be used.", ioe);
            return;
        } finally {
            if (fInputStream != null) {
                try {
                    fInputStream.close();
                } catch (IOException ioe) {
                    Log.w(TAG, "Couldn't close file during loadFromFile", ioe);
                }
            }
        }

        // Entries are merged into the existing map. Effects absent from the file keep their
        // current paths.
        for (Map.Entry<Object, Object> requestedSoundEffect : prop.entrySet()) {
            // Properties.load yields only String keys and values, so these casts hold.
            String requestedName = (String) requestedSoundEffect.getKey();
            String requestedFile = (String) requestedSoundEffect.getValue();

            try {
                // valueOf is case-sensitive. An unknown name is logged and skipped instead of
                // aborting the rest of the load.
                CameraSoundEffectSettings.SoundEffect soundEffec = CameraSoundEffectSettings.SoundEffect
                        .valueOf(requestedName);
                mSoundEffectFiles.put(soundEffec, requestedFile);
            } catch (IllegalArgumentException iae) {
                Log.w(TAG, "Property with name : " + requestedName + " is not a valid SoundEffect.");
            }
        }
    }
}
