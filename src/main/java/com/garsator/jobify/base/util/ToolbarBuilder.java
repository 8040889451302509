/*
 * Accepts a toolbar in its constructor but keeps nothing and does nothing with it.
 */
package com.garsator.jobify.base.util;

import androidx.appcompat.widget.Toolbar;

public class ToolbarBuilder {

    public ToolbarBuilder(Toolbar toolbar) {
    }
}
