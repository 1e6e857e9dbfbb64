package com.amazon.camera.utils;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * Location data manager that checks the fine location app op to decide whether location
 * access is blocked.
 */
public class TabletLocationDataManager extends CameraLocationDataManager {

    /**
     * @param context      application context
     * @param activityHost listener for GPS activity
     */
    public TabletLocationDataManager(Context context, GpsActivityListener activityHost) {
        super(context, activityHost);
    }

    @Override
    protected boolean isBlackListed() {
        // Only MODE_IGNORED counts as blocked. Every other mode, including MODE_ERRORED and
        // MODE_DEFAULT, returns false.
        AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        int offset = appOps.checkOp(AppOpsManager.OPSTR_FINE_LOCATION, android.os.Process.myUid(), mContext.getPackageName());
        return (offset == AppOpsManager.MODE_IGNORED);
    }
}
