/*
 * Stand-in for the device metrics client library (com.amazon.client.metrics.clickstream), which no
 * registry serves: what a clickstream event says about the user's use of a page.
 */
package com.amazon.client.metrics.clickstream;

public class UsageInfo {
    private final String mPageType;
    private final String mHitType;
    private final String mTeamName;
    private final String mSiteVariant;
    private String mSubPageType;
    private String mPageAction;

    public UsageInfo(final String pageType, final String hitType, final String teamName,
            final String siteVariant) {
        mPageType = pageType;
        mHitType = hitType;
        mTeamName = teamName;
        mSiteVariant = siteVariant;
    }

    public UsageInfo setSubPageType(final String subPageType) {
        mSubPageType = subPageType;
        return this;
    }

    public UsageInfo setPageAction(final String pageAction) {
        mPageAction = pageAction;
        return this;
    }

    /** True when the four values the constructor takes are all given. */
    public boolean isValid() {
        return notEmpty(mPageType) && notEmpty(mHitType) && notEmpty(mTeamName)
                && notEmpty(mSiteVariant);
    }

    private static boolean notEmpty(final String value) {
        return value != null && !value.isEmpty();
    }

    @Override
    public String toString() {
        return "pageType=" + mPageType + ", subPageType=" + mSubPageType + ", hitType=" + mHitType
                + ", pageAction=" + mPageAction + ", teamName=" + mTeamName + ", siteVariant="
                + mSiteVariant;
    }
}
