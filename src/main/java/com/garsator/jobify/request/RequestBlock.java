package com.garsator.jobify.request;

/**
 * Body of /user/block: the id of the user to block.
 */
public class RequestBlock extends RequestWithUserId {

    public RequestBlock() {
    }
}
