// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google Maps
// (play-services-maps), which cannot be had here: makes marker icons from bitmaps.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
