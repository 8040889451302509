/*
 * Extends the rating profile with a ResponseUserConnection holding the user's connections. Callers
 * can pass the full profile, the ratings and the connections in one constructor, or set the
 * connections later.
 */
package com.garsator.jobify.response;

import java.util.Date;

public class ResponseProfileWithConnections extends ResponseProfileWithRatings {
	private ResponseUserConnection connections;

	public ResponseProfileWithConnections() {
		super();
	}
	
	/**
	 * The profile and rating fields keep their defaults; only the connections are set.
	 */
	public ResponseProfileWithConnections(ResponseUserConnection connections) {
		super();
		this.connections = connections;
	}

	public ResponseProfileWithConnections(long id, String firstName, String lastName, String email, Date birthDate,
			String phone, String photoId, int taskCount, double taskerRating, int askCount, double askerRating,
			ResponseUserConnection connections) {
		// The first eleven arguments go unchanged to the ratings constructor.
		super(id, firstName, lastName, email, birthDate, phone, photoId, taskCount, taskerRating, askCount, askerRating);
		this.connections = connections;
	}

	public ResponseUserConnection getConnections() {
		return connections;
	}

	public void setConnections(ResponseUserConnection connections) {
		this.connections = connections;
	}
}
