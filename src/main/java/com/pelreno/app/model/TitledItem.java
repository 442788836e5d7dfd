/*
 * Read-only holder for a title, a subtitle and a value string, all set by the constructor and
 * exposed through getters. The fields start empty but take whatever the constructor is passed,
 * including null.
 */
package com.pelreno.app.model;

public class TitledItem {
    private  String title="";
    private  String subtitle="";
    private String value="";
    public TitledItem(String title,String subtitle,String value,String time){
        this.title=title;
        this.subtitle=subtitle;
        this.value=value;
    }

    public String getSubtitle(){ return subtitle; }

    public String getTitle() {
        return title;
    }

    public String getValue(){
        return value;
    }
}
