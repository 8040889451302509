// Stand-in for com.google.firebase.iid.FirebaseInstanceId of Firebase (firebase-iid), which cannot be
// had here: the push token of this install. It is made at random the first time it is asked for and
// kept in the app's shared preferences, so it stays the same until the app's data is cleared (only in
// memory while no Application exists yet).
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String TAG = "FirebaseInstanceId";
    private static final String PREFS = "com.google.firebase.iid.stub";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId sInstance;

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized String getToken() {
        if (mToken != null) {
            return mToken;
        }
        SharedPreferences prefs = preferences();
        if (prefs != null) {
            mToken = prefs.getString(KEY_TOKEN, null);
        }
        if (mToken == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            mToken = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, mToken).commit();
            }
            Log.i(TAG, "new token " + mToken);
        }
        return mToken;
    }

    /** The real library finds the app by itself; so does this, through the running ActivityThread. */
    private static SharedPreferences preferences() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
