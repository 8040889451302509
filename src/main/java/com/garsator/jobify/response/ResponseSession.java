/*
 * Bundles what a session response returns: the session id, token, optional counter and device id,
 * flags for new users and year-only handling, a currency, and the caller's profile with
 * connections. Every field except onlyYear has a getter and a setter; onlyYear can be set only
 * through the full constructor.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

public class ResponseSession implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private long sessionId;
	private String token;
	/**
	 * Boxed Long values, unlike the primitive sessionId, so they may be null when nothing is
	 * known.
	 */
	private Long counter;
	private Long deviceId;
	private boolean onlyYear;
	private boolean newUser;
	private String currency;
	private ResponseProfileNewWithConnections profile;
	
	public ResponseSession() {
		super();
	}

	/**
	 * onlyYear is the last parameter even though its field is declared before newUser, so callers
	 * must pass the booleans in this order: newUser first, onlyYear last.
	 */
	public ResponseSession(long sessionId, String token, Long counter, Long deviceId, boolean newUser, String currency, ResponseProfileNewWithConnections profile, boolean onlyYear) {
		super();
		this.sessionId = sessionId;
		this.token = token;
		this.counter = counter;
		this.deviceId = deviceId;
		this.onlyYear = onlyYear;
		this.newUser =  newUser;
		this.currency = currency;
		this.profile = profile;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Long getCounter() {
		return counter;
	}

	public void setCounter(Long counter) {
		this.counter = counter;
	}

	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}
	
	public boolean isNewUser() {
		return newUser;
	}

	/**
	 * No setter exists, so a default-built instance always reports false.
	 */
	public boolean isOnlyYear() {
		return onlyYear;
	}

	public void setNewUser(boolean newUser) {
		this.newUser = newUser;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public ResponseProfileNewWithConnections getProfile() {
		return profile;
	}

	public void setProfile(ResponseProfileNewWithConnections profile) {
		this.profile = profile;
	}
	
}
