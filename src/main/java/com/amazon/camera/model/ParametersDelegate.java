package com.amazon.camera.model;

import android.hardware.Camera;

import java.util.List;

/**
 * A delegate whose sole purpose is provide functions for reading and updating platform-dependent
 * camera parameters.
 * <p/>
 * This is not part of {@link CameraModel} because {@code CameraModel} should use non-polluted data
 * derived from {@link ParametersDelegate}, without involving them. A model should <em>model</em>,
 * thus it should be by design segregated from excessive logic such as reading/updating parameters.
 * <p/>
 */
public interface ParametersDelegate {

    /**
     * In ParametersDelegateImpl, the supported-mode getters split the driver's comma-separated
     * value, and return null when the key is absent.
     */
    List<String> getSupportedRededyeReductionModes(Camera.Parameters parameters);

    @SuppressWarnings("unused") List<String> getSupportedAutoExposureModes(Camera.Parameters parameters);

    @SuppressWarnings("unused") List<String> getSupportedDenoiseModes(Camera.Parameters parameters);

    @SuppressWarnings("unused") List<String> getSupportedActuatorOisModes(Camera.Parameters parameters);

    @SuppressWarnings("unused") String getAeBracket(Camera.Parameters parameters);

    void setRedeyeReductionMode(Camera.Parameters parameters, String redeyeMode);

    void setAutoExposureMode(Camera.Parameters parameters, String autoExposureMode);

    void setDenoiseMode(Camera.Parameters parameters, String denoiseMode);

    void setAeBracket(Camera.Parameters parameters, String aeMode);

    void setActuatorOisMode(Camera.Parameters parameters, String oisMode);

    @SuppressWarnings("unused") boolean isPowerModeSupported(Camera.Parameters parameters);

    /**
     * enableZsl and disableZsl return true only when they changed the parameters.
     */
    @SuppressWarnings("unused") boolean enableZsl(Camera.Parameters parameters);

    @SuppressWarnings("unused") boolean disableZsl(Camera.Parameters parameters);

    /**
     * True only when both the zsl flag and the camera mode are on.
     */
    boolean isZslOn(Camera.Parameters parameters);
}
