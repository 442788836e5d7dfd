package com.pelreno.app.model;

/**
 * Constructor values replace the "" defaults, so null arguments stay null.
 */
public class TitledItem {
    private  String title="";
    private  String subtitle="";
    private String url="";
    public TitledItem(String title,String subtitle,String url,String time){
        this.title=title;
        this.subtitle=subtitle;
        this.url=url;
    }

    public String getSubtitle(){ return subtitle; }

    public String getTitle() {
        return title;
    }

    public String getUrl(){
        return url;
    }
}
