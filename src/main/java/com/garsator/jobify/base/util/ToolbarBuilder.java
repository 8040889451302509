package com.garsator.jobify.base.util;

import android.support.v7.widget.Toolbar;

public class ToolbarBuilder {

    public ToolbarBuilder(Toolbar toolbar) {
    }
}
