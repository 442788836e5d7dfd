/*
 * Holds one post's text, time and two image URLs as read-only strings for a list to show.
 */
package com.pelreno.app.model;

/**
 * One analysis or IPO post. The id and symbol are passed but not kept: nothing reads them.
 */
public class AnalysisItem {
    private String title="";
    private String description="";
    private String time="";
    private String imageUrl="";
    private String imageUrl2="";
    /**
     * Every kept field is overwritten here, so the "" initial values never survive and a null
     * argument comes back from its getter.
     */
    public AnalysisItem(String id,String title,String description,String time,String symbol,String imageUrl,String imageUrl2){
        this.title=title;
        this.description=description;
        this.time=time;
        this.imageUrl=imageUrl;
        this.imageUrl2=imageUrl2;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }
}
