/*
 * Stand-in for the device metrics client library (com.amazon.client.metrics), which no registry
 * serves: an event that carries the UsageInfo of one user action.
 */
package com.amazon.client.metrics;

import com.amazon.client.metrics.clickstream.UsageInfo;

public class ClickStreamMetricsEvent extends BasicMetricEvent {
    private UsageInfo mUsageInfo;

    public ClickStreamMetricsEvent(final String program, final String source) {
        super(program, source, MetricEventType.AGGREGATING);
    }

    public synchronized void setUsageInfo(final UsageInfo usageInfo) {
        mUsageInfo = usageInfo;
    }

    public synchronized UsageInfo getUsageInfo() {
        return mUsageInfo;
    }

    /** Valid with a program, a source and a complete UsageInfo. */
    public synchronized boolean validateMetricEvent() {
        return getProgram() != null && getSource() != null && mUsageInfo != null
                && mUsageInfo.isValid();
    }

    @Override
    public synchronized String toString() {
        return getProgram() + "/" + getSource() + " clickstream {" + mUsageInfo + "}";
    }
}
