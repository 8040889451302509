/*
 * Serializable result of one migration step. It carries a verification id, a value, a nested
 * session response, and message and button texts, each set and read through plain accessors.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

public class ResponseMigrationContinue implements Serializable {

	/**
	 * Defaults to 0, and the other fields default to null, because only the implicit default
	 * constructor exists.
	 */
	private long verificationId;

	private String value;

	private ResponseSession sessionResponse;

	private String message;

	private String button;

	public long getVerificationId() {
		return verificationId;
	}

	public void setVerificationId(long verificationId) {
		this.verificationId = verificationId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ResponseSession getSessionResponse() {
		return sessionResponse;
	}

	public void setSessionResponse(ResponseSession sessionResponse) {
		this.sessionResponse = sessionResponse;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getButton() {
		return button;
	}

	public void setButton(String button) {
		this.button = button;
	}

}
