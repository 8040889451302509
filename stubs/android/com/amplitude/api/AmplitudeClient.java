// Stand-in for com.amplitude.api.AmplitudeClient of the Amplitude Android SDK
// (com.amplitude:android-sdk), which cannot be had here. Nothing is sent anywhere: the API key, user
// id, device id and every event are written to the log (android.util.Log, tag "Amplitude"), events
// with the user and device they belong to.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AmplitudeClient {

    private static final String TAG = "Amplitude";

    private String mApiKey;
    private String mUserId;
    private String mDeviceId;

    AmplitudeClient() {
    }

    public synchronized AmplitudeClient initialize(Context context, String apiKey) {
        mApiKey = apiKey;
        Log.i(TAG, "initialize(" + apiKey + ")");
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application application) {
        Log.i(TAG, "enableForegroundTracking");
        return this;
    }

    public synchronized AmplitudeClient setUserId(String userId) {
        mUserId = userId;
        Log.i(TAG, "setUserId(" + userId + ")");
        return this;
    }

    public synchronized AmplitudeClient setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        Log.i(TAG, "setDeviceId(" + deviceId + ")");
        return this;
    }

    public synchronized void logEvent(String eventType) {
        if (mApiKey == null) {
            Log.w(TAG, "logEvent(" + eventType + ") before initialize");
        }
        Log.i(TAG, "logEvent(" + eventType + ") userId=" + mUserId + " deviceId=" + mDeviceId);
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    public synchronized String getDeviceId() {
        return mDeviceId;
    }
}
