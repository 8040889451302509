/*
 * Holds the server's data for one skill as a flat serializable bean. Every field has a matching
 * getter and setter that store or return the value as given, with no validation or conversion
 * between fields. ResponseJobWithCategoryId builds on it by adding a category id.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * One skill a tasker offers. fees is the display price and rawFees its number; paymentType is 1
 * for a price per session and 2 for a price per hour; status 1 means active; paid marks a
 * featured skill; rating is shown as is on the star bar.
 */
public class ResponseJobBase implements Serializable {

    /**
     * Kept at 1 so that instances written by Java serialization stay readable after compatible
     * field changes. Changing it makes already serialized forms fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private long skillId;
    private String title;
    private String description;
    private String image;
    /**
     * fees and rawFees are stored independently, and setting one does not update the other. Code
     * that changes a price must set both.
     */
    private String fees;
    private double rawFees;
    /**
     * A plain int, not an enum: values other than 1 and 2 are stored as given, and an unset field
     * reads 0.
     */
    private int paymentType;
    private boolean paid;
    private boolean immediate;
    /**
     * Also unchecked. An unset status reads 0, which is not the active value 1.
     */
    private int status;
    private double rating;
    private int count;
    private int likes;
    private int views;
    private String responseTime;
    private String availableIn;
    /**
     * latitude and longitude default to 0.0, which is itself a valid coordinate. An unset location
     * therefore cannot be told apart from one at 0,0 by these fields alone.
     */
    private double latitude;
    private double longitude;

    /**
     * Leaves every field at its default (null, 0, 0.0 or false) until the setters fill it.
     */
    public ResponseJobBase() {
    }

    public long getSkillId() {
        return skillId;
    }

    public void setSkillId(long skillId) {
        this.skillId = skillId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public double getRawFees() {
        return rawFees;
    }

    public void setRawFees(double rawFees) {
        this.rawFees = rawFees;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public String getAvailableIn() {
        return availableIn;
    }

    public void setAvailableIn(String availableIn) {
        this.availableIn = availableIn;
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
