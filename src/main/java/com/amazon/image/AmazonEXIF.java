package com.amazon.image;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffImageParser;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

/**
 * Contains an Amazon-exif JPEG image object, whose first app segment is the APP1 EXIF segment.
 * The underlying raw data is immutable, but user-defined attributes may be modified and persisted
 * in the serialized {@link com.amazon.image.AmazonJPEG}.
 */
public class AmazonEXIF extends AmazonJPEG {
    /**
     * A minimal APP1 segment, 24 bytes in all: the Exif identifier and a big-endian TIFF header
     * whose first IFD has no entries. Its length field of 22 counts itself but not the two
     * marker bytes.
     */
    public static final byte[] EMPTY_EXIF_HEADER = new byte[] {
        (byte) 0xFF, (byte) 0xE1,       // APP1 Marker
        0x00, 0x16,                     // Length: 22
        'E', 'x', 'i', 'f', 0x00, 0x00, // Identifier
        'M', 'M', 0x00, 0x2A,           // TIFF header: big-endian, magic 42
        0x00, 0x00, 0x00, 0x08,         // Offset of IFD0, from the TIFF header
        0x00, 0x00,                     // IFD0: no entries
        0x00, 0x00, 0x00, 0x00,         // no next IFD
    };

    /**
     * Bytes of the APP1 segment before its TIFF data: marker, length and the Exif identifier.
     */
    private static final int TIFF_HEADER_OFFSET = 10;

    protected AmazonEXIF(byte[] jpegImageData) {
        super(jpegImageData);
    }

    protected AmazonEXIF(AmazonJPEG baseJpeg, Map<Integer, AmazonJPEGAppSegment> newAppSegmentMap) {
        super(baseJpeg, newAppSegmentMap);
    }

    /**
     * Null when no APP1 segment is present.
     */
    public AmazonJPEGAppSegment getExifAppSegment() {
        return mAppSegmentMap.get(APP1_SEGMENT_ID);
    }

    /**
     * The rotation that the EXIF Orientation tag asks for, in degrees: 0, 90, 180 or 270. 0 when
     * there is no tag, or no readable EXIF segment.
     */
    public int getOrientation() {
        final AmazonJPEGAppSegment exifSegment = getExifAppSegment();
        if (exifSegment == null || exifSegment.getByteLength() <= TIFF_HEADER_OFFSET) {
            return 0;
        }
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream(exifSegment.getByteLength());
            exifSegment.writeToStream(bos);
            final byte[] segmentBytes = bos.toByteArray();
            final byte[] tiffBytes = Arrays.copyOfRange(segmentBytes, TIFF_HEADER_OFFSET, segmentBytes.length);
            final TiffImageMetadata metadata = (TiffImageMetadata) new TiffImageParser().getMetadata(tiffBytes, null);
            final TiffField field = (metadata == null) ? null
                    : metadata.findField(TiffTagConstants.TIFF_TAG_ORIENTATION);
            if (field == null) {
                return 0;
            }
            // Exif values ORIENTATION_VALUE_ROTATE_90_CW, _180 and _270_CW turn by 90, 180 and 270
            // degrees; 1 and the mirrored ones by 0.
            switch (field.getIntValue()) {
                case TiffTagConstants.ORIENTATION_VALUE_ROTATE_90_CW:
                    return 90;
                case TiffTagConstants.ORIENTATION_VALUE_ROTATE_180:
                    return 180;
                case TiffTagConstants.ORIENTATION_VALUE_ROTATE_270_CW:
                    return 270;
                default:
                    return 0;
            }
        } catch (ImageReadException e) {
            return 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Already in the EXIF format: returns this object.
     */
    @Override
    public AmazonEXIF toExifFormat() {
        return this;
    }
}
