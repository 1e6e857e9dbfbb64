package com.amazon.image;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.amazon.camera.Util;
import com.amazon.camera.utils.Streamable;
import com.amazon.image.metadata.AmazonImageCaptureData;
import com.amazon.image.metadata.AmazonJPEGMetadataSegment;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main interface for a JPEG image object that contains both JPEG metadata and scene buffer. It is
 * backed by the original byte[] JPEG data, but supports added custom app segments.
 *
 */
public abstract class AmazonJPEG implements Streamable {
    public static final int APP15_SEGMENT_ID = 0xEF;
    public static final int APP1_SEGMENT_ID = 0xE1;
    public static final int APP0_SEGMENT_ID = 0xE0;

    /**
     * Id of the metadata segment written by appendAmazonMetadata.
     */
    public static final int APP9_SEGMENT_ID = 0xE9;

    private static final String TAG = AmazonJPEG.class.getSimpleName();

    private static final int JPEG_SOI_TAG_LENGTH = 2;


    /**
     * Keyed by the APPn marker byte (0xE0-0xEF), so there is at most one segment per id.
     */
    protected final Map<Integer, AmazonJPEGAppSegment> mAppSegmentMap;
    private final List<AmazonJPEGHeaderSegment> mHeaderSegmentList;
    private final int mWidth;
    private final int mHeight;

    /**
     * Shared by reference with the parsed segments and with clones, since segments are offsets
     * into it. It must not change after construction.
     */
    private final byte[] mRawImageData;
    /**
     * First byte not parsed as a segment; everything from here to the end is written back
     * verbatim.
     */
    private final int mImageDataOffset;

    /**
     * Parse input byte[] and populate the App and Header segment Maps. Also caches metadata.
     *
     * @param jpegImageData
     */
    protected AmazonJPEG(byte[] jpegImageData) {
        // Decode only the bounds to get width/height.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled in; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegImageData, 0, jpegImageData.length, options);
        mWidth = options.outWidth;
        mHeight = options.outHeight;

        mRawImageData = jpegImageData;

        // Bytes 0-1 are taken to be SOI without being checked.
        int i = JPEG_SOI_TAG_LENGTH; // Skip past SOI (start of image) tag.
        mAppSegmentMap = new ConcurrentHashMap<Integer, AmazonJPEGAppSegment>();

        // Handle app segments
        while((i + 3 < jpegImageData.length) &&
             ((jpegImageData[i] & 0xFF) == 0xFF) &&         // Any app segment must start with 0xFFEn
              (jpegImageData[i + 1] & 0xFF) >= APP0_SEGMENT_ID && (jpegImageData[i + 1] & 0xFF) <= APP15_SEGMENT_ID &&
              !mAppSegmentMap.containsKey(jpegImageData[i + 1] & 0xFF)) { //next two bytes identify sub segment
            // The big-endian length field counts its own two bytes but not the marker, hence the
            // +2. A field of 0x0010 gives an 18-byte segment.
            int appSegmentLength = ((jpegImageData[i + 2] & 0xFF) << 8) + (jpegImageData[i + 3] & 0xFF) + 2;
            AmazonJPEGAppSegment appJPEGSegment = new AmazonJPEGAppSegment(jpegImageData, i, appSegmentLength);
            // A repeated APPn id ends this loop, so it and everything after it land in the header list in order.
            mAppSegmentMap.put(appJPEGSegment.getAppSegmentId(), appJPEGSegment);
            i += appSegmentLength;
        }

        // Handle remaining non-App markers
        List<AmazonJPEGHeaderSegment> headerSegmentList = new LinkedList<AmazonJPEGHeaderSegment>();
        // Walks on through any marker, so APPn markers that follow a non-app marker land in this
        // list, not in the app map. FF 00 is a stuffed byte in entropy-coded data, not a marker,
        // so it ends the walk, as does any byte other than FF.
        while(i + 3 < jpegImageData.length && (jpegImageData[i]&0xFF) == 0xFF && (jpegImageData[i+1]&0xFF) != 0) { //next two bytes identify sub segment
            int appSegmentLength = ((jpegImageData[i + 2] & 0xFF) << 8) + (jpegImageData[i + 3] & 0xFF) + 2;
            headerSegmentList.add(new AmazonJPEGHeaderSegment(jpegImageData, i, appSegmentLength));
            i += appSegmentLength;
        }

        mHeaderSegmentList = Collections.unmodifiableList(headerSegmentList);
        mImageDataOffset = i;
    }

    /**
     * Clone constructor to create a new {@link AmazonJPEG} using base object and new app segment map.
     * @param baseJpeg
     * @param newAppSegmentMap
     */
    protected AmazonJPEG(AmazonJPEG baseJpeg, Map<Integer, AmazonJPEGAppSegment> newAppSegmentMap) {
        // Copies the given map, so later changes by the caller don't reach this object. Raw data
        // and header segments are shared with baseJpeg.
        mAppSegmentMap = new ConcurrentHashMap<Integer, AmazonJPEGAppSegment>(newAppSegmentMap);
        mHeaderSegmentList = Collections.unmodifiableList(new LinkedList<AmazonJPEGHeaderSegment>(baseJpeg.mHeaderSegmentList));

        mWidth = baseJpeg.mWidth;
        mHeight = baseJpeg.mHeight;

        mRawImageData = baseJpeg.mRawImageData;
        mImageDataOffset = baseJpeg.mImageDataOffset;
    }

    /**
     * Width of actual image in px.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Height of actual image in px.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Accessor for {@link AmazonJPEGAppSegment}. Returned map is immutable.
     */
    public Map<Integer, AmazonJPEGAppSegment> getAppSegments() {
        // A read-only view, but a live one: later addAppSegment calls show through it.
        return Collections.unmodifiableMap(mAppSegmentMap);
    }

    /**
     * Adds an app segment into this AmazonJPEG. May add non-EXIF/JFIF header segments that are non-standard.
     * If an app segment already exists at appSegment.getAppSegmentId() then it will be replaced.
     */
    public void addAppSegment(AmazonJPEGAppSegment appSegment) {
        // Only APP0-APP15 ids fit the app map and the id-ordered loop in writeToStream.
        if(appSegment.getAppSegmentId() < APP0_SEGMENT_ID || appSegment.getAppSegmentId() > APP15_SEGMENT_ID){
            throw new IllegalArgumentException("appSegmentId out of bounds: " + appSegment.getAppSegmentId());
        }

        mAppSegmentMap.put(appSegment.getAppSegmentId(), appSegment);
    }

    /**
     * Output jpeg with header to stream.
     */
    @Override
    public int writeToStream(OutputStream stream) throws IOException {
        // Parsing skipped the SOI, so it is written here rather than taken from the raw data.
        stream.write(new byte[]{(byte)0XFF,(byte)0xD8}); // Start of image near start of jpeg.

        int headerSize = JPEG_SOI_TAG_LENGTH;
        // We write out the app segments first! This is for a in place write.
        for(int i = APP0_SEGMENT_ID; i <= APP15_SEGMENT_ID; i++) {
            AmazonJPEGAppSegment currentSegment = mAppSegmentMap.get(i);
            if (currentSegment != null) {
                headerSize += currentSegment.getByteLength();
                currentSegment.writeToStream(stream);
            }
        }

        for(AmazonJPEGHeaderSegment baseSegment: mHeaderSegmentList) {
            headerSize += baseSegment.getByteLength();
            baseSegment.writeToStream(stream);
        }

        stream.write(mRawImageData, mImageDataOffset, mRawImageData.length - mImageDataOffset); // Write scene data that follows intermediates.
        // Total bytes written; it must match getSerializedSize.
        return headerSize + mRawImageData.length - mImageDataOffset;
    }

    /**
     * Must sum the same parts as writeToStream so the two sizes agree.
     */
    public int getSerializedSize() {
        int headerSize = JPEG_SOI_TAG_LENGTH;
        for(AmazonJPEGAppSegment currentSegment: mAppSegmentMap.values()) {
            if (currentSegment != null) {
                headerSize += currentSegment.getByteLength();
            }
        }
        for(AmazonJPEGHeaderSegment baseSegment: mHeaderSegmentList) {
            headerSize += baseSegment.getByteLength();
        }
        return headerSize + mRawImageData.length - mImageDataOffset;
    }

    /**
     * Returns internal data in JPEG adhering byte[]
     */
    public byte[] toByteArray() {
        // Pre-sizes the buffer to the exact output length.
        int totalSize = JPEG_SOI_TAG_LENGTH;
        for(AmazonJPEGAppSegment currentSegment: mAppSegmentMap.values()) {
            totalSize += currentSegment.getByteLength();
        }
        for(AmazonJPEGHeaderSegment baseSegment: mHeaderSegmentList) {
            totalSize += baseSegment.getByteLength();
        }
        totalSize += mRawImageData.length - mImageDataOffset;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(totalSize);

        try {
            writeToStream(outputStream);
        } catch (IOException e) {
           // ByteArrayOutputStream does not throw IOException; this catch only satisfies the
           // checked signature.
           throw new RuntimeException(e);
        }

        return outputStream.toByteArray();
    }

    public String getMarkerDescription() {
        StringBuilder desc = new StringBuilder();
        desc.append("AppSegments Description:\n\tCount: ");
        desc.append(mAppSegmentMap.size());
        for(AmazonJPEGAppSegment app: mAppSegmentMap.values()) {
            desc.append("\n\t\t");
            desc.append(String.format("Id: %s, Length: %d",app.getSegmentMarker(), app.getByteLength()));
        }
        desc.append("\n");
        desc.append("HeaderSegments Description:\n\tCount: ");
        desc.append(mHeaderSegmentList.size());
        for(AmazonJPEGHeaderSegment seg: mHeaderSegmentList) {
            desc.append("\n\t\t");
            desc.append(String.format("Id: %s, Length: %d",seg.getSegmentMarker(), seg.getByteLength()));
        }
        desc.append("\n");
        return desc.toString();
    }

    /**
     * Replaces any existing APP9 segment.
     */
    public void appendAmazonMetadata(AmazonImageCaptureData.Photo.CaptureMode captureMode,
            AmazonImageCaptureData.Photo.CameraFacing cameraFacing) {
        AmazonImageCaptureData.Photo.Builder photoBuilder = AmazonImageCaptureData.Photo.newBuilder()
                .setMode(captureMode)
                .setFacing(cameraFacing);

        AmazonJPEGMetadataSegment metadataSegment = new AmazonJPEGMetadataSegment(photoBuilder);
        addAppSegment(metadataSegment);
    }

    /**
     * Null when there is no APP9 segment or it is not a metadata segment.
     */
    public AmazonJPEGMetadataSegment getAmazonMetadataSegment() {
        AmazonJPEGAppSegment appSeg = mAppSegmentMap.get(AmazonJPEG.APP9_SEGMENT_ID);
        AmazonJPEGMetadataSegment metadataSegment = null;
        if(appSeg != null & appSeg instanceof AmazonJPEGMetadataSegment) {
            metadataSegment = (AmazonJPEGMetadataSegment) appSeg;
        }

        return metadataSegment;
    }

    /**
     * Factory that builds the appropriate {@link AmazonJPEG} subclass from byte[] JPEG data.
     * @param jpegImageData
     * @return EXIF or JFIF subclass that was detected from jpegImageData
     */
    public static AmazonJPEG build(byte[] jpegImageData) {
        // Byte 3 is read below, so four bytes is the minimum.
        if(jpegImageData == null || jpegImageData.length < 4) {
            throw new IllegalArgumentException("Invalid jpegImageData: too short");
        }

        // Bytes 0-1 are SOI and bytes 2-3 the first marker, whose second byte picks the format; FF
        // D8 FF E1 gives EXIF.
        int firstAppMarker = jpegImageData[3] & 0xFF;

        AmazonJPEG jpeg;
        if(firstAppMarker == APP1_SEGMENT_ID) { // APP1, EXIF
            jpeg = new AmazonEXIF(jpegImageData);
        } else if(firstAppMarker == APP0_SEGMENT_ID) { // APP0, JFIF
            jpeg = new AmazonJFIF(jpegImageData);
        } else {
            throw new IllegalArgumentException("Invalid jpegImageData: first app marker was neither APP0 nor APP1 - " + firstAppMarker);
        }

        return jpeg;
    }

    /**
     * Factory that builds the appropriate {@link AmazonJPEG} subclass from an existing {@link AmazonJPEG} object.
     * Use this when the {@link AmazonJPEG#getAppSegments} App Segment map must be changed to the opposite format (EXIF to JFIF or vice versa).
     * @param amazonJpeg
     * @param newAppSegmentMap
     * @return new {@link AmazonJPEG} object with provided App Segment map.
     */
    public static AmazonJPEG build(AmazonJPEG amazonJpeg, Map<Integer, AmazonJPEGAppSegment> newAppSegmentMap) {
        // If both formats are present, prefer JFIF.
        AmazonJPEG jpeg;

        // If both APP0 and APP1 are present, JFIF wins.
        if(newAppSegmentMap.containsKey(APP0_SEGMENT_ID)){
            jpeg = new AmazonJFIF(amazonJpeg, newAppSegmentMap);
        } else if(newAppSegmentMap.containsKey(APP1_SEGMENT_ID)) {
            jpeg = new AmazonEXIF(amazonJpeg, newAppSegmentMap);
        } else {
            throw new IllegalArgumentException("Invalid newAppSegmentMap: did not contain APP0 or APP1");
        }

        return jpeg;
    }

    /**
     * Appends the metadata segment to the given jpeg data and returns the resulting bytes.
     */
    public static byte[] appendAmazonMetadata(byte[] baseJpg, AmazonImageCaptureData.Photo.CaptureMode captureMode,
            AmazonImageCaptureData.Photo.CameraFacing cameraFacing) {
        AmazonJPEG jpeg = AmazonJPEG.build(baseJpg);
        jpeg.appendAmazonMetadata(captureMode, cameraFacing);
        return jpeg.toByteArray();
    }

    /**
     * Converts this AmazonJpeg to the EXIF format and returns it.
     */
    public abstract AmazonEXIF toExifFormat();


    /**
     * The id is the second marker byte, for example 0xE1 for APP1.
     */
    public static class AmazonJPEGAppSegment extends AmazonJPEGHeaderSegment {
        private final int mAppSegmentId;

        /**
         * The array must hold exactly one segment, starting with its marker.
         */
        public AmazonJPEGAppSegment(byte[] segmentSourceData) {
            this(segmentSourceData, 0, segmentSourceData.length);
        }

        public AmazonJPEGAppSegment(byte[] segmentSourceData, int sourceOffset, int sourceLength) {
            super(segmentSourceData, sourceOffset, sourceLength);

            mAppSegmentId = segmentSourceData[sourceOffset + 1] & 0xFF;
        }

        public int getAppSegmentId() {
            return mAppSegmentId;
        }
    }

    /**
     * Generic JPEG segment, will not cache metadata or any other fields besides segmentData.
     *
     *
     */
    private static class AmazonJPEGHeaderSegment {
        /**
         * Held by reference, so the source array must not change while the segment is in use.
         */
        private final byte[] mSegmentData;
        private final int mSegmentStartOffset;
        private final int mSegmentLength;

        public AmazonJPEGHeaderSegment(byte[] segmentSourceData, int sourceOffset, int sourceLength) {
            mSegmentData = segmentSourceData;
            mSegmentStartOffset = sourceOffset;
            mSegmentLength = sourceLength;
        }

        public void writeToStream(OutputStream outputStream) throws IOException {
            outputStream.write(mSegmentData, mSegmentStartOffset, mSegmentLength);
        }

        public String getSegmentMarker() {
            return String.format("%02x %02x",
                    (mSegmentData[mSegmentStartOffset] & 0xFF),
                    (mSegmentData[mSegmentStartOffset+1] & 0xFF)
                    );
        }

        public int getByteLength() {
          return mSegmentLength;
        }

        /**
         * The value of the segment's own length field: byte length minus the two marker bytes, so
         * 18 gives 16.
         */
        public int getSegmentSize() {
          return getByteLength() - 2;
        }
    }

    /**
     * Static util method for overwriting an existing APP segment entirely within an existing JPEG file. Meant
     * to be used for changing metadata after a JPEG has been written.
     * @param fileName
     * @param newSegment
     */
    public static void overwriteJPEGAppSegment(String fileName, AmazonJPEGAppSegment newSegment) {
        // Failures are logged rather than thrown; the caller cannot tell whether anything was
        // written.
        RandomAccessFile outputFile = null;
        try {
            outputFile = new RandomAccessFile(fileName, "rw");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Could not open file", e);
            return;
        }

        try {
            overwriteJPEGAppSegment(newSegment, outputFile);
        } catch(IOException e) {
            Log.e(TAG, "Exception while overwritingJPEGAppSegment", e);
        } finally {
            Util.closeSilently(outputFile);
        }
    }

    /**
     * Finds proper APP segment and overwrites it.
     *
     * @param newSegment
     * @param appFile
     * @throws IOException
     */
    private static void overwriteJPEGAppSegment(AmazonJPEGAppSegment newSegment, RandomAccessFile appFile) throws IOException {
        long fileLength = appFile.length();
        // Reading moves the file pointer past the segment header, hence the seek back to the
        // marker.
        int fileOffset = seekToAppSegment(newSegment, appFile, fileLength);

        // -1 leaves the file untouched.
        if(fileOffset != -1) {
            appFile.seek(fileOffset);
            overwriteJPEGAppSegment(newSegment, (DataOutput) appFile);
        }
    }

    /**
     * Actual work of overwriting -- Writes out the appSegment, and assumes file pointer is in the appropriate place!
     *
     * @param newSegment
     * @param outputFile
     * @throws IOException
     */
    static void overwriteJPEGAppSegment(AmazonJPEGAppSegment newSegment, DataOutput outputFile) throws IOException {
        // Create an output stream and write the app segment into it, then write the stream to the output file
        int outputSize = newSegment.getByteLength();
        // Builds the whole segment first so it reaches the file in a single write.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(outputSize);
        newSegment.writeToStream(outputStream);
        outputFile.write(outputStream.toByteArray());
    }

    /**
     * Seeks input to the proper APP segment for overwriting!
     * Validates file segment lengths and id's -- all return -1 in instances of validation failures.
     *
     * @param newSegment
     * @param input Input positioned at the start of the JPEG data.
     * @return input offset of the marker [0xFF 0xEN] of the proper app segment, or -1 if it cannot be overwritten
     * @throws IOException
     */
    static int seekToAppSegment(AmazonJPEGAppSegment newSegment, DataInput input, long inputFileSize) throws IOException {
        // File length set to tell reader when to stop reading.
        int inputOffset = AmazonJPEG.JPEG_SOI_TAG_LENGTH;
        // input must be positioned at byte 0 of the file.
        input.skipBytes(inputOffset);

        int newSegmentSize = newSegment.getSegmentSize();
        int newSegmentAppId = newSegment.getAppSegmentId();
        // Four bytes are needed for a marker and its length field.
        while(inputOffset + 3 < inputFileSize) {
            byte[] metaSegmentHeader = new byte[4];

            // All header segments start with a 2 byte identifier (0xFFEN), and 2 bytes for segment size.
            input.readFully(metaSegmentHeader);
            int fileSegmentMarker = (metaSegmentHeader[0] & 0xFF);
            int fileSegmentAppId = (metaSegmentHeader[1] & 0xFF);
            int fileSegmentSize = ((metaSegmentHeader[2] & 0xFF) << 8) + (metaSegmentHeader[3] & 0xFF);

            // The search stops at a non-app marker or at an app id above the target. That only
            // finds the target when app segments are in ascending id order, as writeToStream
            // produces.
            if(fileSegmentMarker == 0xFF && fileSegmentAppId >= APP0_SEGMENT_ID && fileSegmentAppId <= newSegmentAppId) { // 0xFFE0 - 0xFFEF
                if(fileSegmentAppId == newSegmentAppId) {
                    // Only an equal length can be overwritten without shifting the data that
                    // follows.
                    if(newSegmentSize == fileSegmentSize) {
                        // inputOffset still points at this segment's marker, while the file
                        // pointer is four bytes further on.
                        break;
                    } else {
                        Log.v(TAG, String.format("Cannot write new segment over old, sizes do not match: Old=%x, New=%x", fileSegmentSize, newSegmentSize));
                        inputOffset = -1;
                        break;
                    }
                }

                // only ones that go here are app segments smaller than our desired target, go to next app
                inputOffset += 2 + fileSegmentSize;
                // The four header bytes are already read, so two fewer than the field value remain
                // to skip.
                input.skipBytes(fileSegmentSize - 2); // Skip to next!

                // The new segment must fit between this offset and the end of the file.
                if(newSegment.getByteLength() + inputOffset > inputFileSize) { // We cannot write the new segment over old in bounds of file.
                    Log.v(TAG, String.format("Insufficient file length remaining to write new segment: offset=%d, length=%d",
                            inputOffset, newSegment.getByteLength()));

                    inputOffset = -1;
                    break;
                }
            } else {
                // Reached a segment past the desired one without finding it.
                Log.v(TAG, "Could not find desired app segment " + newSegmentAppId);
                inputOffset = -1;
                break;
            }
        }

        // Reached end of file without finding proper marker.
        if (inputOffset != -1 && !(inputOffset + 3 < inputFileSize)) {
            Log.v(TAG, "Could not find desired app segment " + newSegmentAppId);
            inputOffset = -1;
        }

        return inputOffset;
    }
}
