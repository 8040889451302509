/*
 * Empty serializable base class; AnnouncementResponse inherits Serializable from it.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {
}
