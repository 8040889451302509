/*
 * Groups, for one task, the users whose ratings belong to it; a ResponseRatings page holds a list
 * of these.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.List;

public class ResponseRatingsTask implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until it is passed to the constructor or setUsers is called.
	 */
	private List<ResponseRatingsUser> users;

	public ResponseRatingsTask() {
		super();
	}

	public ResponseRatingsTask(List<ResponseRatingsUser> users) {
		super();
		this.users = users;
	}

	public List<ResponseRatingsUser> getUsers() {
		return users;
	}

	public void setUsers(List<ResponseRatingsUser> users) {
		this.users = users;
	}
}
