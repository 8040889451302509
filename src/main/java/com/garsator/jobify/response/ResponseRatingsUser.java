/*
 * Pairs one user's ResponseProfileFinal with that user's list of ResponseRating entries, as an
 * element of ResponseRatingsTask's user list.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.List;

public class ResponseRatingsUser implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private ResponseProfileFinal profile;
	/**
	 * Stored as given and not copied, so changes to the caller's list show through this object.
	 */
	private List<ResponseRating> ratings;
	
	public ResponseRatingsUser() {
		super();
	}

	public ResponseRatingsUser(ResponseProfileFinal profile, List<ResponseRating> ratings) {
		super();
		this.profile = profile;
		this.ratings = ratings;
	}

	public ResponseProfileFinal getProfile() {
		return profile;
	}

	public void setProfile(ResponseProfileFinal profile) {
		this.profile = profile;
	}

	public List<ResponseRating> getRatings() {
		return ratings;
	}

	public void setRatings(List<ResponseRating> ratings) {
		this.ratings = ratings;
	}
}
