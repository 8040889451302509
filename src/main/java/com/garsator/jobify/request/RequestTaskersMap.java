package com.garsator.jobify.request;

/**
 * Body of /task/taskers/map: the taskers of a category inside the visible map region, given by its
 * top (north) and bottom (south) latitudes, its right (east) and left (west) longitudes, and the
 * zoom level.
 */
public class RequestTaskersMap {

    private int categoryId;
    private double topLat;
    private double rightLong;
    private double botLat;
    private double leftLong;
    private int zoom;

    public RequestTaskersMap() {
    }

    /**
     * Takes the north-east corner, then the south-west corner, as the map screens pass them.
     */
    public RequestTaskersMap(int categoryId, double topLat, double rightLong, double botLat, double leftLong, int zoom) {
        this.categoryId = categoryId;
        this.topLat = topLat;
        this.rightLong = rightLong;
        this.botLat = botLat;
        this.leftLong = leftLong;
        this.zoom = zoom;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public double getTopLat() {
        return topLat;
    }

    public void setTopLat(double topLat) {
        this.topLat = topLat;
    }

    public double getRightLong() {
        return rightLong;
    }

    public void setRightLong(double rightLong) {
        this.rightLong = rightLong;
    }

    public double getBotLat() {
        return botLat;
    }

    public void setBotLat(double botLat) {
        this.botLat = botLat;
    }

    public double getLeftLong() {
        return leftLong;
    }

    public void setLeftLong(double leftLong) {
        this.leftLong = leftLong;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
