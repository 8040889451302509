/*
 * Holds a skill's category, text, price terms and optional location. The public constructor fills
 * every field for a new skill. The protected one, called from RequestSkillEdit's constructor,
 * fills everything except categoryId. Location uses boxed Double, so it can be null when unknown,
 * unlike the primitive price fields.
 */
package com.garsator.jobify.request;

/**
 * Body of /task/skill/add: a new skill in a category with its price. paymentType is 1 for a price
 * per session and 2 for a price per hour.
 */
public class RequestSkillAdd {

    private int categoryId;
    private String name;
    private String description;
    /**
     * Read together with paymentType: a price of 20 with paymentType 2 means 20 per hour, and with
     * paymentType 1 it means 20 per session.
     */
    private double price;
    private int paymentType;
    /**
     * Stored apart from negotiable; nothing in this class links the two values.
     */
    private int negPrice;
    private boolean negotiable;
    /**
     * Boxed, so null can be sent when the skill has no location.
     */
    private Double latitude;
    private Double longitude;

    public RequestSkillAdd() {
    }

    /**
     * Copies each argument as is, with no checks on price range or payment type.
     */
    public RequestSkillAdd(int categoryId, String name, String description, double price, int paymentType, int negPrice, boolean negotiable, Double latitude, Double longitude) {
        this.categoryId = categoryId;
        this.name = name;
        this.description = description;
        this.price = price;
        this.paymentType = paymentType;
        this.negPrice = negPrice;
        this.negotiable = negotiable;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Leaves categoryId at 0, for the edit of an existing skill.
     */
    protected RequestSkillAdd(String name, String description, double price, int paymentType, int negPrice, boolean negotiable, Double latitude, Double longitude) {
        this.name = name;
        this.description = description;
        this.price = price;
        this.paymentType = paymentType;
        this.negPrice = negPrice;
        this.negotiable = negotiable;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getNegPrice() {
        return negPrice;
    }

    public void setNegPrice(int negPrice) {
        this.negPrice = negPrice;
    }

    public boolean isNegotiable() {
        return negotiable;
    }

    public void setNegotiable(boolean negotiable) {
        this.negotiable = negotiable;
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
