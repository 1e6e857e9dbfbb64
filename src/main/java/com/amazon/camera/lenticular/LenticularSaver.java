package com.amazon.camera.lenticular;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.camera.callback.OnImageSavedListener;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.capture.ImageSavedListener;
import com.amazon.camera.capture.ImageType;
import com.amazon.camera.config.CameraServiceRegistryKeys;
import com.amazon.camera.securesession.SecureSession;
import com.amazon.camera.storage.PhotoSaver;
import com.amazon.camera.storage.StorageProvider;
import com.amazon.camera.storage.StreamableArrayList;
import com.amazon.camera.storage.StreamableByteArray;
import com.amazon.camera.utils.Streamable;
import com.amazon.image.AmazonJPEG;
import com.amazon.image.metadata.AmazonImageCaptureData;
import com.amazon.image.metadata.AmazonJPEGMetadataSegment;
import com.ixtator.identifies.ServiceRegistry;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Writes a set of JPEG frames as one lenticular file: each frame's serialized bytes in order, then
 * a trailer of one big-endian int per frame size and a final byte holding the frame count.
 */
public class LenticularSaver
{
    public interface LenImageSavedCallback
    {
        void onLenticularImageSaved(ImageDescriptor image, Uri key, String filename);
    }

    private final Context mContext;
    private final SecureSession mSecureSession;
    private final PhotoSaver mPhotoSaver;
    private final StorageProvider mStorageProvider;
    private Uri mLastUri;
    private LenImageSavedCallback mLenImageSavedCallBack;

    public LenticularSaver(final Context context, final SecureSession secureSession, final PhotoSaver photoSaver,
                           final LenImageSavedCallback lenImageSaveCb)
    {
        this(
                context,
                secureSession,
                photoSaver,
                ServiceRegistry.getService(
                        CameraServiceRegistryKeys.STORAGE_PROVIDER_FACTORY).createStorageProvider(context),
                lenImageSaveCb);
    }

    protected LenticularSaver(final Context context, final SecureSession secureSession, final PhotoSaver photoSaver,
                              final StorageProvider storageProvider, final LenImageSavedCallback lenImageSaveCb)
    {
        mContext = context;
        mSecureSession = secureSession;
        mPhotoSaver = photoSaver;
        mStorageProvider = storageProvider;
        mLenImageSavedCallBack = lenImageSaveCb;
    }

    public void saveImage(final ArrayList<AmazonJPEG> data)
    {
        // The first frame's dimensions describe the whole image, so data must hold at least one
        // frame or get(0) throws.
        int lenticularWidth = data.get(0).getWidth();
        int lenticularHeight = data.get(0).getHeight();
        byte totalFrames = (byte) data.size();
        int[] frameDataSizes = new int[totalFrames];
        int frameDataSize;

        /*
         * Add lenticular frame metadata
         */
        // Output is every frame, followed by the size of each frame and the number of frames.
        StreamableArrayList streamableFrames = new StreamableArrayList(totalFrames + 1);

        for (int i = 0; i < totalFrames; ++i)
        {
            // write the frames and calculate the size
            AmazonJPEG lentFrame = data.get(i);
            // This must run before the frame is added, so the stored size already includes the
            // lenticular metadata written into this frame.
            frameDataSize = updateLenticularMetaData(lentFrame, i, totalFrames);

            streamableFrames.add(lentFrame);
            frameDataSizes[i] = frameDataSize;
        }

        // one int per frame size, plus one byte for the number of frames
        int endDataLength = frameDataSizes.length * Integer.SIZE / Byte.SIZE + 1;
        // For 3 frames this is 3 * 32 / 8 + 1 = 13 bytes.
        ByteBuffer endFileMetadataBuffer = ByteBuffer.allocate(endDataLength);

        for (int i = 0; i < totalFrames; ++i)
            {
                // ByteBuffer writes big-endian by default, so readers must decode each size that
                // way.
                endFileMetadataBuffer.putInt(frameDataSizes[i]);
            }
        //write the number of frames.
        endFileMetadataBuffer.put(totalFrames);

        Streamable eofStreamable = new StreamableByteArray(endFileMetadataBuffer.array());
        // The trailer goes last, so a reader finds the frame count in the final byte and steps
        // back from it to the sizes.
        streamableFrames.add(eofStreamable);

        ImageDescriptor lenticularDescriptor = new ImageDescriptor(null, lenticularWidth, lenticularHeight, 0);
        lenticularDescriptor.setImageType(ImageType.LENTICULAR);

        // The listener captures this so the callback receives the lenticular descriptor, not the
        // one the saver passes back.
        final ImageDescriptor finalLenticularDescriptor = lenticularDescriptor;

        ImageSavedListener listener = new OnImageSavedListener()
        {
            @Override
            public void onImageSaved(ImageDescriptor image, Uri key, String filename)
            {
                // Kept so deleteLastLenticular can remove the most recent save; each later save
                // overwrites it.
                mLastUri = key;
                broadcastImage(key);

                if (mLenImageSavedCallBack != null)
                {
                    mLenImageSavedCallBack.onLenticularImageSaved(finalLenticularDescriptor, key, filename);
                }
            }
        };

        mPhotoSaver.save(streamableFrames, lenticularDescriptor, listener);
    }

    /**
     * Registers the new image with the secure session and broadcasts it as a new picture.
     */
    protected void broadcastImage(final Uri key)
    {

        // Nothing is registered or broadcast without a context or a saved URI.
        if (mContext == null || key == null)
        {
            return;
        }

        mSecureSession.onNewContent(key);
        // The standard new-picture action lets other apps see the image.
        Intent newImageIntent = new Intent("android.hardware.action.NEW_PICTURE", key);
        mContext.sendBroadcast(newImageIntent);
    }

    /**
     * Add the lenticular metadata values to the metadata of the AmazonJPEG object.
     * <p/>
     * This is a two-step process , where the first step finds the current size of the metadata of the AmazonJPEG
     * object and the second step updates the size of the AmazonJPEG object.
     *
     * @param amazonJPEG the frame to update
     * @param frameNumber the zero-based index of the frame
     * @param totalFrames the number of frames
     * @return int the size of the lenticular frame
     */
    private int updateLenticularMetaData(final AmazonJPEG amazonJPEG, int frameNumber, int totalFrames)
    {
        int frameDataSize = amazonJPEG.getSerializedSize();

        AmazonJPEGMetadataSegment metadataSegment = amazonJPEG.getAmazonMetadataSegment();

        // Frames without an Amazon metadata segment keep their original size and get no lenticular
        // fields.
        if (metadataSegment != null)
        {
            AmazonImageCaptureData.Photo.Builder photoBuilder = metadataSegment.getMetadataBuilder();

            // Measured before the lenticular fields are added, so only their cost is added to the
            // frame size.
            int metaDataSizeBeforeUpdate = photoBuilder.build().getSerializedSize();
            AmazonImageCaptureData.LenticularFrame.Builder lenticularFrameBuilder = photoBuilder.getLenticularFrameBuilder();
            // Stored frame numbers are one-based, so index 0 is written as 1.
            lenticularFrameBuilder.setFrameNumber(frameNumber + 1);
            lenticularFrameBuilder.setTotalFrames(totalFrames);
            // set a dummy frame data size to have appropriate metadata size calculated!
            lenticularFrameBuilder.setFrameDataSize(1);
            // If the metadata grows from 200 to 212 bytes, the frame size grows by 12.
            int metaDataSizeAfterUpdate = photoBuilder.build().getSerializedSize();

            int sizeIncreaseInMetadata = metaDataSizeAfterUpdate - metaDataSizeBeforeUpdate;
            frameDataSize += sizeIncreaseInMetadata;

            lenticularFrameBuilder.setFrameDataSize(frameDataSize);
            // Writes the builder back so the frame's metadata carries the new lenticular fields.
            metadataSegment.setMetadataBuilder(photoBuilder);

        }

        return frameDataSize;
    }

    public void deleteLastLenticular()
    {

        // Does nothing until a save has completed; mLastUri is not cleared, so a second call
        // targets the same URI.
        if (mLastUri != null)
        {
            mStorageProvider.deleteImage(mLastUri);
            mSecureSession.onItemDeleted(mLastUri);
        }
    }
}
