package com.amazon.image;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contains an Amazon-jfif JPEG image object. The underlying raw data is immutable, but user-defined
 * attributes may be modified and persisted in the serialized {@link com.amazon.image.AmazonJPEG}.
 */
public class AmazonJFIF extends AmazonJPEG {
    /**
     * A minimal APP0 segment, 18 bytes in all. Its length field of 16 counts itself but not the
     * two marker bytes.
     */
    public static final byte[] EMPTY_JFIF_HEADER = new byte[] {
        (byte) 0xFF, (byte) 0xE0,       // APP0 Marker
        0x00, 0x10,                     // Length: 16 for default JFIF
        'J', 'F', 'I', 'F', 0x00,       // Identifier
        (byte) 0x01, (byte) 0x01,       // Version (1,1)
        0x00,                           // Aspect ratio units
        0x00, 0x01,                     // Vertical/Horizontal aspect ratio (1,1)
        0x00, 0x01,
        0x00,                           // dimensions (none)
        0x00,
    };

    protected AmazonJFIF(byte[] jpegImageData) {
        super(jpegImageData);
    }

    protected AmazonJFIF(AmazonJPEG baseJpeg, Map<Integer, AmazonJPEGAppSegment> newAppSegmentMap) {
        super(baseJpeg, newAppSegmentMap);
    }

    /**
     * Null when no APP0 segment is present.
     */
    public AmazonJPEGAppSegment getJfifAppSegment() {
        return mAppSegmentMap.get(APP0_SEGMENT_ID);
    }

    @Override
    public AmazonEXIF toExifFormat() {
        // Need to convert from JFIF to EXIF
        Map<Integer, AmazonJPEGAppSegment> exifMap = new LinkedHashMap<Integer, AmazonJPEGAppSegment>(mAppSegmentMap.size());
        exifMap.putAll(mAppSegmentMap);
        // APP0 must be removed, because build prefers JFIF whenever APP0 is present and the cast
        // below would then fail.
        exifMap.remove(APP0_SEGMENT_ID);
        // Other app segments are kept; only the format segment is swapped.
        exifMap.put(APP1_SEGMENT_ID, new AmazonJPEGAppSegment(AmazonEXIF.EMPTY_EXIF_HEADER));

        return (AmazonEXIF) build(this, exifMap);
    }
}
