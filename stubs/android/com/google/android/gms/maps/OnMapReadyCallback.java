// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Maps (play-services-maps),
// which cannot be had here: told by MapView.getMapAsync when its GoogleMap can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
