/*
 * Menu actions of a media detail view, applied to the object last set.
 */
package com.amazon.missioncontrol.poc.interfaces;

public interface MediaDetailActionsInterface {
    void shareMedia();
    void editMedia();
    void deleteMedia();
    void fullScreenMedia();
    void setMediaObject(MediaObjectInterface mediaObject);
}
