/*
 * Holds one purchase history row as three strings that are set and read unchanged. It does not
 * implement Serializable. Its date is kept as text rather than a Date, so no parsing or time zone
 * applies here.
 */
package com.garsator.jobify.response;

/**
 * One row of the purchase history: name, description and date, all as display text.
 */
public class ResponsePurchaseHistory {

    private String displayName;
    private String description;
    private String date;

    public ResponsePurchaseHistory() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
