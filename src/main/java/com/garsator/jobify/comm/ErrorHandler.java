/*
 * Sorts server error codes into update-required, update-available, session-failure and
 * device-missing cases; each check returns false for a null or empty code before comparing.
 */
package com.garsator.jobify.comm;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ErrorHandler {

    private static final String APP_UPDATE_ERROR = "app.update_required";
    private static final String APP_UPDATE_AVAILABLE = "app.update_available";
    private static final String DEVICE_MISSING = "auth.device_not_active";

    /**
     * Codes treated as session failures; membership is an exact, case-sensitive lookup.
     */
    private static final Set<String> SESSION_ERRORS = new HashSet<>(Arrays.asList(
            "auth.session_not_exist",
            "auth.session_expired",

            "auth.wrong_token",

            "auth.device_not_exists",
            "auth.device_session_mismatch",

            "auth.user_not_active",
            "auth.user_blocked",

            "error.session_invalid"
    ));

    public static boolean isUpdateNeeded(String error) {
        return !TextUtils.isEmpty(error) && error.equals(APP_UPDATE_ERROR);
    }

    public static boolean isUpdateAvailable(String error) {
        return !TextUtils.isEmpty(error) && error.equals(APP_UPDATE_AVAILABLE);
    }

    /**
     * auth.device_not_active is absent from the set, so only isDeviceMissing reports it, while
     * auth.device_not_exists counts as a session failure.
     */
    public static boolean isSessionFailure(String error) {
        return !TextUtils.isEmpty(error) && SESSION_ERRORS.contains(error);
    }

    public static boolean isDeviceMissing(String error) {
        return !TextUtils.isEmpty(error) && error.equals(DEVICE_MISSING);
    }
}
