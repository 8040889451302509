/*
 * A background IntentService that syncs this install's Firebase push token and topic
 * subscriptions. onHandleIntent fetches the current token and stores it in the Session. When the
 * session says an update is due, it reports the token to the server through Jobify.registerGcm,
 * and a successful reply records the time. It then subscribes to the global, platform and
 * current-version topics and, after an app upgrade, unsubscribes from the previous version's
 * topic. Any exception is logged and ends the run, leaving later steps undone.
 */
package com.garsator.jobify.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garsator.android.comm.Request;
import com.garsator.android.utils.L;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.session.Session;

import java.io.IOException;

import okhttp3.Response;

public class FirebaseRegistrationService extends IntentService {

    public static final String TAG = "Firebase";

    public FirebaseRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            L.d(TAG, "FirebaseRegistrationService onHandleIntent: " + token);

            // A true result from setPushToken resets the recorded server update time to 0; only a
            // successful registration reply sets it again.
            if (Session.get().setPushToken(token)) {
                Session.get().setGcmLastServerUpdate(0);
            }

            // The Session alone decides whether to send; the server's answer only affects the
            // stored update time, through the listener.
            if (Session.get().shouldUpdateToken()) {
                sendRegistrationToServer(token);
            }

            int oldAppVersion;
            // The package's versionCode names the per-version topic; for example, version 42
            // subscribes to /topics/a42.
            int currentAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            subscribeTopics(token, currentAppVersion);

            // An old version of -1 means none was recorded, so nothing is unsubscribed on the
            // first run. For example, an upgrade from 41 to 42 subscribes to a42, leaves a41 and
            // stores 42, so later runs skip this block.
            if ((oldAppVersion = Session.get().getOldAppVersion()) != currentAppVersion) {
                if (oldAppVersion != -1) {
                    unsubscribeTopics(token, oldAppVersion);
                }

                Session.get().setOldAppVersion(currentAppVersion);
            }
        } catch (Exception e) {
            L.d(TAG, "Failed to complete token refresh");
            e.printStackTrace();
        }
    }

    /**
     * Only onDoneBackground acts: a successful reply stores the current time as the last server
     * update, while start, completion and error callbacks leave the stored time unchanged.
     */
    private void sendRegistrationToServer(String token) {
        Request.Listener<Void> listener = new Request.Listener<Void>() {

            @Override
            public void onStart(Request request) {

            }

            @Override
            public void onDoneBackground(Request request, Response response, com.garsator.jobify.bean.Response<Void> jResponse) {
                if (jResponse.isSuccessful()) {
                    Session.get().setGcmLastServerUpdate(System.currentTimeMillis());
                }
            }

            @Override
            public void onDone(Request request, com.garsator.jobify.bean.Response<Void> jResponse) {

            }

            @Override
            public void onError(Request request, Exception jException) {

            }
        };

        Jobify.registerGcm(token)
                .setListener(listener)
                .run();
    }

    /**
     * Subscribes to three topics: one shared by every client, one shared by Android clients and
     * one for this exact app version.
     */
    private void subscribeTopics(String token, int currentAppVersion) throws IOException {
        L.d(TAG, "subscribeTopics(/topics/global)");
        L.d(TAG, "subscribeTopics(/topics/android)");
        L.d(TAG, "subscribeTopics(/topics/a" + currentAppVersion + ")");

        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.subscribeToTopic("/topics/global");
        firebaseMessaging.subscribeToTopic("/topics/android");
        firebaseMessaging.subscribeToTopic("/topics/a" + currentAppVersion);
    }

    /**
     * Only the versioned topic is left; the global and android subscriptions persist across
     * upgrades.
     */
    private void unsubscribeTopics(String token, int oldAppVersion) throws IOException {
        L.d(TAG, "unsubscribeTopics(/topics/a" + oldAppVersion + ")");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/a" + oldAppVersion);
    }
}
