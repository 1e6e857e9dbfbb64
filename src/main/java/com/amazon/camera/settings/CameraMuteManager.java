package com.amazon.camera.settings;

import android.media.MediaPlayer;

/**
 * Holds the app-wide mute flag. Players only pick it up when updateMuteStatus is called on them.
 */
public interface CameraMuteManager {

    /** @return true if the app is muted; false otherwise */
    boolean isMuted();

    /** Update app's internal status to muted */
    void mute();

    /** Update app's internal status to not muted */
    void unmute();

    /** Reset app's mute status to default value */
    void reset();

    /**
     * Update the mediaPlayer to be consistent with the app's internal mute status.
     *
     * @param mediaPlayer a {@link MediaPlayer} object
     */
    void updateMuteStatus(MediaPlayer mediaPlayer);
}
