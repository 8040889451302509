package com.garsator.jobify.request;

/**
 * Body of /task/taskers/search: a taskers query (categoryId -1 searches every category) plus a
 * currency code, which the search screens send empty. latitude and longitude are null when the
 * location is unknown.
 */
public class RequestSearch extends RequestTaskers {

    private String currencyCode;

    public RequestSearch() {
    }

    /**
     * Category, page, currency code, location, query: the order the search screens pass them in
     * through Jobify.getSearchResults.
     */
    public RequestSearch(int categoryId, int page, String currencyCode, Double latitude, Double longitude, String query) {
        super(categoryId, page, query);
        this.currencyCode = currencyCode;
        setLatitude(latitude);
        setLongitude(longitude);
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
