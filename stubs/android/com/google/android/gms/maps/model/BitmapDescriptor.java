// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Maps (play-services-maps),
// which cannot be had here: the image of a marker icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** Stand-in only (not in the real API): the image, for tests that look at a marker's icon. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
