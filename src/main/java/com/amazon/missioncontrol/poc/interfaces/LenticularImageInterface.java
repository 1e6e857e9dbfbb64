package com.amazon.missioncontrol.poc.interfaces;

/**
 * An ImageInterface that is part of a Lenticular group, but still
 * an ImageInterface nonetheless.
 */
public interface LenticularImageInterface extends ImageInterface {

}
