// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService of Firebase (firebase-iid), which
// cannot be had here: the Service told when the push token changes. The stand-in token never changes,
// so nothing calls onTokenRefresh but a test or driver.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
