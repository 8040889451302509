/*
 * Groups a user's phone, Facebook and email connections into three lists. It also offers a
 * shortcut that returns the first email. ResponseProfileWithConnections holds one of these.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.List;

public class ResponseUserConnection implements Serializable
{
	/**
	 * All three lists stay null after the no-argument constructor until they are set.
	 */
	private List<ResponsePhoneConnection> phoneConnections;
	private List<ResponseFacebookConnection> facebookConnections;
	private List<ResponseEmailConnection> emailConnections;
	
	public ResponseUserConnection() {
		super();
	}
	
	public ResponseUserConnection(List<ResponsePhoneConnection> phoneConnections,
			List<ResponseFacebookConnection> facebookConnections, List<ResponseEmailConnection> emailConnections) {
		super();
		this.phoneConnections = phoneConnections;
		this.facebookConnections = facebookConnections;
		this.emailConnections = emailConnections;
	}

	
	public List<ResponsePhoneConnection> getPhoneConnections() {
		return phoneConnections;
	}

	public void setPhoneConnections(List<ResponsePhoneConnection> phoneConnections) {
		this.phoneConnections = phoneConnections;
	}

	public List<ResponseFacebookConnection> getFacebookConnections() {
		return facebookConnections;
	}

	public void setFacebookConnections(List<ResponseFacebookConnection> facebookConnections) {
		this.facebookConnections = facebookConnections;
	}

	public List<ResponseEmailConnection> getEmailConnections() {
		return emailConnections;
	}

	public void setEmailConnections(List<ResponseEmailConnection> emailConnections) {
		this.emailConnections = emailConnections;
	}

	/**
	 * Returns the email of the first entry, or null when the list is empty. Example: with two
	 * email connections it returns the first one's address. If emailConnections was never set, the
	 * size() call throws NullPointerException, so callers must make sure the list is set first.
	 */
	public String getEmailIfExists(){
		if (emailConnections.size() > 0) {
			return emailConnections.get(0).getEmail();
		}

		return null;
	}
}
