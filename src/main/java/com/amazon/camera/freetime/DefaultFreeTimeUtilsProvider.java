package com.amazon.camera.freetime;

import android.content.Context;

import com.amazon.camera.utils.MultiProfileHelper;
import com.amazon.camera.utils.provider.SecureSettingsProvider;

/**
 * The default implementation class for FreeTime related queries.
 */
public class DefaultFreeTimeUtilsProvider implements FreeTimeUtilsProvider {

    private final MultiProfileHelper mMultiProfileHelper;
    private final SecureSettingsProvider mSecureSettingsProvider;

    /** The key to specify the current structured profile's user role. */
    private static final String USER_ROLE_KEY = "USER_ROLE";
    /** The value for the user role for child profiles. */
    private static final String CHILD_USER_ROLE = "CHILD";

    /* The key to specify if safe mode is active or not. */
    private static final String SAFEMODE_SETTING_KEY = "SAFEMODE_STATE";

    /* The key to specify the user's current FreeTime experience.
     * This key is used to find the specific experience when safe mode is enabled. */
    private static final String FREETIME_EXPERIENCE_KEY = "SAFEMODE_EXPERIENCE";

    /* Value of the safe mode state when safe mode is active. */
    private static final String IN_SAFEMODE_VALUE = "SAFEMODE";

    /* Values for the various experiences. */
    private static final String CHILD_EXPERIENCE = "KFT";
    private static final String TWEEN_EXPERIENCE = "TWEEN";
    private static final String TEEN_EXPERIENCE = "TEEN";

    /**
     * Production wiring. The package-private constructor takes the helpers so they can be
     * replaced.
     */
    public DefaultFreeTimeUtilsProvider() {
        this(new MultiProfileHelper.DefaultMultiProfileHelper(),
                new SecureSettingsProvider.DefaultSecureSettingsProvider());
    }

    /* package */ DefaultFreeTimeUtilsProvider(MultiProfileHelper multiProfileHelper,
                                               SecureSettingsProvider secureSettingsProvider) {
        mMultiProfileHelper = multiProfileHelper;
        mSecureSettingsProvider = secureSettingsProvider;
    }

    @Override
    public boolean isForegroundProfileAChild(Context context) {
        // Putting the constant first makes a null role give false. The match is case-sensitive.
        return CHILD_USER_ROLE.equals(mMultiProfileHelper.getStringForProfile(
                context.getContentResolver(),
                USER_ROLE_KEY,
                mMultiProfileHelper.getForegroundProfileId()));
    }

    @Override
    public boolean isFreeTimeActive(Context context) {
        String freetimeActiveString = mSecureSettingsProvider.getString(
                context.getContentResolver(),
                SAFEMODE_SETTING_KEY);
        // The match ignores case. A missing setting gives null and so false.
        return IN_SAFEMODE_VALUE.equalsIgnoreCase(freetimeActiveString);
    }

    @Override
    public FreeTimeExperience getFreeTimeExperience(Context context) {
        // Checks active state first so the experience key is read only in safe mode. The unchecked
        // exception does not force callers to catch it.
        if (!isFreeTimeActive(context)) {
            throw new FreeTimeNotActiveException(
                    "Can't get FreeTime Experience when FreeTime isn't active");
        }

        // The experience setting is read through the secure settings provider, not per profile.
        String currentExperience = mSecureSettingsProvider.getString(context.getContentResolver(),
                FREETIME_EXPERIENCE_KEY);

        // The match is case-sensitive. Any unknown or null experience value falls back to CHILD.
        return CHILD_EXPERIENCE.equals(currentExperience) ? FreeTimeExperience.CHILD :
               TWEEN_EXPERIENCE.equals(currentExperience) ? FreeTimeExperience.TWEEN :
               TEEN_EXPERIENCE.equals(currentExperience)  ? FreeTimeExperience.TEEN  :
               FreeTimeExperience.CHILD;
    }
}
