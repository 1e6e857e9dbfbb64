/*
 * Stand-in for the device trace library (com.amazon.android.trapz), which no registry serves:
 * hands out one TLogger per component name.
 */
package com.amazon.android.trapz;

import java.util.HashMap;
import java.util.Map;

public class TLoggerFactory {
    private static final Map<String, TLogger> sLoggers = new HashMap<String, TLogger>();

    private TLoggerFactory() {
    }

    public static synchronized TLogger getLogger(final String component) {
        TLogger logger = sLoggers.get(component);
        if (logger == null) {
            logger = new TLogger(component);
            sLoggers.put(component, logger);
        }
        return logger;
    }
}
