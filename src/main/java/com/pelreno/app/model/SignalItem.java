/*
 * Immutable record of a bought signal as shown in a list, with the state flag left as the server's
 * letter.
 */
package com.pelreno.app.model;

/**
 * One bought signal: the symbol's name, its picture and text, the state ("T" ready, "E" none) and
 * the date. The ids are passed but not kept: nothing reads them.
 */
public class SignalItem {
    private String sahmName="";
    private String picUrl="";
    private String description="";
    private String state="";
    private String date="";
    /**
     * Only the last five arguments are kept; the two leading ids are dropped.
     */
    public SignalItem(String id,String sahmId,String sahmName,String picUrl,String description,String state,String date){
        this.sahmName=sahmName;
        this.picUrl=picUrl;
        this.description=description;
        this.state=state;
        this.date=date;
    }

    public String getSahmName() {
        return sahmName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The raw letter; no mapping to a boolean happens here.
     */
    public String getState() {
        return state;
    }

    public String getDate() {
        return date;
    }
}
