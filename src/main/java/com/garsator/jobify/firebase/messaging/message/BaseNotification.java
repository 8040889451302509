/*
 * Converts a push data map into a routed Intent and gives the typed notification classes a shared
 * base. buildIntent reads the numeric "type", sets the matching action, and hands the intent to
 * MessageNotification, TaskNotification or ProfileNotification to copy their fields into extras.
 * The Bundle overload first flattens the bundle into a map. On the receiving side, the subclass
 * constructors read those extras back, and this constructor reads the "_id" that the messaging
 * service attached.
 */
package com.garsator.jobify.firebase.messaging.message;

import android.content.Intent;
import android.os.Bundle;

import com.garsator.jobify.firebase.messaging.FirebaseMessagingServices;

import java.util.HashMap;
import java.util.Map;

public class BaseNotification {
    public int mNotificationId;

    public BaseNotification(Intent intent) {
        // Defaults to -1 when the intent carries no "_id", as with an intent that never passed
        // through sendLocalBroadcast.
        mNotificationId = intent.getIntExtra("_id", -1);
    }

    public static Intent buildIntent(Map<String, String> data) {
        if (data == null || !data.containsKey("type")) {
            return null;
        }

        Intent intent = new Intent();
        // A non-numeric type throws NumberFormatException to the caller; an unknown number falls
        // through to null.
        switch (Integer.parseInt(data.get("type"))) {
            case FirebaseMessagingServices.TYPE_MESSAGE: {
                intent.setAction(FirebaseMessagingServices.ACTION_MESSAGE_RECEIVED);
                return MessageNotification.buildIntent(intent, data);
            }

            // All task codes share one action; TaskNotification keeps the original type in an
            // extra so receivers can tell them apart.
            case FirebaseMessagingServices.TYPE_NEW_TASK_ACCEPTED:
            case FirebaseMessagingServices.TYPE_NEW_TASK_PENDING:
            case FirebaseMessagingServices.TYPE_TASK_CANCELED:
            case FirebaseMessagingServices.TYPE_TASK_ACCEPTED:
            case FirebaseMessagingServices.TYPE_TASK_REJECTED:

            case FirebaseMessagingServices.TYPE_TASK_COMPLETED:
            case FirebaseMessagingServices.TYPE_TASK_RATING: {
                intent.setAction(FirebaseMessagingServices.ACTION_TASK_UPDATED);
                return TaskNotification.buildIntent(intent, data);
            }

            case FirebaseMessagingServices.TYPE_PROFILE: {
                intent.setAction(FirebaseMessagingServices.ACTION_PROFILE_REVIEW);
                return ProfileNotification.buildIntent(intent, data);
            }
        }

        return null;
    }

    /**
     * Bundle counterpart of the map overload; a null bundle yields null, otherwise every key is
     * copied into the map and routed the same way.
     */
    public static Intent buildIntent(Bundle bundle) {
        Map<String, String> data = new HashMap<>();

        if (bundle == null) {
            return null;
        }

        for (String key : bundle.keySet()) {
            try {
                // getString yields null for a value of another type, so such keys map to null
                // rather than being dropped.
                data.put(key, bundle.getString(key));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return buildIntent(data);
    }
}
