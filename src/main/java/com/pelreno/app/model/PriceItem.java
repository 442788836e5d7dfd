/*
 * Immutable holder of one price row's strings: name, price, difference, direction and image URL.
 */
package com.pelreno.app.model;

/**
 * One currency or gold price. direction is "high" or "low". isTop is passed but not kept: nothing
 * reads it.
 */
public class PriceItem {
    private String name="";
    private String price="";
    private String difference="";
    private String direction="";
    private String imageUrl="";
    /**
     * The fifth argument, isTop, is dropped; all others are stored without parsing.
     */
    public PriceItem(String name,String price,String difference,String direction,String isTop,String imageUrl){
        this.name=name;
        this.price=price;
        this.difference=difference;
        this.direction=direction;
        this.imageUrl=imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDifference() {
        return difference;
    }

    /**
     * Returned exactly as given; a value other than "high" or "low" is not rejected here.
     */
    public String getDirection() {
        return direction;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
