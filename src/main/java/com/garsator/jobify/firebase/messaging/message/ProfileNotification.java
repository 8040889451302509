/*
 * Profile-review push carrying one user id: buildIntent parses "userId" into a long extra and
 * throws if it is missing, and the constructor reads it back with -1 as the default.
 */
package com.garsator.jobify.firebase.messaging.message;

import android.content.Intent;

import java.util.Map;

public class ProfileNotification extends BaseNotification {

    // user to be reviewed
    public long userId;

    public ProfileNotification(Intent intent) {
        super(intent);

        userId = intent.getLongExtra("userId", -1);
    }

    public static Intent buildIntent(Intent intent, Map<String, String> data) {
        long userId = Long.parseLong(data.get("userId"));

        intent.putExtra("userId", userId);

        return intent;
    }
}
