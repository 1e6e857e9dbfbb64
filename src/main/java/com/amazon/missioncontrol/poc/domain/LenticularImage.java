/*
 * Builds an image record whose file path is made from a directory and a label with a ".jpg"
 * suffix, and whose size, date and orientation come from a capture descriptor. Sharing it throws
 * instead of returning an intent.
 */
package com.amazon.missioncontrol.poc.domain;

import android.content.Intent;
import android.net.Uri;

import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.utils.ArgumentValidationUtils;
import com.amazon.missioncontrol.poc.interfaces.LenticularImageInterface;
import com.amazon.missioncontrol.poc.utilities.StringUtils;

import java.io.File;
import java.util.Date;

public class LenticularImage extends MissionControlImage implements LenticularImageInterface {
    
    public LenticularImage(ImageDescriptor sourceImage, String fileDirectory, Uri imageUri, String imageLabel) {
        // The descriptor goes through the argument check at its first use, since no statement can
        // run before the call to super; its timestamp becomes a Date, read as milliseconds since
        // the epoch.
        super(buildFile(fileDirectory, imageLabel),
                ArgumentValidationUtils.validateNullArg(sourceImage, "baseImage", LenticularImage.class).getWidth(),
                sourceImage.getHeight(),
                new Date(sourceImage.getTimestamp()),
                sourceImage.getOrientation(),
                imageUri);
    }
    
    public LenticularImage(File mediaFile, int width, int height, Date dateTaken, int orientation, Uri uri) {
        super(mediaFile, width, height, dateTaken, orientation, uri);
    }
    
    @Override
    public Intent getShareIntent() {
        throw new UnsupportedOperationException();
    }
    
    private static File buildFile(String directory, String label) {
        // A null directory or a blank label throws before any File is built; for example directory
        // "/d" and label "x" give "/d/x.jpg".
        if (directory == null || StringUtils.isNullEmptyOrWhitespace(label)) {
            throw new IllegalArgumentException();
        }
        
        // Assumes the file is a .jpg
        return new File(directory + File.separator + label + ".jpg");
    }
}
