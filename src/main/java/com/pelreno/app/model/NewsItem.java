/*
 * Immutable record of one news entry: id, title, time, image URL and source.
 */
package com.pelreno.app.model;

/**
 * One news item. The fifth and seventh values are passed empty and not kept.
 */
public class NewsItem {
    private String id="";
    private String title="";
    private String time="";
    private String imageUrl="";
    private String source="";
    /**
     * source is the sixth argument, between the two dropped ones; the id, unlike in most of these
     * models, is kept and returned by getId.
     */
    public NewsItem(String id,String title,String time,String imageUrl,String unused1,String source,String unused2){
        this.id=id;
        this.title=title;
        this.time=time;
        this.imageUrl=imageUrl;
        this.source=source;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSource() {
        return source;
    }
}
