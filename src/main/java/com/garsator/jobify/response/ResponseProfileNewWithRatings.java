/*
 * Carries a profile response together with a user's task and ask counts and their two ratings. It
 * can be built empty, copied from a ResponseProfileWithRatings, or given only the four rating
 * values.
 */
package com.garsator.jobify.response;

public class ResponseProfileNewWithRatings extends ResponseProfileNew {
	private int taskCount;
	private double taskerRating;
	private int askCount;
	private double askerRating;
	
	public ResponseProfileNewWithRatings() {
		super();
	}
	
	/**
	 * Passes the source to the ResponseProfileNew constructor for the inherited fields, then
	 * copies its four counter and rating values.
	 */
	public ResponseProfileNewWithRatings (ResponseProfileWithRatings rp) {
		super(rp);
		taskCount = rp.getTaskCount();
		taskerRating = rp.getTaskerRating();
		askCount = rp.getAskCount();
		askerRating = rp.getAskerRating();
	}

	/**
	 * Inherited profile fields keep whatever the no-argument super constructor leaves them as.
	 */
	public ResponseProfileNewWithRatings(int taskCount, double taskerRating, int askCount, double askerRating) {
		super();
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
