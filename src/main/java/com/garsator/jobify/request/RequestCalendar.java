/*
 * Holds one time zone string for a calendar request. Neither constructor nor the setter checks it,
 * so it can stay null.
 */
package com.garsator.jobify.request;

import java.io.Serializable;

public class RequestCalendar implements Serializable {

    private String timeZone;

    public RequestCalendar(String timeZone) {
        this.timeZone = timeZone;
    }

    public RequestCalendar() {
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
