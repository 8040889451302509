/*
 * Serializable message base holding an index and a date, with a natural ordering by date.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.Date;

public class ResponseMessageBase implements Serializable, Comparable<ResponseMessageBase> {

    private static final long serialVersionUID = 1L;

    // Message index
    private long messageIndex;

    private Date date;


    public ResponseMessageBase() {

    }

    public ResponseMessageBase(long index, Date date) {
        this.messageIndex = index;
        this.date = date;
    }

    public long getMessageIndex() {
        return messageIndex;
    }

    public void setMessageIndex(long messageIndex) {
        this.messageIndex = messageIndex;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Orders by date only and ignores messageIndex. A message dated earlier than o2 gives a
     * negative result, so sorting a list puts the oldest message first. A null date on either side
     * throws NullPointerException.
     */
    @Override
    public int compareTo(ResponseMessageBase o2) {
        return getDate().compareTo(o2.getDate());
    }
}
