/*
 * Empty serializable class declaring no fields or methods of its own.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

public class AncestorResponseWithoutId implements Serializable {
    
}
