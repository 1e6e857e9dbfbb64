/*
 * Keeps one session-level metric event and a metadata map, and converts both to and from a flat
 * string map so the session framework can save and restore them. Construction waits for the
 * metrics manager service, then resets state, which creates the event. Resetting records any
 * pending data points through the manager before reuse, so earlier values are sent rather than
 * dropped.
 */
package com.ixtator.identifies.metrics;

import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.dp.framework.session.SessionEntity;
import com.ixtator.identifies.ServiceRegistry;
import com.ixtator.identifies.ServiceRegistryKeys;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetricsSession implements SessionEntity {

    /** Wait time in milliseconds for the metrics manager service to be initialized. */
    private static final int SERVICE_INIT_WAIT_TIME_MS = 5000;

    private static final String TAG = MetricsSession.class.getName();

    /** Metrics manager used to create the metric event used across the application during an execution */
    private final MetricsManager mMetricsManager;

    /** Metric event used to record session metrics across multiple runs of the application. */
    private MetricEvent mMetricEvent;

    /** Metadata of the current session. */
    private Map<String, String> mMetadata;

    private static final String METADATA_PREFIX = "md";

    public MetricsSession() {
        // The manager must be registered before resetSessionEntityState creates the event through
        // it.
        ServiceRegistry.waitForServiceInitialized(ServiceRegistryKeys.METRICS_MANAGER, SERVICE_INIT_WAIT_TIME_MS);
        mMetricsManager = ServiceRegistry.getService(ServiceRegistryKeys.METRICS_MANAGER);
        resetSessionEntityState();
    }

    public MetricEvent getMetricEvent() {
        return mMetricEvent;
    }

    public Map<String, String> getMetadata() {
        return mMetadata;
    }

    @Override
    public Map<String, String> getSessionEntityState() {
        Map<String, String> result = new HashMap<String, String>();

        mMetricEvent.saveToMap(result);
        for (String metadataKey : mMetadata.keySet()) {
            // Metadata keys get an "md-" prefix, so "user" is saved as "md-user" beside the
            // event's own entries.
            result.put(METADATA_PREFIX + "-" + metadataKey, mMetadata.get(metadataKey));
        }

        Log.d(TAG, "getSessionEntityState; done; result: " + result);

        return result;
    }

    @Override
    public void setSessionEntityState(Map<String, String> sessionEntityState) {
        // Resetting first records any data points already held and empties the metadata, so the
        // restore starts from a blank state.
        resetSessionEntityState();
        if (sessionEntityState != null && !sessionEntityState.isEmpty()) {
            try {
                mMetricEvent.restoreFromMap(sessionEntityState);
            } catch (IllegalArgumentException e) {
                // If the map cannot be parsed, state is reset again and the metadata restore is
                // skipped.
                resetSessionEntityState();
                return;
            }

            for (String key : sessionEntityState.keySet()) {
                // The prefix plus its dash is stripped: 2 + 1 = 3 characters, so "md-user" becomes
                // "user".
                if (key.startsWith(METADATA_PREFIX)) mMetadata.put(key.substring(METADATA_PREFIX.length() + 1),
                        sessionEntityState.get(key));
            }
        }
    }

    @Override
    public void resetSessionEntityState() {
        // Only the constructor's first call creates the event; later calls reuse it, and recording
        // through MetricsManagerImpl also clears it.
        if (mMetricEvent == null) {
            mMetricEvent = mMetricsManager.createConcurrentMetricEvent(MetricNames.SessionMetrics.METRIC_NAME);
        } else if (mMetricEvent.getAsDataPoints().size() > 0) {
            mMetricsManager.record(mMetricEvent);
        }

        // The map is cleared in place rather than replaced, so references from getMetadata stay
        // current.
        if (mMetadata != null) {
            mMetadata.clear();
        } else {
            mMetadata = new ConcurrentHashMap<String, String>();
        }

        Log.d(TAG, "Completed the reset: " + mMetricEvent + ", " + mMetadata);
    }
}
