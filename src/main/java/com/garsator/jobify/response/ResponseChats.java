/*
 * Wraps a list of ResponseChat entries. The list starts empty and is replaced, not copied, by the
 * constructor or the setter.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseChats implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to an empty list, so a ResponseChats built with no arguments reports no chats
     * rather than null.
     */
    private List<ResponseChat> chats = new ArrayList<>();

    public ResponseChats() {
    }

    public ResponseChats(List<ResponseChat> chats) {
        this.chats = chats;
    }

    public List<ResponseChat> getChats() {
        return chats;
    }

    public void setChats(List<ResponseChat> chats) {
        this.chats = chats;
    }
}
