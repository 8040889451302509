/*
 * Wraps a list of ResponseCalendarInterval entries as a serializable response.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseCalendar implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list, so an object built with the no-argument constructor has no
     * intervals rather than null. The other constructor and the setter store the given list as is.
     */
    private List<ResponseCalendarInterval> intervals = new ArrayList<>();

    public ResponseCalendar() {
    }

    public ResponseCalendar(List<ResponseCalendarInterval> intervals) {
        this.intervals = intervals;
    }

    public List<ResponseCalendarInterval> getIntervals() {
        return intervals;
    }

    public void setIntervals(List<ResponseCalendarInterval> intervals) {
        this.intervals = intervals;
    }
}
