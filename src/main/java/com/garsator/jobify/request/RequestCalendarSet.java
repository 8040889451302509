/*
 * Describes a weekly schedule request: a time zone from RequestCalendar plus one list of
 * RequestSetCalendarInterval for each weekday. Every list starts as an empty ArrayList, so a
 * request built with the no-argument or time-zone-only constructor reports an empty list for a
 * day, not null. The full constructor and the setters store whatever list they are given,
 * including null, as the same reference without copying it. Callers read and write each day on its
 * own through its getter and setter pair.
 */
package com.garsator.jobify.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestCalendarSet extends RequestCalendar implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each weekday has its own field, from mon to sun, and each starts as an empty list. A day
     * with no intervals therefore reads as an empty list until a setter replaces it.
     */
    private List<RequestSetCalendarInterval> mon = new ArrayList<>();
    private List<RequestSetCalendarInterval> tue = new ArrayList<>();
    private List<RequestSetCalendarInterval> wed = new ArrayList<>();
    private List<RequestSetCalendarInterval> thu = new ArrayList<>();
    private List<RequestSetCalendarInterval> fri = new ArrayList<>();
    private List<RequestSetCalendarInterval> sat = new ArrayList<>();
    private List<RequestSetCalendarInterval> sun = new ArrayList<>();

    public RequestCalendarSet() {
    }

    public RequestCalendarSet(String timeZone) {
        super(timeZone);
    }

    /**
     * Arguments follow weekday order, mon through sun. All seven have the same type, so passing
     * two lists in swapped order compiles and quietly moves intervals to the wrong day.
     */
    public RequestCalendarSet(String timeZone, List<RequestSetCalendarInterval> mon, List<RequestSetCalendarInterval> tue, List<RequestSetCalendarInterval> wed, List<RequestSetCalendarInterval> thu, List<RequestSetCalendarInterval> fri, List<RequestSetCalendarInterval> sat, List<RequestSetCalendarInterval> sun) {
        super(timeZone);
        this.mon = mon;
        this.tue = tue;
        this.wed = wed;
        this.thu = thu;
        this.fri = fri;
        this.sat = sat;
        this.sun = sun;
    }

    /**
     * Each getter returns the stored list itself, so adding to or removing from it changes this
     * request.
     */
    public List<RequestSetCalendarInterval> getMon() {
        return mon;
    }

    public void setMon(List<RequestSetCalendarInterval> mon) {
        this.mon = mon;
    }

    public List<RequestSetCalendarInterval> getTue() {
        return tue;
    }

    public void setTue(List<RequestSetCalendarInterval> tue) {
        this.tue = tue;
    }

    public List<RequestSetCalendarInterval> getWed() {
        return wed;
    }

    public void setWed(List<RequestSetCalendarInterval> wed) {
        this.wed = wed;
    }

    public List<RequestSetCalendarInterval> getThu() {
        return thu;
    }

    public void setThu(List<RequestSetCalendarInterval> thu) {
        this.thu = thu;
    }

    public List<RequestSetCalendarInterval> getFri() {
        return fri;
    }

    public void setFri(List<RequestSetCalendarInterval> fri) {
        this.fri = fri;
    }

    public List<RequestSetCalendarInterval> getSat() {
        return sat;
    }

    public void setSat(List<RequestSetCalendarInterval> sat) {
        this.sat = sat;
    }

    public List<RequestSetCalendarInterval> getSun() {
        return sun;
    }

    public void setSun(List<RequestSetCalendarInterval> sun) {
        this.sun = sun;
    }
}
