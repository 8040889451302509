package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The no-arg constructor keeps the list empty and both flags false.
 */
public class ResponseMessages<M extends ResponseMessageBase> implements Serializable {

	private static final long serialVersionUID = 1L;

	// The list of messages
	private List<M> messages = new ArrayList<>();

	// If the client has reached beginning of the chat history
	private boolean firstMessage;

	// If the client has reached the end of the chat history
	private boolean lastMessage;

	public ResponseMessages() {

	}

	/**
	 * The caller's list is stored as given, not copied.
	 */
	public ResponseMessages(List<M> messages, boolean firstMessage, boolean lastMessage) {
		this.messages = messages;
		this.firstMessage = firstMessage;
		this.lastMessage = lastMessage;
	}

	public List<M> getMessages() {
		return messages;
	}

	public void setMessages(List<M> messages) {
		this.messages = messages;
	}

	public boolean isFirstMessage() {
		return firstMessage;
	}

	public void setFirstMessage(boolean firstMessage) {
		this.firstMessage = firstMessage;
	}

	public boolean isLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(boolean lastMessage) {
		this.lastMessage = lastMessage;
	}

}
