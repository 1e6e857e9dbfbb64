package com.amazon.camera.model;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.text.TextUtils;

import com.amazon.camera.constants.ParametersConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code ParametersDelegateImpl} is an pluggable utility library for oft-used camera parameters;
 * they are only touched here.
 * <p/>
 * <p/>
 * Anyone who wants to handle Camera.Paramters directly will have the right to call vendor specific
 * parameter API rather than an agnostic interface, which is a type of knowledge 'leak'. That's the
 * reason why {@link ParametersDelegateImpl} exists.
 */
public class ParametersDelegateImpl implements ParametersDelegate {

    /*
     * Supported
     */

    @Override public List<String> getSupportedRededyeReductionModes(Camera.Parameters parameters) {
        // Keys are vendor strings read directly from Parameters.
        return split(parameters.get("redeye-reduction-values"));
    }

    @Override public List<String> getSupportedAutoExposureModes(Camera.Parameters parameters) {
        return split(parameters.get("auto-exposure-values"));
    }

    @Override public List<String> getSupportedDenoiseModes(Camera.Parameters parameters) {
        return split(parameters.get("denoise-values"));
    }

    @Override public List<String> getSupportedActuatorOisModes(Camera.Parameters parameters) {
        return split(parameters.get("actuator-ois-values"));
    }

    /**
     * Null in gives null out, not an empty list. Entries are not trimmed: "a, b" gives "a" and "
     * b".
     */
    private List<String> split(String str) {
        if (str == null) {
            return null;
        }

        TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
        splitter.setString(str);
        final List<String> supportedValues = new ArrayList<>();
        for (String s : splitter) {
            supportedValues.add(s);
        }

        return supportedValues;
    }

    /*
     * Non-Supported string literals
     */
    @Override public String getAeBracket(Camera.Parameters parameters) {
        return parameters.get("ae-bracket-hdr");
    }

    /*
     * Setters
     */
    @Override public void setRedeyeReductionMode(Parameters parameters, String redeyeMode) {
        parameters.set("redeye-reduction", redeyeMode);
    }

    @Override public void setAutoExposureMode(Parameters parameters, String autoExposureMode) {
        parameters.set("auto-exposure", autoExposureMode);
    }

    @Override public void setDenoiseMode(Parameters parameters, String denoiseMode) {
        parameters.set("denoise", denoiseMode);
    }

    @Override public void setAeBracket(Parameters parameters, String aeMode) {
        parameters.set("ae-bracket-hdr", aeMode);
    }

    @Override public void setActuatorOisMode(Parameters parameters, String oisMode) {
        parameters.set("actuator-ois", oisMode);
    }

    @Override public boolean isPowerModeSupported(Parameters parameters) {
        return "true".equals(parameters.get("power-mode-supported"));
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Not only the ZSL parameter is enabled; the ZSL camera mode is set, too.
     */
    @Override public boolean enableZsl(Parameters parameters) {

        // Writes when ZSL is not fully on, which also completes a half-on state (zsl on but mode
        // not CAMERA_SUPPORT_MODE_ZSL).
        if (!isZslOn(parameters)) {
            parameters.set("zsl", "on");
            parameters.set("camera-mode", ParametersConstants.CAMERA_SUPPORT_MODE_ZSL);
            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override public boolean disableZsl(Parameters parameters) {

        // Acts only when both criteria hold. A half-on state is left as is and returns false.
        if (isZslOn(parameters)) {
            parameters.set("zsl", "off");
            parameters.set("camera-mode", ParametersConstants.CAMERA_SUPPORT_MODE_NONZSL);
            return true;
        }

        return false;
    }

    /**
     * Return if both of ZSL on mode criteria is met on the given parameters.
     * - The camera-mode flage on
     * - The 'zsl' flag on
     *
     * @param parameters parameters to be tested
     * @return tru if and only if both zsl criteria is met; otherwise,
     * false
     */
    @Override public boolean isZslOn(Parameters parameters) {
        return isZslParamOn(parameters) && isZslModeOn(parameters);
    }

    private boolean isZslParamOn(Parameters parameters) {
        return "on".equals(parameters.get("zsl"));
    }

    private boolean isZslModeOn(Parameters parameters) {
        // zsl mode is by integer, not boolean.
        return Integer.toString(ParametersConstants.CAMERA_SUPPORT_MODE_ZSL)
                .equals(parameters.get("camera-mode"));
    }

    public void setVideoHdrEnabled(Camera.Parameters cameraParameters, boolean enabled) {
        cameraParameters.set("video-hdr", enabled ? "on" : "off");
    }

}
