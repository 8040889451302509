package com.garsator.jobify.request;

/**
 * Holds only a time zone name; the no-arg constructor leaves it null.
 */
public class RequestCalendar {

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
