/*
 * Immutable record of one scroll delta and its uptime stamp; the layout manager uses the newer of
 * two records.
 */
package android.support.v7.widget;

class LastKnownScroll {
    private final long mTimestamp;
    /**
     * Signed pixel delta along the layout axis, negative for up or left.
     */
    private final int mValue;

    public LastKnownScroll(long timestamp, int value) {
        mTimestamp = timestamp;
        mValue = value;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public int getValue() {
        return mValue;
    }
}
