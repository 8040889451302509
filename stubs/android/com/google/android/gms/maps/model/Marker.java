// Stand-in for com.google.android.gms.maps.model.Marker of Google Maps (play-services-maps), which
// cannot be had here: a marker on a GoogleMap, compared by identity (the app keys maps by it).
// Whether its info window is open is kept by the GoogleMap (GoogleMap.getInfoWindowMarker()).
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private final float mAnchorU;
    private final float mAnchorV;
    private String mTitle;
    private String mSnippet;
    private Object mTag;

    /** Stand-in only: markers are made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mAnchorU = options.getAnchorU();
        mAnchorV = options.getAnchorV();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    /** Stand-in only (not in the real API): the icon, null for the default pin. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    /** Stand-in only (not in the real API). */
    public float getAnchorU() {
        return mAnchorU;
    }

    /** Stand-in only (not in the real API). */
    public float getAnchorV() {
        return mAnchorV;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    @Override
    public String toString() {
        return "Marker{position=" + mPosition + ", title=" + mTitle + "}";
    }
}
