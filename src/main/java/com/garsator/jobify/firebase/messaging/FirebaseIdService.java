/*
 * Token-refresh hook for Firebase instance IDs; onTokenRefresh defers entirely to the superclass
 * behavior.
 */
package com.garsator.jobify.firebase.messaging;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIdService extends FirebaseInstanceIdService {
    private static final String TAG = "Firebase";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
    }
}
