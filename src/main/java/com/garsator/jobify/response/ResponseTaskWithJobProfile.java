/*
 * Adds a ResponseProfileFinal to a task response that already carries its job.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

public class ResponseTaskWithJobProfile<J extends ResponseJobBase> extends ResponseTaskWithJob<J> implements	Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Only the implicit no-argument constructor exists, so this is set through setProfile.
	 */
	private ResponseProfileFinal profile;


	public ResponseProfileFinal getProfile() {
		return profile;
	}

	public void setProfile(ResponseProfileFinal profile) {
		this.profile = profile;
	}
}
