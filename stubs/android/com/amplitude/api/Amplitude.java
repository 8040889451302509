// Stand-in for com.amplitude.api.Amplitude of the Amplitude Android SDK (com.amplitude:android-sdk),
// which cannot be had here: gives the one AmplitudeClient of the app.
package com.amplitude.api;

public class Amplitude {

    private static AmplitudeClient sInstance;

    public static synchronized AmplitudeClient getInstance() {
        if (sInstance == null) {
            sInstance = new AmplitudeClient();
        }
        return sInstance;
    }
}
