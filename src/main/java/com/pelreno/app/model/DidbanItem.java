/*
 * Immutable holder of one watch-list row's display strings, all kept as text exactly as passed.
 */
package com.pelreno.app.model;

/**
 * One watch-list row: the symbol (title), its name, last price, change percent, change and isin.
 * The id is passed but not kept: nothing reads it.
 */
public class DidbanItem {
    private String title="";
    private String name="";
    private String price="";
    private String changePercent="";
    private String change="";
    private String isin="";
    /**
     * title is the second argument, after the dropped id; price and the change values are stored
     * unparsed, so any formatting or sign handling is left to the caller.
     */
    public DidbanItem(String id,String title,String name,String price,String changePercent,String change,String isin){
        this.title=title;
        this.name=name;
        this.price=price;
        this.changePercent=changePercent;
        this.change=change;
        this.isin=isin;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getChangePercent() {
        return changePercent;
    }

    public String getChange() {
        return change;
    }

    public String getIsin() {
        return isin;
    }
}
