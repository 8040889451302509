/*
 * Serializable wrapper around a list of conversation summaries.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseConversations implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Initialised empty, so a new instance returns an empty list rather than null until the setter
	 * replaces it.
	 */
	private List<ResponseConversation> conversations = new ArrayList<>();

	public List<ResponseConversation> getConversations() {
		return conversations;
	}

	public void setConversations(List<ResponseConversation> conversations) {
		this.conversations = conversations;
	}

}
