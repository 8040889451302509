/*
 * Describes one store product as a serializable bean whose accessors store and return values
 * unchanged. The flavors list is kept by reference, so changes to the list that was passed in or
 * returned are seen through this object.
 */
package com.garsator.jobify.response;

import java.io.Serializable;
import java.util.List;

/**
 * A product of the store: colours as hex without the leading #, image URLs, a purchase button text
 * that contains #flavorprice, and the flavors it is sold in.
 */
public class ResponseProduct implements Serializable {

    /**
     * Changing this value makes previously serialized products fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String description;
    /**
     * color and textColor are stored exactly as given; no '#' is added and no format is checked
     * here. For example, "FF0000" needs a leading '#' to become "#FF0000".
     */
    private String color;
    private String textColor;
    private String image;
    private String explanatoryImage;
    /**
     * Returned unchanged: the #flavorprice placeholder is not replaced by this class.
     */
    private String purchaseButton;
    /**
     * Null until setFlavors is called, so iterating it before then throws NullPointerException.
     */
    private List<ResponseFlavor> flavors;

    /**
     * Leaves id at 0 and every other field null.
     */
    public ResponseProduct() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getExplanatoryImage() {
        return explanatoryImage;
    }

    public void setExplanatoryImage(String explanatoryImage) {
        this.explanatoryImage = explanatoryImage;
    }

    public String getPurchaseButton() {
        return purchaseButton;
    }

    public void setPurchaseButton(String purchaseButton) {
        this.purchaseButton = purchaseButton;
    }

    public List<ResponseFlavor> getFlavors() {
        return flavors;
    }

    public void setFlavors(List<ResponseFlavor> flavors) {
        this.flavors = flavors;
    }
}
