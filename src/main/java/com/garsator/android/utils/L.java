/*
 * Passes debug and verbose messages unchanged to android.util.Log under the caller's tag.
 */
package com.garsator.android.utils;

import android.util.Log;

/**
 * Short names for android.util.Log.
 */
public class L {
    private L() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
