package com.amazon.camera.exif;

/**
 * Default base exception for ExifWriter classes.
 */
public abstract class ExifException extends Exception{

    /**
     * This constructor is package-private, so only subclasses in this package can be created, and
     * each must supply a cause.
     */
    ExifException(Exception e){
        super(e);
    }
}
