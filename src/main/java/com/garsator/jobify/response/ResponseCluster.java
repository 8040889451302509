/*
 * Serializable point made of latitude, longitude and a count.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

public class ResponseCluster implements Serializable {

	private static final long serialVersionUID = 1L;

	private double latitude;
	private double longitude;
	private long count;

	public ResponseCluster() {
	}

	public ResponseCluster(double latitude, double longitude, long count) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.count = count;
	}


	public ResponseCluster(double latitude, double longitude, long count, String title, String description) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.count = count;
	}

	/**
	 * Returns the primitive field boxed as a Double, so the result is never null.
	 */
	public Double getLatitude() {
		return latitude;
	}

	/**
	 * The Double argument is unboxed into a primitive field, so callers must not pass null or a
	 * NullPointerException is thrown.
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	/**
	 * Same unboxing rule as setLatitude: a null argument throws NullPointerException.
	 */
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

}
