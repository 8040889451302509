package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * A single review: its text, its rating on a 10-point scale and its date in epoch milliseconds.
 */
public class ResponseRating implements Serializable {

    private static final long serialVersionUID = 1L;

    private String review;
    private double rating;
    private long date;

    public ResponseRating() {
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
