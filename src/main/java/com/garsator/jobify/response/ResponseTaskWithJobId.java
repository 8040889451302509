/*
 * Abstract task response that refers to the job only by its numeric skillId, instead of the object
 * that ResponseTaskWithJob holds.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.Date;

public abstract class ResponseTaskWithJobId extends ResponseTaskBase implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private long skillId;
	
	public ResponseTaskWithJobId() {
		super();
	}
	/**
	 * The connection comes before status and dateRequested here, and the arguments are reordered
	 * when they are passed to the base constructor.
	 */
	public ResponseTaskWithJobId(long taskId, long skillId, String contactNumber, String message, 
			 ResponsePhoneConnection connection, int status, Date dateRequested) {
		super(taskId, contactNumber, message, status, dateRequested, connection);
		this.skillId = skillId;
	}
	
	public long getSkillId() {
		return skillId;
	}
	
	public void setSkillId(long skillId) {
		this.skillId = skillId;
	}
	
}
