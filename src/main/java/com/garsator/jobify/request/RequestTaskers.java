package com.garsator.jobify.request;

/**
 * Body of /task/taskers: one page of the taskers of a category, with an optional text query and
 * the user's location.
 */
public class RequestTaskers {

    private int categoryId;
    private int page;
    private String query;
    private Double latitude;
    private Double longitude;

    public RequestTaskers() {
    }

    /**
     * Category first, then the page: the order the category screen passes them in through
     * Jobify.getTaskersForCategory.
     */
    public RequestTaskers(int categoryId, int page, String query) {
        this.categoryId = categoryId;
        this.page = page;
        this.query = query;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
