package com.amazon.camera.freetime;

import android.content.Context;
import android.provider.Settings;

import com.amazon.camera.utils.MultiProfileHelper;

/**
 * Static checks of Freetime state read from per-profile and secure system settings.
 */
public class FreeTimeUtils{
    /**
     * Settings keys and values for freetime safemode and the profile user role
     */
    private static final String SAFEMODE_SETTING_KEY = "SAFEMODE_STATE";
    private static final String IN_SAFEMODE_VALUE = "SAFEMODE";
    private static final String USER_ROLE_KEY = "USER_ROLE";
    private static final String CHILD_USER_ROLE = "CHILD";

    /**
     * Returns true if the user in the foreground is a child profile.
     */
    public static boolean isForegroundProfileAChild(Context context, MultiProfileHelper multiProfileHelper) {
        // The match is exact and case-sensitive. A missing role gives null, which yields false.
        return CHILD_USER_ROLE.equals(multiProfileHelper.getStringForProfile(context.getContentResolver(), USER_ROLE_KEY, multiProfileHelper.getForegroundProfileId()));
    }

    /**
     * Returns true if the freetime safemode is active
     * @return true if the freetime safemode is active
     */
    public static boolean isFreeTimeActive(Context context){
        final String safemodeState = Settings.Secure.getString(context.getContentResolver(), SAFEMODE_SETTING_KEY);
        // The match ignores case. A missing setting gives null, which yields false.
        return IN_SAFEMODE_VALUE.equalsIgnoreCase(safemodeState);
    }
}
