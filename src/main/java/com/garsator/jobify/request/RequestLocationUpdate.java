/*
 * Carries a pair of coordinates. No constructor takes them, so both stay 0.0 until the setters are
 * called.
 */
package com.garsator.jobify.request;

/**
 * Body of /user/location/set: the user's current coordinates.
 */
public class RequestLocationUpdate {

    private double latitude;
    private double longitude;

    public RequestLocationUpdate() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
