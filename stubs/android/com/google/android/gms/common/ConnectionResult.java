// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services (play-services-base),
// which cannot be had here: the status codes GoogleApiAvailability reports.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
