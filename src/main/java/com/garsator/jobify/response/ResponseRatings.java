/*
 * Holds one page of rating results as a list of tasks plus a flag telling whether this page is the
 * last one.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseRatings implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private boolean lastPage;
	/**
	 * Starts as an empty list, so a default-built instance has no null list; the list constructor
	 * and setTasks replace it as given.
	 */
	private List<ResponseRatingsTask> tasks = new ArrayList<ResponseRatingsTask>();

	public ResponseRatings() {
		super();
	}

	public ResponseRatings(List<ResponseRatingsTask> tasks) {
		super();
		this.tasks = tasks;
	}

	public boolean isLastpage() {
		return lastPage;
	}

	public void setlastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public List<ResponseRatingsTask> getTasks() {
		return tasks;
	}

	public void setTasks(List<ResponseRatingsTask> tasks) {
		this.tasks = tasks;
	}
}
