package com.amazon.camera.lenticular;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewStub;

import com.amazon.camera.Util;
import com.amazon.camera.common.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Handles loading the previous state of the lenticular
 * mode when reopening the app
 */
public class LenticularStateLoader {
    /**
     * The length of a byte array converted from an int
     */
    private static final int INT_LENGTH_IN_BYTES = (Integer.SIZE / Byte.SIZE);
    /**
     * The calling activity
     */
    private final Context mContext;
    /**
     * The view containing the view stubs we need
     */
    private final View mParentView;
    /**
     * Callback for restoring the previous frames
     */
    private final LenticularStateLoaderCallback mCallback;
    /**
     * The name of the file where LenticularStateSaver saves the data
     */
    private final String mResumeSessionFile;

    /**
     * The constructor
     * @param context the calling activity
     * @param parentView the view containing the necessary view stubs
     * @param callback the callback for restoring the images and scroll position
     */
    public LenticularStateLoader(final Context context,
                                 final View parentView,
                                 final LenticularStateLoaderCallback callback) {
        mContext = context;
        mParentView = parentView;
        mCallback = callback;
        mResumeSessionFile =
                mContext.getString(R.string.len_resume_session_file);
    }

    /**
     * Launches the lenticular load screen
     */
    public void launchLenticularLoadScreen() {
        // The prompt appears only when a resume file written by LenticularStateSaver exists.
        if (previousStateExists()) {
            promptToLoadPreviousState();
        }
    }


    /**
     * Displays the "Continue Where You Left Off" View
     */
    private void promptToLoadPreviousState() {
        ViewStub resumeBumper =
                (ViewStub) mParentView.findViewById(R.id.lent_continue_bumper);

        // Once inflated, the stub is gone from the hierarchy, so later calls find nothing and the
        // prompt is shown at most once per parent view.
        if (resumeBumper != null) {
            resumeBumper.setLayoutResource(R.layout.lenticular_continue_screen);
            final View resumeDialog = resumeBumper.inflate();

            resumeDialog.setVisibility(View.VISIBLE);

            View continueButton =
                    resumeDialog.findViewById(R.id.lent_continue);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is read before it is deleted; reversing these would leave nothing
                    // to restore.
                    loadState();
                    deletePreviousLenticular();
                    resumeDialog.setVisibility(View.GONE);
                }
            });

            View eraseButton = resumeDialog.findViewById(R.id.lent_erase);
            eraseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Discarding removes the resume file without restoring any frame.
                    deletePreviousLenticular();
                    resumeDialog.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Gets if the previous state file exists or not
     * @return true if the previous state exists, false otherwise
     */
    private boolean previousStateExists() {
        File input = mContext.getFileStreamPath(mResumeSessionFile);
        return input.exists();
    }

    /**
     * Deletes the previous unfinished lenticular
     * @return true if the file was deleted successfully, false otherwise
     */
    private boolean deletePreviousLenticular() {
        File input = mContext.getFileStreamPath(mResumeSessionFile);
        return input.delete();
    }

    /**
     * Reads files from previous session, converts to bitmaps and array of bytes
     * then adds to current session data
     */
    private void loadState() {
        // The file matches LenticularStateSaver's layout: repeated records of a 4-byte big-endian
        // length and a PNG thumbnail, then a 4-byte length and the full-resolution bytes.
        File input = mContext.getFileStreamPath(mResumeSessionFile);
        FileInputStream in = null;
        try {
            in = new FileInputStream(input);

            byte[] buffer = new byte[INT_LENGTH_IN_BYTES];
            //length of the next thumbnail in bytes
            int picByteSize = 0;
            //array of size picByteSize that will be converted to bitmap
            byte[] picData;
            //length of the next full resolution frame in bytes
            int dataByteSize;
            //array containing full resolution data
            byte[] fullResData;

            // The loop ends when fewer bytes remain than the next length or record needs,
            // including at end of file, so a truncated last record is not restored.
            Bitmap curPic;

            // read until stream empty. Alternate pulling the size
            // value and the data from the file
            while (in.read(buffer, 0, INT_LENGTH_IN_BYTES) ==
                   INT_LENGTH_IN_BYTES) {
                // The bytes 00 00 01 00 give a length of 256.
                picByteSize = byteArrayToInt(buffer);
                picData = new byte[picByteSize];
                if (in.read(picData, 0, picByteSize) != picByteSize) {
                    break;
                }
                // decodeByteArray returns null for data it cannot decode, and that null is passed
                // on to restoreFrame.
                curPic = BitmapFactory.decodeByteArray(picData,
                                                       0,
                                                       picByteSize);

                if (in.read(buffer, 0, INT_LENGTH_IN_BYTES) != INT_LENGTH_IN_BYTES) {
                    break;
                }
                dataByteSize = byteArrayToInt(buffer);

                fullResData = new byte[dataByteSize];
                if (in.read(fullResData, 0, dataByteSize) != dataByteSize) {
                    break;
                }

                mCallback.restoreFrame(curPic, fullResData);
            }
        } catch (IOException e) {
            // An I/O failure becomes unchecked; the finally block still restores the scroll
            // position and closes the stream.
            throw new RuntimeException(e);
        } finally {
            // This runs even on failure, after every frame that was read has been restored.
            mCallback.restoreScrollPosition();
            Util.closeSilently(in);
        }
    }

    /**
     * Converts a byte array to an int
     * @param byteArray the byte array
     * @return the converted int
     */
    private static int byteArrayToInt(final byte[] byteArray) {
        // ByteBuffer reads big-endian by default, matching convertIntToByteArray in
        // LenticularStateSaver.
        ByteBuffer wrapped = ByteBuffer.wrap(byteArray);
        wrapped.rewind();
        return wrapped.getInt();
    }

    public interface LenticularStateLoaderCallback {
        void restoreFrame(Bitmap lowRes, byte[] highRes);
        void restoreScrollPosition();
    }
}
