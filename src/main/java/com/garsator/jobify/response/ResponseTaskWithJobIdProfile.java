/*
 * Attaches a ResponseProfileFinal to a task that carries a job id. The profile is null until
 * setProfile is called, because no constructor takes one.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

public class ResponseTaskWithJobIdProfile extends ResponseTaskWithJobId implements Serializable {
    private static final long serialVersionUID = 1L;

    private ResponseProfileFinal profile;

    public ResponseProfileFinal getProfile() {
        return profile;
    }

    public void setProfile(ResponseProfileFinal profile) {
        this.profile = profile;
    }
}
