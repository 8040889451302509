/*
 * Serializable container for a list of category entries, together with a version number and an
 * optional empty-category text.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseCategories implements Serializable {

    /**
     * Starts as an empty list, so the no-argument constructor never yields a null list. The
     * two-argument constructor and the setter store the caller's list itself, not a copy.
     */
    private List<ResponseCategory> categories = new ArrayList<>();
    private long version;
    /**
     * Neither constructor sets this, so it is null until setEmptyCategory is called.
     */
    private String emptyCategory;
    public ResponseCategories(){
    }

    public ResponseCategories(long version,List<ResponseCategory> categories){
        this.version = version;
        this.categories = categories;
    }


    public String getEmptyCategory() {
        return emptyCategory;
    }

    public void setEmptyCategory(String emptyCategory) {
        this.emptyCategory = emptyCategory;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public List<ResponseCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<ResponseCategory> categories) {
        this.categories = categories;
    }
}
