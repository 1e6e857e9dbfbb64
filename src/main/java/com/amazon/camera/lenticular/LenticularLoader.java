package com.amazon.camera.lenticular;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.amazon.camera.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A lenticular file holds its JPEG frames back to back from byte 0, then one 4-byte size per
 * frame, then a one-byte frame count.
 */
public class LenticularLoader {
    private static final String TAG = LenticularLoader.class.getSimpleName();

    /**
     * File pattern match states that the match
     * should begin at the beginning of the file name.
     */
    private static final String LENTICULAR_EXTENSION_PATTERN =
            ".*\\.len\\.jpe?g";

    private LenticularLoader() {
    }

    /**
     * Unpacks the Lenticular image stored at the provided Uri and
     * returns the loaded frames in a list of Bitmaps.
     *
     * @param contentResolver a content resolver that can be used to open the file.
     * @param uri             Uri that points to a disk resident Lenticular
     * @return a List of Bitmaps that contain the unpacked frames
     * @throws FileNotFoundException    if the Uri provided did not point to a
     *                                  valid file prior to an attempt to unpack the file.
     * @throws LenticularDecodeException if a frame embedded in the file cannot be decoded.
     */
    public static List<Bitmap> unpack(final ContentResolver contentResolver, final Uri uri)
            throws LenticularDecodeException, IOException {

        // Resolves the path through the MediaStore DATA column, so the Uri must be one the content
        // resolver can query.
        String realPath = getRealPathFromURI(contentResolver, uri);
        if (realPath == null) {
            throw new FileNotFoundException("No media row found for Uri.");
        }
        File lenticular = new File(realPath);
        String fileName = lenticular.getName();
        // Names failing the pattern throw the unchecked UnsupportedOperationException, not either
        // declared exception.
        if (isLenticular(fileName)) {
            List<Bitmap> decodedFrames = new ArrayList<>();
            FileInputStream inputFile = null;
            try {
                inputFile = new FileInputStream(lenticular);
                final FileChannel inChannel = inputFile.getChannel();
                MappedByteBuffer buffer;
                try {
                    // Maps the whole file read-only. All frames are decoded before the stream is
                    // closed.
                    buffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, inChannel.size());
                    decodedFrames = unpackFromBuffer(buffer);
                } catch (final IOException e) {
                    Log.e(TAG, "IO exception unpacking lenticular", e);
                    throw e;
                }
            } catch (final FileNotFoundException e) {
                Log.e(TAG, "Lenticular file not found in LenticularLoader.",e);
                throw e;
            } finally {
                Util.closeSilently(inputFile);
            }
            return decodedFrames;
        } else {
            throw new UnsupportedOperationException("Uri does not point to a Lenticular image.");
        }
    }

    /**
     * Frames are sliced in size-table order with running offsets. A count of zero gives an empty
     * list; any frame that fails to decode aborts the whole unpack.
     */
    protected static List<Bitmap> unpackFromBuffer(MappedByteBuffer buffer) throws LenticularDecodeException {
        final List<Bitmap> decodedFrames = new ArrayList<>();
        int offset;

        List<Integer> frameSizes = getFrameSizes(buffer);

        offset = 0;
        for (int size : frameSizes) {
            // slice() starts at the current position, so the position must be set first.
            buffer.position(offset);
            ByteBuffer frameContents = buffer.slice();
            frameContents.limit(size);

            offset += size;

            Bitmap thisBitmap = getBitmapFromBuffer(frameContents);
            // if unable to decode the frame in the lenticular throw an exception
            if (thisBitmap != null) {
                decodedFrames.add(thisBitmap);
            } else {
                throw new LenticularDecodeException("Unable to decode frames in Lenticular. File may be corrupt.");
            }
        }
        return decodedFrames;
    }

    // The frame count is stored in the last byte, preceded by one int size per frame.
    private static List<Integer> getFrameSizes(MappedByteBuffer buffer) {
        int numberOfFrames;
        int position;
        List<Integer> frameSizes = new LinkedList<>();
        int fileLength = buffer.limit();

        // With 3 frames in a 1000-byte file, the count sits at byte 999 and the sizes fill bytes
        // 987 to 998.
        position = findNumberOfFramesPosition(fileLength);
        buffer.position(position);
        // The count is a single signed byte.
        numberOfFrames = buffer.get();

        position = findFrameSizesPosition(fileLength,numberOfFrames);
        buffer.position(position);

        for (int x = 0; x < numberOfFrames; x++) {
            // Sizes are read in the buffer's byte order, which is big-endian unless changed.
            frameSizes.add(buffer.getInt());
        }
        buffer.position(0);

        return frameSizes;
    }

    private static int findNumberOfFramesPosition(int fileLength) {
        return fileLength - 1;
    }

    private static int findFrameSizesPosition(int fileLength, int numberOfFrames) {
        // Four bytes per size plus one for the count.
        return fileLength - (numberOfFrames * 4 + 1);
    }

    private static Bitmap getBitmapFromBuffer(ByteBuffer buffer) {
        byte[] bytes;
        bytes = new byte[buffer.remaining()];
        // duplicate() leaves the slice's own position unchanged.
        buffer.duplicate().get(bytes);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String getRealPathFromURI(final ContentResolver contentResolver, final Uri contentUri) {
        Cursor cursor = null;
        try {
            final String[] proj = {MediaStore.Images.Media.DATA};
            cursor = contentResolver.query(contentUri, proj, null, null, null);
            // A null cursor means the resolver could not query the Uri.
            if (cursor == null) {
                throw new IllegalArgumentException();
            }
            final int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst()) {
                return null;
            }

            return cursor.getString(column_index);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @param filename file name of Lenticular to test
     * @return whether the filename points to a Lenticular
     */
    public static boolean isLenticular(String filename) {
        // matches() requires the whole name to match, so "a.len.jpg" and "A.LEN.JPEG" qualify but
        // "a.len.jpg.tmp" does not.
        Pattern LenticularJPG = Pattern.compile(LENTICULAR_EXTENSION_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher jpgMatcher = LenticularJPG.matcher(filename);
        return jpgMatcher.matches();
    }

    public static class LenticularDecodeException extends Exception {
        public LenticularDecodeException(String error) {
            super(error);
        }
    }
}
