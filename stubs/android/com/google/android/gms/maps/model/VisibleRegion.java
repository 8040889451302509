// Stand-in for com.google.android.gms.maps.model.VisibleRegion of Google Maps (play-services-maps),
// which cannot be had here: the part of the earth the map shows, as the smallest bounds around it.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
