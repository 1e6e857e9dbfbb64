/*
 * Queues image saves and burst start/finish callbacks onto a background executor, writing each
 * image through a StorageProvider built by the factory. resume must come before any save or burst
 * call: it recreates the executor if suspend cleared it and builds a fresh provider from the given
 * Context. suspend shuts the executor down and drops the provider, after which every request
 * throws. Each request keeps the provider current when it was submitted, builds a title, stores
 * the data, then hands the listener a copy of the descriptor marked saved. All public methods
 * synchronize on the saver, so lifecycle changes and submissions never interleave.
 */
package com.amazon.camera.storage;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazon.camera.UtilitiesProvider;
import com.amazon.camera.capture.ImageDescriptor;
import com.amazon.camera.capture.ImageSavedListener;
import com.amazon.camera.utils.Streamable;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Utility class to save Image into a {@link StorageProvider}. Notice that the
 * class runs all save operations in a separate thread.
 */
public class AsyncPhotoSaver implements PhotoSaver {

    private static final String TAG = AsyncPhotoSaver.class.getSimpleName();

    /**
     * Called on every resume, so the provider always reflects the latest Context passed in.
     */
    private final StorageProviderFactory mStorageProviderFactory;

    /** The storage provider used to write images. */
    private StorageProvider mStorageProvider;

    /** The executor that will manage the save requests. */
    private ExecutorService mExecutorService;

    private final UtilitiesProvider mUtilitiesProvider;

    /**
     * The provider is still null here, so every request is rejected until resume supplies one.
     */
    public AsyncPhotoSaver(StorageProviderFactory storageProviderFactory, UtilitiesProvider utilitiesProvider) {
        mExecutorService = Executors.newSingleThreadExecutor();
        mStorageProviderFactory = storageProviderFactory;
        mUtilitiesProvider = utilitiesProvider;
    }

    /**
     * Lets the caller supply the executor; suspend still shuts it down, and the next resume
     * replaces it with a new single-thread executor.
     */
    protected AsyncPhotoSaver(ExecutorService executor, StorageProviderFactory storageProviderFactory,
            UtilitiesProvider utilitiesProvider) {
        mExecutorService = executor;
        mStorageProviderFactory = storageProviderFactory;
        mUtilitiesProvider = utilitiesProvider;
    }

    @Override
    public synchronized void resume(Context context) {
        // Only a prior suspend leaves this null; a live executor is reused rather than replaced.
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mStorageProvider = mStorageProviderFactory.createStorageProvider(context);
    }

    @Override
    public synchronized void suspend() {
        if (mExecutorService != null) {
            // shutdown lets already queued requests finish; each holds its own provider reference,
            // so nulling mStorageProvider below does not break them.
            mExecutorService.shutdown();
            mExecutorService = null;
        }
        mStorageProvider = null;
    }

    @Override
    public synchronized void startSavingBurst(final ImageSavedListener listener) {
        final Runnable callback = new Runnable() {
            @Override
            public void run() {
                listener.onBurstSaveStart();
            };
        };
        // With the default single-thread executor, this callback runs after every save queued
        // before it and before any queued after it.
        executeIfRunning(callback);
    }

    @Override
    public synchronized void finishSavingBurst(final ImageSavedListener listener) {
        final Runnable callback = new Runnable() {
            @Override
            public void run() {
                listener.onBurstSaveComplete();
            };
        };
        executeIfRunning(callback);
    }

    private synchronized void executeIfRunning(Runnable request) {
        // Rejects requests both after suspend and before the first resume, with an unchecked
        // exception instead of silently dropping the save.
        if (mExecutorService == null || mExecutorService.isShutdown() || mStorageProvider == null) {
            throw new RuntimeException("Attempted to execute request while saver is suspended");
        }
        mExecutorService.execute(request);
    }

    @Override
    public synchronized void save(byte[] data, ImageDescriptor descriptor, ImageSavedListener listener) {
        // Wrapping the bytes lets raw arrays share the streaming path; a null array is written as
        // zero bytes.
        executeIfRunning(new StreamableRequest(new StreamableByteArray(data), descriptor, listener, mStorageProvider));
    }

    @Override
    public synchronized void save(Streamable data, ImageDescriptor descriptor, ImageSavedListener listener) {
        // The current provider is captured now, so a later suspend cannot null it in the middle of
        // this save.
        executeIfRunning(new StreamableRequest(data, descriptor, listener, mStorageProvider));
    }

    @Override
    public synchronized void save(File file, ImageDescriptor descriptor, ImageSavedListener listener) {
        // The file already holds the image data, so this request only registers it with the
        // provider.
        executeIfRunning(new PrewrittenRequest(file, descriptor, listener, mStorageProvider));
    }

    /**
     * run fixes the order shared by both request kinds (name, store, notify, log); subclasses
     * supply only the storing step and the log line.
     */
    private abstract class SaveRequest<T> implements Runnable {
        protected final T mData;
        protected final ImageDescriptor mDescriptor;
        protected final ImageSavedListener mListener;
        protected final StorageProvider mProvider;

        public SaveRequest(T data, ImageDescriptor descriptor, ImageSavedListener listener, StorageProvider provider) {
            mData = data;
            mDescriptor = descriptor;
            mListener = listener;
            mProvider = provider;
        }

        @Override
        public void run() {

            // Computed on the worker thread from the descriptor's timestamp and image type, then
            // used both to store the image and in the listener callback.
            String title = mUtilitiesProvider.createJpegName(mDescriptor.getTimestamp(), mDescriptor.getImageType());
            Uri resultUri = saveAs(title);

            // If we have a listener, notify them a save has completed
            if (mListener != null) {
                // Cloning leaves the caller's descriptor untouched; only the copy gets the saved
                // state, title and URI.
                ImageDescriptor updatedDecriptor = (ImageDescriptor) mDescriptor.clone();
                updatedDecriptor.setImageSavedState(ImageDescriptor.ImageSavedState.SAVED);
                updatedDecriptor.setTitle(title);
                updatedDecriptor.setUri(resultUri);

                mListener.onImageSaved(updatedDecriptor, resultUri, title);
            }

            // Logged whether or not a listener was given.
            logOnSaveComplete();
        }

        protected abstract Uri saveAs(String filename);

        protected abstract void logOnSaveComplete();
    }


    /**
     * This class tracks the saving of a new image to the storage provider. It
     * actually does the saving on the background thread.
     */
    private class StreamableRequest extends SaveRequest<Streamable> {

        public StreamableRequest(Streamable data, ImageDescriptor descriptor, ImageSavedListener listener,
                StorageProvider provider) {
            super(data, descriptor, listener, provider);
        }

        @Override
        protected Uri saveAs(String filename) {
            // Save the image
            return mProvider.addImage(filename, mDescriptor.getTimestamp(), mDescriptor.getLocation(),
                    mDescriptor.getOrientation(), mData, mDescriptor.getWidth(), mDescriptor.getHeight(),
                    mDescriptor.getImageType());
        }

        @Override
        protected void logOnSaveComplete() {
            Log.i(TAG, "New image save complete");
        }

    }

    /**
     * This class tracks registering an already written image file with the
     * storage provider.
     */
    private class PrewrittenRequest extends SaveRequest<File> {

        public PrewrittenRequest(File dataFile, ImageDescriptor decriptor, ImageSavedListener listener,
                StorageProvider provider) {
            super(dataFile, decriptor, listener, provider);
        }

        @Override
        protected Uri saveAs(String filename) {
            // The entry is created first to obtain a URI, and updateImage then attaches the file
            // and its metadata to it; the URI returned is the one from newImage.
            Uri uri = mProvider.newImage(filename, mDescriptor.getTimestamp(), mDescriptor.getWidth(),
                    mDescriptor.getHeight());
            mProvider.updateImage(uri, filename, mData, mDescriptor.getLocation(), mDescriptor.getOrientation(),
                    mDescriptor.getWidth(), mDescriptor.getHeight(), mDescriptor.getImageType());
            return uri;
        }

        @Override
        protected void logOnSaveComplete() {
            Log.i(TAG, "Temporary image file update complete");
        }

    }

}
