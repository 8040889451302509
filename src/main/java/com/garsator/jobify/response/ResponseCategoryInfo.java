/*
 * Holds one category exactly as received. Because it implements Serializable, an instance can be
 * written with Java serialization, for example as an Intent or Bundle extra.
 */
package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * A category node: id, label, background colour as hex without the leading #, icon URL, and
 * whether it is a root category.
 */
public class ResponseCategoryInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps instances written earlier readable after compatible changes
     * to the fields.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String label;
    /**
     * Has no leading '#', so code that parses it as a colour must add one first; for example,
     * "FF8800" becomes "#FF8800".
     */
    private String background;
    private String icon;
    /**
     * A primitive field, so it is false unless it is set.
     */
    private boolean root;

    public ResponseCategoryInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }
}
