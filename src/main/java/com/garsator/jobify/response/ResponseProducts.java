/*
 * Serializable holder for a product list and a job count.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.List;

public class ResponseProducts implements Serializable {

    private List<ResponseProduct> products;
    /**
     * Set explicitly to 0, which matches the int default. The products list has no initialiser and
     * stays null until it is set.
     */
    private int jobCount = 0;

    public List<ResponseProduct> getProducts() {
        return products;
    }

    public void setProducts(List<ResponseProduct> products) {
        this.products = products;
    }

    public int getJobCount() {
        return jobCount;
    }

    public void setJobCount(int jobCount) {
        this.jobCount = jobCount;
    }

}
