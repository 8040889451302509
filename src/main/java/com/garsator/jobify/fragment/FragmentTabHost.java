/*
 * Contract exposing a held pending Intent and a way to consume one.
 */
package com.garsator.jobify.fragment;

import android.content.Intent;

public interface FragmentTabHost {

    void consumePendingIntent(Intent pendingIntent);

    Intent getPendingIntent();
}
