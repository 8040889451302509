/*
 * A wakeful broadcast receiver whose onReceive walks the incoming intent's extras key by key and
 * fetches each value; a null extras bundle skips the loop.
 */
package com.garsator.jobify.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
            }
        }
    }
}
