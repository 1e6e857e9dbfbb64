package com.amazon.camera.lenticular;

import android.content.Context;
import android.graphics.Bitmap;

import com.amazon.camera.Util;
import com.amazon.camera.common.R;
import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.storage.StorageProvider;
import com.ixtator.identifies.ServiceRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * This class handles saving the lenticular state
 * in case the user decides to continue where they left off later
 * or quits the app.
 */
public class LenticularStateSaver {
    /**
     * The length of a byte array converted from an int
     */
    private static final int INT_LENGTH_IN_BYTES = (Integer.SIZE / Byte.SIZE);
    /**
     * The context of the calling activity
     */
    private final Context mContext;
    /**
     * The frames captured so far
     */
    private final Bitmap[] mPics;
    /**
     * The name of the file to save the state to
     */
    private final String mResumeSessionFile;
    /**
     * The full resolution bytes for each frame
     */
    private final ArrayList<byte[]> mRawData;
    /**
     * The central place to check for storage usage/space
     */
    private final StorageProvider mStorageProvider;

    /**
     * The constructor
     * @param context the activity calling this class
     * @param pics the array of lower resolution frames
     * @param data the array of full resolution frames
     */
    public LenticularStateSaver(final Context context,
                                final Bitmap[] pics,
                                final ArrayList<byte[]> data) {
        mContext = context;
        mPics = pics;
        mRawData = data;

        mResumeSessionFile =
                mContext.getString(R.string.len_resume_session_file);

        mStorageProvider = ServiceRegistry.
                getService(CameraServiceRegistryKeys.STORAGE_PROVIDER_FACTORY).
                createStorageProvider(mContext);
    }


    /**
     * Saves the state of the current session
     */
    public void saveState() {
        // The checks run left to right, so mPics[0] is read only once mPics is known to be
        // non-null.
        if (mPics != null && mRawData != null
                    && mPics[0] != null && mRawData.size() != 0) {

            // Nothing is saved unless the first frame is present.

            if (mStorageProvider.isStorageLow()) {
                // We don't want to save the state if we've run out of space
                return;
            }

            // The write runs on a new thread, so saveState returns at once. Each call rewrites the
            // file from the start, and a failure is thrown on that thread, not to the caller.
            Thread saver = new Thread() {
                @Override
                public void run() {
                    File resumeFile =
                            mContext.getFileStreamPath(mResumeSessionFile);

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(resumeFile);

                        //current bitmap in pics array
                        Bitmap curPic;
                        //bytes to write after the length prefix
                        byte[] dataToWrite;
                        //length prefix to write
                        byte[] tempByteToWrite;

                        // Frames are written in order up to the first null thumbnail; later
                        // thumbnails are skipped even if set.
                        for (int i = 0; i < mPics.length; ++i) {
                            if (mPics[i] == null) {
                                break;
                            }

                            curPic = mPics[i];

                            //compress pic into stream then convert to byte
                            //array to write
                            ByteArrayOutputStream bos =
                                    new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 has no effect.
                            curPic.compress(Bitmap.CompressFormat.PNG,
                                            100,
                                            bos);
                            dataToWrite = bos.toByteArray();

                            // Each record is a 4-byte length followed by that many bytes, the
                            // layout LenticularStateLoader reads back.
                            tempByteToWrite =
                                    convertIntToByteArray(dataToWrite.length);
                            out.write(tempByteToWrite, 0,
                                      tempByteToWrite.length);
                            out.write(dataToWrite);

                            //get byte array for the full res bytes and write to out
                            dataToWrite = mRawData.get(i);
                            // mRawData must hold an entry for every written thumbnail index, or
                            // get(i) throws.
                            tempByteToWrite = convertIntToByteArray(
                                    dataToWrite.length);
                            out.write(tempByteToWrite, 0,
                                      tempByteToWrite.length);
                            out.write(dataToWrite);
                        }
                    }
                    catch (IOException e)
                    {
                        throw new RuntimeException(e);
                    }
                    finally
                    {
                        Util.closeSilently(out);
                    }

                }
            };
            saver.start();
        }
    }

    /**
     * Converts an int to a byte array
     * @param toConvert the int to convert
     * @return The converted byte array
     */
    private static byte[] convertIntToByteArray(final int toConvert) {
        // The buffer is big-endian by default, so a length of 256 becomes 00 00 01 00.
        final ByteBuffer bb =
                ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        bb.putInt(toConvert);

        return bb.array();
    }
}
