package com.garsator.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PhoneUtils {
    private static final String PREFERENCES = "phone_utils";
    private static final String KEY_UID = "uid";

    private PhoneUtils() {
    }

    /**
     * Random id made on the first call and kept in preferences, so it stays the same until the app
     * is reinstalled or its data is cleared.
     */
    public static synchronized String getUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uid = preferences.getString(KEY_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UID, uid).commit();
        }
        return uid;
    }
}
