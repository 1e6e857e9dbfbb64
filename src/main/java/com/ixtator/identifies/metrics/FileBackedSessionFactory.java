/*
 * Persists session entity state as one private app file per session identifier and keeps the built
 * sessions in an in-memory cache. getOrMakeSession serves cached sessions; on a cache miss it
 * reads the file through loadSessionData, restores the entity state and the two timestamps, and
 * caches the result. storeSession writes a format-version long followed by the entity's string
 * map, with both timestamps added as decimal strings. Loading deletes the file, so saved state
 * survives only until the next load unless storeSession runs again. The public methods that touch
 * the cache or files are synchronized on the factory.
 */
package com.ixtator.identifies.metrics;

import android.content.Context;

import com.amazon.dp.logger.DPLogger;
import com.dp.framework.session.Session;
import com.dp.framework.session.SessionEntity;
import com.dp.framework.session.SessionFactory;
import com.dp.framework.session.SessionImpl;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class FileBackedSessionFactory<T extends SessionEntity> implements SessionFactory<T> {
    public static final String SESSION_START_TIME_KEY = "start-time";
    public static final String SESSION_ENTITY_LAST_OBSERVABLE_ACCESS_TIME = "last-access-time";
    /**
     * Written ahead of the map; a file whose leading long differs is skipped on load and yields
     * null state.
     */
    private static final long FILE_FORMAT_VERSION = 1;
    private static final DPLogger log = new DPLogger();

    private final Context mContext;
    private final String mFileName;
    private final Class<T> mEntityClass;
    /**
     * Maps identifier to session; guarded by the synchronized methods, and never evicted except by
     * clearCache.
     */
    private final Map<String, SessionImpl<T>> mCache;

    /**
     * Construct a {@link SessionFactory} which will persist any
     * {@link SessionEntity}'s to private files in the
     * application's file space.
     *
     * @param context Context for the application
     * @param entityClass Class object for the {@link SessionEntity} type
     *            associated with this factory.
     * @param fileName A file name base to use when reading and writing
     *            session entity state data. The implementation will probably
     *            demand that this value is unique across the application.
     */
    public FileBackedSessionFactory(Context context, Class<T> entityClass,
                                    String fileName) {
        mContext = context;
        mFileName = fileName;
        mEntityClass = entityClass;
        mCache = new HashMap<String, SessionImpl<T>>();
    }

    /**
     * Returns the same cached instance for repeated identifiers, so file reads happen only on the
     * first request after construction or clearCache.
     */
    @Override
    public synchronized Session<T> getOrMakeSession(String identifier) {
        log.info("getOrMakeSession", "going to getOrMake", "identifier", identifier);
        final Session<T> result;
        if (mCache.containsKey(identifier)) {
            result = mCache.get(identifier);
        } else {
            try {
                // Requires a public no-argument constructor; failures here and anything else in
                // the block surface as a RuntimeException.
                final T entity = mEntityClass.newInstance();

                final Map<String, String> serData = loadSessionData(identifier);
                // serData is null when no file, a different version or a read error occurred, and
                // is passed to the entity as is.
                entity.setSessionEntityState(serData);

                SessionImpl<T> session = new SessionImpl<T>(identifier, entity);
                // Without saved data the session keeps whatever start and access times SessionImpl
                // sets by default.
                if (serData != null) {
                    session.setSessionStartTime(getTimeFromMap(SESSION_START_TIME_KEY, serData));
                    session.setSessionEntityLastObservableAccessTime(getTimeFromMap(
                            SESSION_ENTITY_LAST_OBSERVABLE_ACCESS_TIME, serData));
                }

                session.setIsReadyForUse(true);

                result = session;
                mCache.put(identifier, session);
            } catch (Exception e) {
                throw new RuntimeException("Unable to create instance of a class", e);
            }
        }

        return result;
    }

    /**
     * Returns the stored map, or null for a missing file, unknown version or any read failure,
     * which is logged rather than thrown.
     */
    protected Map<String, String> loadSessionData(String identifier) {
        Map<String, String> readValue = null;

        final String sessionFileName = getFileNameForSession(identifier);

        log.info("loadSessionData", "going to load the session", "sessionFileName", sessionFileName);

        FileInputStream fis = null;
        ObjectInputStream s = null;
        try {
            fis = mContext.openFileInput(sessionFileName);
            s = new ObjectInputStream(fis);

            final long fileFormatVersion = s.readLong();
            // Only the known file format is read; other versions are ignored
            if (fileFormatVersion == FILE_FORMAT_VERSION) {
                // Unchecked cast; a stored object of another type fails here and is caught below,
                // leaving readValue null.
                readValue = (Map<String, String>) s.readObject();
            }
            s.close();
            fis.close();

            log.info("loadSessionData", "loaded file completely", "sessionFileName", sessionFileName);
        }  catch (FileNotFoundException fnf) {
            log.info("loadSessionData", "file was not found"); // normal case most of the time
        }
        catch (Exception e) {
            log.error("loadSessionData", "Unexpected exception", "sessionFileName", sessionFileName, e);
        } finally {
            closeQuietly(s);
            closeQuietly(fis);
        }

        // Runs after every attempt, success or not, so each file is consumed once and a corrupt or
        // old-version file is discarded rather than retried.
        removeFile(sessionFileName);

        return readValue;
    }

    /**
     * Releases streams on error paths, where the explicit close calls in the try were skipped;
     * close failures are dropped.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing more to do.
            }
        }
    }

    private void removeFile(final String filename) {
        try {
            mContext.deleteFile(filename);
        } catch (Exception ignored) {
            // we don't care.
        }
    }

    /**
     * Overwrites any earlier file for this identifier; write errors are only logged, so the caller
     * cannot tell the save failed.
     */
    @Override
    public synchronized void storeSession(Session<T> session) {
        final String sessionFileName = getFileNameForSession(session.getIdentifier());

        log.info("storeSession", "going to store the session", "sessionFileName", sessionFileName);

        FileOutputStream fos = null;
        ObjectOutputStream s = null;
        try {
            fos = mContext.openFileOutput(sessionFileName, Context.MODE_PRIVATE);
            s = new ObjectOutputStream(fos);

            s.writeLong(FILE_FORMAT_VERSION);

            final long sessionStartTime = session.getSessionStartTime();
            final long sessionEntityLastObservableAccessTime = session.getSessionEntityLastObservableAccessTime();

            final Map<String, String> writeValue = session.getSessionEntity().getSessionEntityState();
            // Adds the timestamps into the map returned by getSessionEntityState, so both keys
            // appear among the entity's entries when it is written.
            putTimeIntoMap(SESSION_START_TIME_KEY, sessionStartTime, writeValue);
            putTimeIntoMap(SESSION_ENTITY_LAST_OBSERVABLE_ACCESS_TIME, sessionEntityLastObservableAccessTime, writeValue);

            s.writeObject(writeValue);

            s.close();
            fos.close();
        } catch (Exception f) {
            log.error("storeSession", "exception while saving", "sessionFileName", sessionFileName, f);
        } finally {
            closeQuietly(s);
            closeQuietly(fos);
        }
    }
    /**
     * Clear the cache of maintained sessions.
     */
    public synchronized void clearCache() {
        // Later lookups reload from file, which exists only if storeSession ran after that
        // identifier's last load.
        mCache.clear();
    }

    /**
     * Returns the name of the file that is used to persist the session instance.
     *
     * @param identifier The identifier of the relevant session.
     * @return The name of the file that will be read / written.
     */
    public String getFileNameForSession(String identifier) {
        // For example base "metrics" and identifier "abc" give "metrics-abc"; distinct factories
        // need distinct bases to avoid sharing files.
        return mFileName + "-" + identifier;
    }

    private long getTimeFromMap(String key, Map<String, String> from) {
        // Falls back to 0 when the key is missing or the value is not a decimal long, e.g. "12x"
        // logs an error and yields 0.
        long result = 0;

        String value = from.get(key);
        if (value != null) {
            try {
                result = Long.valueOf(value);
            } catch (NumberFormatException ne) {
                log.error("getTimeFromMap", "encountered a NumberFormatException", "key", key, "value", value, ne);
            }
        } else {
            log.error("getTimeFromMap", "could not find a time value", "key", key);
        }

        return result;
    }

    private void putTimeIntoMap(String key, long timeValue, Map<String, String> into) {
        into.put(key, String.valueOf(timeValue));
    }
}
