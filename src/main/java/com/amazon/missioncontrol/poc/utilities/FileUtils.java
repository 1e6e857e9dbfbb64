/*
 * Resolves the directory where pictures and videos are stored and builds files inside it. By
 * default both the movie and picture lookups return the Camera folder under the public DCIM
 * directory, creating it if needed. After setDirectoryOverride is called with a non-null path,
 * both return that path instead and do not create it.
 */
package com.amazon.missioncontrol.poc.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    private static final String CAMERA_DIR = "Camera";
    public static final String JPG_MIME_TYPE = "image/jpeg";
    public static final String MP4_MIME_TYPE = "video/mp4";
    public static final String TXT_MIME_TYPE = "text/plain";
    /**
     * Shared static state read by every directory lookup; null means use the default folder.
     */
    private static String DIRECTORY_OVERRIDE = null;

    public static File getMoviesDir(Context context) {
		File dir;
		if (DIRECTORY_OVERRIDE == null) {
			dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), CAMERA_DIR);
			// The result of mkdirs is ignored; it returns false both when the folder already
			// exists and when creation fails.
			dir.mkdirs();
		}
		else {
			dir = new File(DIRECTORY_OVERRIDE);
		}

        return dir;
    }

    public static String getMoviesDirPath(Context context) {
       File movieFileDir = getMoviesDir(context);
       return movieFileDir.getAbsolutePath();
    }
	
	/**
	 * Returns null when the directory does not exist, which can happen with an override path or a
	 * failed mkdirs. Otherwise the name is joined to the folder, so "a.mp4" gives <dir>/a.mp4.
	 */
	static File getMovieFileFromFilename(Context context, String filePath) {
		File movieFileDir = getMoviesDir(context);
		File imageFile = null;
		if (movieFileDir.exists()) {
			filePath = movieFileDir.getPath() + File.separator + filePath;
			imageFile = new File(filePath);
		}
		return imageFile;
	}

    public static File getPictureFileFromFilename(Context context, String filePath) {
        File pictureFileDir = getPicturesDir(context);
        File imageFile = null;
        if (pictureFileDir.exists()) {
            filePath = pictureFileDir.getPath() + File.separator + filePath;
            imageFile = new File(filePath);
        }
        return imageFile;
    }

    public static File getPicturesDir(Context context) {
		File dir;
		if (DIRECTORY_OVERRIDE == null) {
			dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), CAMERA_DIR);
			dir.mkdirs();
		}
		else {
			dir = new File(DIRECTORY_OVERRIDE);
		}

        return dir;
    }

    public static String getPicturesDirPath(Context context) {
        File pictureFileDir = getPicturesDir(context);
        return pictureFileDir.getAbsolutePath();
    }

    /**
     * Passing null restores the default folder. The value is static, so it affects all later
     * lookups in the process.
     */
    public static void setDirectoryOverride(String directoryPath) {
        DIRECTORY_OVERRIDE = directoryPath;
    }
}
