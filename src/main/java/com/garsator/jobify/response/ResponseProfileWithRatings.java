/*
 * Adds a task count, a tasker rating, an ask count and an asker rating to a ResponseProfile.
 * ResponseProfileWithConnections builds on this class, and ResponseProfileNewWithRatings copies
 * from it. The counts are int and the ratings double, and each has a plain getter and setter.
 */
package com.garsator.jobify.response;

import java.util.Date;

public class ResponseProfileWithRatings extends ResponseProfile {
	private int taskCount;
	private double taskerRating;
	private int askCount;
	private double askerRating;

	public ResponseProfileWithRatings() {
		super();
	}
	
	/**
	 * Inherited profile fields are left as the no-argument ResponseProfile constructor sets them;
	 * only the four rating values are filled.
	 */
	public ResponseProfileWithRatings(int taskCount, double taskerRating, int askCount, double askerRating) {
		super();
		this.taskCount = taskCount;
		this.taskerRating = taskerRating;
		this.askCount = askCount;
		this.askerRating = askerRating;
	}
	
	/**
	 * The first seven arguments go to ResponseProfile, and the last four fill the counts and
	 * ratings in order.
	 */
	public ResponseProfileWithRatings(long id, String firstName, String lastName, String email, Date birthDate,
			String phone, String photoId, int taskCount, double taskerRating, int askCount, double askerRating) {
		super(id, firstName, lastName, email, birthDate, phone, photoId);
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
