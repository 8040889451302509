/*
 * Abstract base of the task responses. It holds the task id, contact number, message, an int
 * status code, the request date and a ResponsePhoneConnection. It has no abstract methods, but it
 * can only be created through a subclass such as ResponseTaskWithJob or ResponseTaskWithJobId.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.Date;

public abstract class ResponseTaskBase implements Serializable 
{
	/**
	 * Prints the userConnection field under the label "connection", formats dateRequested with
	 * Date.toString, and shows contactNumber and message in single quotes, so null values appear
	 * as 'null'.
	 */
	@Override
	public String toString() {
		return "ResponseTaskBase{" +
				"taskId=" + taskId +
				", contactNumber='" + contactNumber + '\'' +
				", message='" + message + '\'' +
				", status=" + status +
				", dateRequested=" + dateRequested +
				", connection=" + userConnection +
				'}';
	}

	private static final long serialVersionUID = 1L;
	
	private long taskId;
	private String contactNumber;
	private String message;
	private int status;
	private Date dateRequested;
	/**
	 * Reached through getuserConnection and setuserConnection, whose lower-case "u" differs from
	 * the other accessors.
	 */
	private  ResponsePhoneConnection userConnection;
	
	public ResponseTaskBase() {
		super();
	}
	
	/**
	 * Subclass constructors reorder these arguments; ResponseTaskWithJobId, for example, takes the
	 * connection before status.
	 */
	public ResponseTaskBase(long taskId, String contactNumber, String message, int status, Date dateRequested,
			 ResponsePhoneConnection userConnection) {
		super();
		this.taskId = taskId;
		this.contactNumber = contactNumber;
		this.message = message;
		this.status = status;
		this.dateRequested = dateRequested;
		this.userConnection = userConnection;
	}

	public ResponsePhoneConnection getuserConnection() {
		return userConnection;
	}

	public void setuserConnection( ResponsePhoneConnection userConnection) {
		this.userConnection = userConnection;
	}
	
	public long getTaskId() {
		return taskId;
	}
	
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
	
	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public Date getDateRequested() {
		return dateRequested;
	}
	
	public void setDateRequested(Date dateRequested) {
		this.dateRequested = dateRequested;
	}
}
