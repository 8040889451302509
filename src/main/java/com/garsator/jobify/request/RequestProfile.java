/*
 * Declares a serializable request type with no fields, so an instance carries nothing but its
 * class.
 */
package com.garsator.jobify.request;

import java.io.Serializable;

public class RequestProfile implements Serializable {
}
