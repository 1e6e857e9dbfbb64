package com.amazon.camera.panorama;

import android.content.res.Resources;

import com.amazon.camera.common.R;
import com.amazon.camera.utils.ArgumentValidationUtils;

/**
 * Provides the ability to receive updates on panorama error state.
 */
public class PanoErrorChecker {

    /**
     * The last reported state. The listener fires only when a code maps to a different state, so a
     * repeated code does not notify again.
     */
    private ErrorState mCurrentErrorState;
    private final Resources mResources;
    private final OnErrorListener mListener;

    private enum ErrorState {
        /**
         * no error
         */
        NO_ERROR,
        /**
         * shaking too much
         */
        SHAKE,

        /**
         * can not finish stitching
         */
        STITCH,

        /**
         * moving direction isn't the fixed one
         */
        DIRECTION,

        /**
         * no capture with features
         */
        NO_FEATURE,

        /**
         * moving too quick
         */
        TOO_FAST,

        /**
         * moving too slow
         */
        TOO_SLOW
    }

    /**
     * Interface that an object must implement in order to receive updates from a PanoErrorChecker.
     */
    public interface OnErrorListener {
        /**
         * Lifecycle callback, is called when the error state of the PanoErrorChecker
         * changes.
         * 
         * @param message : error message string.
         */
        void onErrorStateChanged(String message);
    }

    /**
     * Constructor for the PanoErrorChecker class.
     * 
     * @param resources
     * @param listener listens for updates to the error state in the PanoErrorChecker
     */
    public PanoErrorChecker(final Resources resources, final OnErrorListener listener) {
        ArgumentValidationUtils.validateNullArg(resources, "resources", Resources.class);
        ArgumentValidationUtils.validateNullArg(listener, "listener", OnErrorListener.class);

        mResources = resources;
        mListener = listener;

        // Starts clear, so the first recognised error code always notifies the listener.
        mCurrentErrorState = ErrorState.NO_ERROR;
    }

    /**
     * Update the error checker with the return code of the panorama engine.
     * 
     * @param value return code to check.
     * @return true if the capture should be stopped.
     */
    public boolean checkErrorState(int value) {
        // Only stitch-direction and shake errors ask the caller to stop capturing; the other trace
        // errors only prompt.
        boolean ret = false;
        /* Values > 28672 and < 32768 are trace line errors.
         */
        ErrorState newErrorState = ErrorState.NO_ERROR;
        String strRet = "";
        // Codes outside the error band, including warnings and MSG codes, leave the state
        // untouched, do not notify and return false.
        if (value > PanoEngine.MERR_BASE && value < PanoEngine.MWARN_BASE) {
            switch (value) {
                case PanoEngine.ERR_TRACE_DIRECTION:
                    newErrorState = ErrorState.DIRECTION;
                    strRet = mResources.getString(R.string.pano_direction_error_prompt);
                    break;
                case PanoEngine.ERR_TRACE_NO_FEATURE:
                    newErrorState = ErrorState.NO_FEATURE;
                    strRet = mResources.getString(R.string.pano_no_feature_prompt);
                    break;
                case PanoEngine.ERR_TRACE_TOO_QUICK:
                    newErrorState = ErrorState.TOO_FAST;
                    strRet = mResources.getString(R.string.pano_too_fast_prompt);
                    break;
                case PanoEngine.ERR_TRACE_TOO_SLOW:
                    newErrorState = ErrorState.TOO_SLOW;
                    strRet = mResources.getString(R.string.pano_too_slow_prompt);
                    break;
                case PanoEngine.ERR_STITCH_DIRECTION:
                    newErrorState = ErrorState.STITCH;
                    strRet = mResources.getString(R.string.pano_direction_stitching_error_prompt);
                    ret = true;
                    break;
                case PanoEngine.ERR_SHAKE_TOO_BIG:
                    newErrorState = ErrorState.SHAKE;
                    strRet = mResources.getString(R.string.pano_shake_error_prompt);
                    ret = true;
                    break;
                // An unknown code inside the band maps to NO_ERROR with an empty message, so after
                // an error the listener receives "".
                default:
                    break;
            }

            if (!newErrorState.equals(mCurrentErrorState)) {
                mCurrentErrorState = newErrorState;
                mListener.onErrorStateChanged(strRet);
            }
        }
        return ret;
    }
}
