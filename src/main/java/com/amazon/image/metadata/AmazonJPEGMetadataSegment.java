package com.amazon.image.metadata;

import com.amazon.image.AmazonJPEG;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Amazon-specific application segment that stores metadata for a photo.
 *
 * @see AmazonImageCaptureData.Photo
 */
public class AmazonJPEGMetadataSegment extends AmazonJPEG.AmazonJPEGAppSegment {

    /**
     * JPEG segment marker constants (refer to JPEG spec for details)
     **/
    private static final byte[] SEGMENT_MARKER = {(byte) 0xFF, (byte) 0xE9};
    private static final byte[] SEGMENT_SIGNATURE = {0x41, 0x4D, 0x41, 0x5A, 0x00, 0x00, 0x00, 0x00}; // "AMAZ" followed by four zero bytes

    private static final int MARKER_LENGTH = SEGMENT_MARKER.length;
    public static final int SIGNATURE_LENGTH = SEGMENT_SIGNATURE.length;
    private static final int DATA_SIZE_BYTES_LENGTH = 2;

    private static final int MAX_DATA_SIZE = 64 * 1024; // 64 kbytes

    protected AmazonImageCaptureData.Photo.Builder mPhotoBuilder;

    /**
     * Creates metadata segment object from photo metadata builder.
     *
     * @param photoBuilder
     *            photo metadata builder
     */
    public AmazonJPEGMetadataSegment(AmazonImageCaptureData.Photo.Builder photoBuilder) {
        super(SEGMENT_MARKER);
        // Holds a clone rather than the caller's builder. Later edits to the caller's builder
        // reach this segment only through setMetadataBuilder.
        mPhotoBuilder = photoBuilder.clone(); // note we clone the builder
    }

    /**
     * The two marker bytes are written before the size check, so a stream that gets the
     * IOException already holds them.
     */
    @Override
    public synchronized void writeToStream(OutputStream outputStream) throws IOException {

        // write marker
        outputStream.write(SEGMENT_MARKER);

        // build metadata object
        AmazonImageCaptureData.Photo photoBuf = mPhotoBuilder.build();

        // calculate data size and write
        int dataSize = DATA_SIZE_BYTES_LENGTH + SIGNATURE_LENGTH + photoBuf.getSerializedSize();
        // The length field counts its own two bytes, the signature and the payload, but not the
        // marker. A 100-byte payload gives 2 + 8 + 100 = 110. A negative sum means the int
        // addition overflowed.
        if ((dataSize >= MAX_DATA_SIZE) || (dataSize < 0)) {
            throw new IOException("Serialized data exceeds data limit; size=" + dataSize);
        }
        // Big-endian, high byte first: a size of 300 is written as 0x01, 0x2C.
        byte[] dataSizeBits = { (byte) (dataSize >> 8), (byte) (dataSize & 0x00FF) };
        outputStream.write(dataSizeBits);

        // write signature
        outputStream.write(SEGMENT_SIGNATURE);

        // write data
        photoBuf.writeTo(outputStream);
    }

    @Override
    public synchronized int getByteLength() {
        // This must match what writeToStream emits: 2 marker + 2 length + 8 signature + payload
        // bytes. The message is rebuilt on each call.
        return MARKER_LENGTH + DATA_SIZE_BYTES_LENGTH + SIGNATURE_LENGTH
                + mPhotoBuilder.build().getSerializedSize();
    }

    /**
     * Returns a copy of the photo metadata builder.
     *
     * @return copy of the photo metadata builder
     */
    public synchronized AmazonImageCaptureData.Photo.Builder getMetadataBuilder() {
        return mPhotoBuilder.clone();
    }

    /**
     * Sets photo metadata builder.
     *
     * @param photoBuilder
     *            photo metadata builder
     */
    public synchronized void setMetadataBuilder(AmazonImageCaptureData.Photo.Builder photoBuilder) {
        mPhotoBuilder = photoBuilder.clone(); // note we clone the builder
    }

}
