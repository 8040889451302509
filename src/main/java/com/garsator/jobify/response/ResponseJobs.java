/*
 * Serializable generic list of jobs whose element type J is bounded by ResponseJobBase. The
 * clustered and paged variants extend it.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseJobs<J extends ResponseJobBase> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so a default instance returns an empty list rather than null.
	 */
	private List<J> skills = new ArrayList<>();

	public ResponseJobs() {
	}

	public ResponseJobs(List<J> skills) {
		this.skills = skills;
	}

	public List<J> getSkills() {
		return skills;
	}

	public void setSkills(List<J> skills) {
		this.skills = skills;
	}

}
