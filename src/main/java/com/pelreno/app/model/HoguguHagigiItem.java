/*
 * Immutable holder of one table row's six strings, the group title first.
 */
package com.pelreno.app.model;

/**
 * One row of the natural/legal buyers table. time is the group title, blank except on a group's
 * first row; title is the row label and text1..text4 its four values.
 */
public class HoguguHagigiItem {
    private String time="";
    private String title="";
    private String text1="";
    private String text2="";
    private String text3="";
    private String text4="";
    /**
     * Stored as given; time is not blanked here, so the caller passes it blank for every row after
     * a group's first.
     */
    public HoguguHagigiItem(String time,String title,String text1,String text2,String text3,String text4){
        this.time=time;
        this.title=title;
        this.text1=text1;
        this.text2=text2;
        this.text3=text3;
        this.text4=text4;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public String getText3() {
        return text3;
    }

    public String getText4() {
        return text4;
    }
}
