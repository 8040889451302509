/*
 * Task response that carries the full job object of type J as its skill alongside the
 * ResponseTaskBase fields. ResponseTaskWithJobProfile extends it to add a profile.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.Date;

public class ResponseTaskWithJob<J extends ResponseJobBase> extends ResponseTaskBase implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Bounded to ResponseJobBase so the skill can be any job response subtype.
	 */
	private J skill;
	
	public ResponseTaskWithJob() {
		super();
	}
	/**
	 * Takes skill second, then passes the remaining arguments to the base in its own order, with
	 * the connection last.
	 */
	public ResponseTaskWithJob(long taskId, J skill, String contactNumber, String message, int status, Date dateRequested, ResponsePhoneConnection connection) {
		super(taskId, contactNumber, message, status, dateRequested, connection);
		this.skill = skill;
	}

	
	public J getSkill() {
		return skill;
	}
	
	public void setSkill(J skill) {
		this.skill = skill;
	}
	
}
