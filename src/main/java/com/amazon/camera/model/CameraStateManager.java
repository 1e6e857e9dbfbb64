package com.amazon.camera.model;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the single current camera state. Every access is synchronized on the instance, so a check
 * followed by a set in one method is atomic.
 */
public class CameraStateManager {
    private static final String TAG = CameraStateManager.class.getSimpleName();
    /**
     * Arrays.asList is fixed-size. Outside this class it is exposed only through an unmodifiable
     * view.
     */
    private static final List<CameraState> STATES_ALLOWING_PHOTO_CAPTURE = Arrays.asList(
            CameraState.FOCUSING, CameraState.IDLE);

    /**
     * A list of all possible states in which the camera application can be.
     */
    public enum CameraState {
        PREVIEW_STOPPED,
        PREVIEW_STARTING,
        IDLE,
        FOCUSING,
        SNAPSHOT_IN_PROGRESS,
        SWITCHING_CAMERA,
        RECORDING_VIDEO,
        VIDSNAP_IN_PROGRESS,
        STOPPING_VIDEO_RECORDING;
    }

    /**
     * Starts with preview stopped until a caller moves the state on.
     */
    private CameraState mCameraState = CameraState.PREVIEW_STOPPED;

    /**
     * @return the camera states that allow photo capture take place.
     */
    public static List<CameraState> getStatesThatAllowPhotoCapture() {
        return Collections.unmodifiableList(STATES_ALLOWING_PHOTO_CAPTURE);
    }

    /**
     * Gets the current state of the camera.
     * @return The current state
     */
    public synchronized CameraState getCameraState() {
        return mCameraState;
    }

    /**
     * Checks to see if the camera is in any of the expected states.
     * @param expectedStates The states to check the current state against.
     * @return true iff the camera is in at least one of the given expected states.
     */
    public synchronized boolean isCameraInState(CameraState ... expectedStates) {
        // With no arguments this returns false. A null expected state never matches.
        for (CameraState expectedState : expectedStates) {
           if (mCameraState.equals(expectedState)) {
               return true;
           }
        }
        return false;
    }

    /**
     * Indicates whether mCameraState is equal to {@link CameraState#IDLE} or
     * {@link CameraState#FOCUSING}.
     * @return true if the camera is IDLE or FOCUSING, false otherwise.
     */
    public synchronized boolean isIdleOrFocusing() {
        return isCameraInState(CameraState.IDLE, CameraState.FOCUSING);
    }

    /**
     * Indicates whether the camera state allows photo capture.
     * @return true for if the camera is IDLE or FOCUSING
     */
    public synchronized boolean doesCurrentCameraStateAllowPhotoCapture() {
        return STATES_ALLOWING_PHOTO_CAPTURE.contains(mCameraState);
    }

    /**
     * Indicates whether the camera state allows touch to focus.
     * @return true for if the camera is IDLE, FOCUSING, or RECORDING_VIDEO
     */
    public synchronized boolean doesCurrentCameraStateAllowTouchToFocus() {
        // Touch to focus allows the photo capture states plus RECORDING_VIDEO.
        return STATES_ALLOWING_PHOTO_CAPTURE.contains(mCameraState)
                || mCameraState.equals(CameraState.RECORDING_VIDEO);
    }

    /**
     * A boolean for whether the current camera state allows video capture.
     *
     * @return true for if the camera is IDLE, FOCUSING, RECORDING_VIDEO or VIDSNAP_IN_PROGRESS.
     */
    public synchronized boolean doesCurrentCameraStateAllowVideoShutter() {
        // Nested synchronized calls are reentrant on the same lock, so this check stays atomic.
        return doesCurrentCameraStateAllowPhotoCapture()
                || mCameraState.equals(CameraState.RECORDING_VIDEO)
                || mCameraState.equals(CameraState.VIDSNAP_IN_PROGRESS);
    }

    /**
     * Indicates whether the preview is active.
     * @return false if the camera is in PREVIEW_STOPPED or PREVIEW_STARTING state, true otherwise.
     */
    public synchronized boolean isPreviewActive() {
        return !isCameraInState(CameraState.PREVIEW_STOPPED, CameraState.PREVIEW_STARTING);
    }

    /**
     * Sets the camera to the given camera state
     * @param newState The camera state to set the camera to.
     */
    public synchronized void setCameraState(CameraState newState) {
        // newState must be non-null, because isCameraInState calls equals on the current state.
        Log.i(TAG, "Set app to state: " + newState);
        mCameraState = newState;
    }

    /**
     * Atomic check and set of the camera state
     * @param expectedState The expected camera state
     * @param newState The camera state to set the application to if the expected state is equal to
     * the old one.
     * @return Whether the state was successfully set.
     */
    public synchronized boolean verifyAndSetCameraState(CameraState expectedState,
            CameraState newState) {
        // The check and the set run under one lock, so no other thread can change the state
        // between them.
        if (isCameraInState(expectedState)) {
            setCameraState(newState);
            return true;
        } else {
            Log.i(TAG, "Unable to update state to " + newState + ", app in state " + mCameraState);
            return false;
        }
    }

    /**
     * Atomic check and set of the camera state
     * @param expectedStates The expected camera states
     * @param newState The camera state to set the application to if the current state is one of the
     * expected states.
     * @return Whether the state was successfully set.
     */
    public synchronized boolean verifyAndSetCameraState(List<CameraState> expectedStates,
            CameraState newState) {
        // expectedStates must be non-null, and an empty list always fails.
        // getStatesThatAllowPhotoCapture() can be passed here directly.
        if (expectedStates.contains(mCameraState)) {
            setCameraState(newState);
            return true;
        } else {
            Log.i(TAG, "Unable to update state to " + newState + ", app in state " + mCameraState);
            return false;
        }
    }

}
