/*
 * Builds the media storage tree for captures: a secured root from the shared-asset helper, a
 * FreeTime folder inside it, and inside that a folder named by the current profile id, for example
 * root/FreeTime/10. All of this runs in the constructor, so creating an instance touches the
 * filesystem and throws RuntimeException if a new folder cannot be made or shared. getDirectory
 * and getRawDirectory both return the per-profile folder, which also seeds the FilePathGenerator,
 * while getFreeTimeStorageDirectory returns the parent shared folder. After the base class stores
 * a file in MediaStore or renames its temp file into place, the file is shared too.
 */
package com.amazon.camera.freetime;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.amazon.camera.capture.ImageType;
import com.amazon.camera.storage.AbstractStorageProvider;
import com.amazon.camera.utils.MultiProfileHelper;
import com.amazon.camera.utils.SharedAssetStorageHelper;

import java.io.File;

/**
 * {@link com.amazon.camera.storage.AbstractStorageProvider} specialized for Freetime.
 */
public class FreeTimeStorageProvider extends AbstractStorageProvider {
    private static final String TAG = FreeTimeStorageProvider.class.getSimpleName();

    /**
     * Name of the folder created directly under the secured root; the per-profile folders sit
     * inside it.
     */
    private static final String FREE_TIME_DIR_NAME = "FreeTime";

    /**
     * Both helpers can be swapped through the package-private constructor; the public one uses the
     * default implementations.
     */
    private final MultiProfileHelper mMultiProfileHelper;
    private final SharedAssetStorageHelper mSharedAssetStorageHelper;

    /**
     * Per-profile folder, fixed at construction; every path the FilePathGenerator hands out is
     * based on it.
     */
    private final String mDirectory;
    private final String mFreeTimeStoragePath;

    /**
     * Use this constructor.
     * @param context The relevant context.
     */
    public FreeTimeStorageProvider(Context context) {
        this(context, new MultiProfileHelper.DefaultMultiProfileHelper(), new SharedAssetStorageHelper.DefaultSharedAssetStorageHelper());
    }

    /**
     * Constructor taking explicit helpers.
     */
    FreeTimeStorageProvider(Context context, MultiProfileHelper multiProfileHelper,
                                   SharedAssetStorageHelper sharedAssetStorageHelper) {
        // The base provider receives the content resolver before any folder work starts.
        super(context.getContentResolver());

        mMultiProfileHelper = multiProfileHelper;
        mSharedAssetStorageHelper = sharedAssetStorageHelper;

        // The helpers must be assigned above, because this call uses them. The parent path must
        // also exist before the next line creates the profile folder inside it.
        mFreeTimeStoragePath = getFreeTimeStoragePath(context);
        mDirectory = getUserSpecificDirectory(mFreeTimeStoragePath);
        // Set last, once mDirectory is final, so generated file paths land in the per-profile
        // folder.
        setFilePathGenerator(new FilePathGenerator(mDirectory));
    }

    @Override
    public String getDirectory() {
        return mDirectory;
    }

    @Override
    public String getRawDirectory() {
        return mDirectory;
    }

    /**
     * Returns the freetime specific storage directory.
     * @return Returns the freetime specific storage directory.
     */
    public String getFreeTimeStorageDirectory() {
        return mFreeTimeStoragePath;
    }

    /**
     * Returns a parent root storage directory shared among the profiles.
     *
     * @param context The relevant context
     * @return the root storage directory
     */
    private String getFreeTimeStoragePath(Context context) {
        File storageDirectory = mSharedAssetStorageHelper.getSecuredStorageDirectory(context);
        // The root is shared on every construction. Its return value is not checked here, so
        // unlike shareFileOrDir a false result does not throw.
        mSharedAssetStorageHelper.shareFileOrDirectory(storageDirectory.getAbsolutePath(), true, true, true);
        final File freeTimeStorageDirectory = createAndShareDir(storageDirectory.getAbsolutePath(), FREE_TIME_DIR_NAME);
        return freeTimeStorageDirectory.getAbsolutePath();
    }

    private String getUserSpecificDirectory(final String storagePathRoot) {
        final int accountId = mMultiProfileHelper.getMyProfileId();
        // The profile id becomes the folder name as a decimal string, e.g. 7 gives "7".
        final File currentUserStorageDirectory = createAndShareDir(storagePathRoot, Integer.toString(accountId));
        return currentUserStorageDirectory.getAbsolutePath();
    }

    private File createAndShareDir(final String pathRoot, final String dirName) {
        final File directory = new File(pathRoot, dirName);
        // Only a newly created folder is shared; a folder that already exists is returned as is.
        if (!directory.exists()) {
            // mkdirs also creates missing parents; if it returns false, construction aborts with
            // this exception.
            if (!directory.mkdirs()) {
                throw new RuntimeException("Creating and sharing directory failed");
            }
            shareFileOrDir(directory.getAbsolutePath());
        }
        return directory;
    }

    private void shareFileOrDir(String path) {
        // A false result is turned into a RuntimeException, so failed sharing stops the save path
        // that called it.
        boolean sharingSuccess = mSharedAssetStorageHelper.shareFileOrDirectory(path, true, true, true);
        if (!sharingSuccess) {
            throw new RuntimeException("Sharing file or directory failed");
        }
    }

    @Override
    protected Uri insertIntoMediaStore(String title, long dateTaken, Location location, int orientation,
                                       String filePath, int jpegLength, int width, int height,
                                       ImageType imageType) {
        Uri uri = super.insertIntoMediaStore(title, dateTaken, location, orientation, filePath, jpegLength, width, height, imageType);

        // If MediaStore has successfully saved the image, share the file.
        if (uri != null) {
            shareFileOrDir(filePath);
        }
        return uri;
    }

    @Override
    protected File renameTempFileToFinalFile(File tempFile, File finalFile) {
        File file = super.renameTempFileToFinalFile(tempFile, finalFile);
        // On a null result no sharing is tried and null is returned unchanged.
        if (file != null) {
            shareFileOrDir(file.getAbsolutePath());
        }
        return file;
    }
}
