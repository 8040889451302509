/*
 * Extends a final profile with two counters and two ratings, one pair for tasks done and one for
 * tasks asked. The profile is filled either from a ResponseProfileWithRatings, which also passes
 * the source to the parent constructor, or from the four numbers alone, which leaves the parent's
 * fields at their defaults.
 */
package com.garsator.jobify.response;

public class ResponseProfileFinalWithRatings extends ResponseProfileFinal {

    /**
     * Counts are ints and ratings are doubles, so a profile with no activity reads 0 and 0.0
     * rather than null.
     */
    private int taskCount;
    private double taskerRating;

    private int askCount;
    private double askerRating;

    public ResponseProfileFinalWithRatings() {
    }

    /**
     * Copies all four values through the source's getters after the parent has taken its part, so
     * the source must not be null.
     */
    public ResponseProfileFinalWithRatings(ResponseProfileWithRatings ratings) {
        super(ratings);
        this.taskCount = ratings.getTaskCount();
        this.taskerRating = ratings.getTaskerRating();
        this.askCount = ratings.getAskCount();
        this.askerRating = ratings.getAskerRating();
    }

    /**
     * Argument order alternates a count with its rating: taskCount, taskerRating, askCount,
     * askerRating.
     */
    public ResponseProfileFinalWithRatings(int taskCount, double taskerRating, int askCount, double askerRating) {
        this.taskCount = taskCount;
        this.taskerRating = taskerRating;
        this.askCount = askCount;
        this.askerRating = askerRating;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public double getTaskerRating() {
        return taskerRating;
    }

    public void setTaskerRating(double taskerRating) {
        this.taskerRating = taskerRating;
    }

    public int getAskCount() {
        return askCount;
    }

    public void setAskCount(int askCount) {
        this.askCount = askCount;
    }

    public double getAskerRating() {
        return askerRating;
    }

    public void setAskerRating(double askerRating) {
        this.askerRating = askerRating;
    }
}
