package com.garsator.jobify.response;

import java.io.Serializable;

/**
 * A purchasable variant of a product. code is its Play product (SKU) id; price is display text
 * that replaces #flavorprice in the product's purchase button.
 */
public class ResponseFlavor implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String code;
    private String flavorTitle;
    private String price;
    private String promotion;

    public ResponseFlavor() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFlavorTitle() {
        return flavorTitle;
    }

    public void setFlavorTitle(String flavorTitle) {
        this.flavorTitle = flavorTitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }
}
