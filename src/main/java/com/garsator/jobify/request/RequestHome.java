package com.garsator.jobify.request;

/**
 * Body of /task/home: the location the home page is built around.
 */
public class RequestHome {

    private double latitude;
    private double longitude;

    public RequestHome() {
    }

    /**
     * Longitude comes first: the home page passes Session's longitude, then its latitude, through
     * Jobify.getHome.
     */
    public RequestHome(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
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
