/*
 * Immutable record of one filter result for a list row: a title and three value strings.
 */
package com.pelreno.app.model;

/**
 * One filter result: the symbol and three values. The status is passed but not kept: nothing reads it.
 */
public class FilterItem {
    private String title="";
    private String firstValue="";
    private String secondValue="";
    private String thirdValue="";
    /**
     * status, the last argument, is dropped; the three values keep their argument order, first to
     * third.
     */
    public FilterItem(String title,String firstValue,String secondValue,String thirdValue,String status){
        this.title=title;
        this.firstValue=firstValue;
        this.secondValue=secondValue;
        this.thirdValue=thirdValue;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public String getThirdValue() {
        return thirdValue;
    }
}
