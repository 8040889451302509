/*
 * Returns a verification id together with the msisdn it belongs to.
 */
package com.garsator.jobify.response;

public class ResponseRegistration {
	
	/**
	 * A plain int, so an instance built with the no-argument constructor reports 0.
	 */
	private int verificationId;
	private String msisdn;
	
	
	public ResponseRegistration() {
		super();
	}
	
	public ResponseRegistration(int verificationId, String msisdn) {
		super();
		this.verificationId = verificationId;
		this.msisdn = msisdn;
	}

	
	public int getVerificationId() {
		return verificationId;
	}
	
	public void setVerificationId(int verificationId) {
		this.verificationId = verificationId;
	}
	
	
	public String getMsisdn() {
		return msisdn;
	}
	
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}


}
