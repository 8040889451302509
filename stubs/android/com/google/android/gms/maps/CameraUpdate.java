// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Maps (play-services-maps), which
// cannot be had here: a camera move made by CameraUpdateFactory and applied by GoogleMap.animateCamera.
// Either a target with a zoom, or bounds to fit with a padding in pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }
}
