/*
 * Holds one day's values as strings, plus a mutable expanded flag for a row that opens to show
 * more.
 */
package com.pelreno.app.model;

/**
 * One day of a symbol's trading history, in the order HistoryFragment passes the fields. The
 * second value is passed empty and not kept. The always-visible row shows the close, the change
 * and the date; the details follow in the order they are passed.
 */
public class HistoryItem {
    private String change="";
    private String changePercent="";
    private String close="";
    private String closingYd="";
    private String first="";
    private String high="";
    private String last="";
    private String low="";
    private String quantity="";
    private String since="";
    private String tradedCount="";
    private String value="";
    /**
     * The only mutable state; its first value is the constructor's last argument and setExpanded
     * changes it later.
     */
    private boolean expanded;
    /**
     * Thirteen strings, then the flag; the second string is dropped, so each later argument sits
     * one place further along than its field's declaration order.
     */
    public HistoryItem(String change,String unused,String changePercent,String close,String closingYd,String first,String high,
                       String last,String low,String quantity,String since,String tradedCount,String value,boolean expanded){
        this.change=change;
        this.changePercent=changePercent;
        this.close=close;
        this.closingYd=closingYd;
        this.first=first;
        this.high=high;
        this.last=last;
        this.low=low;
        this.quantity=quantity;
        this.since=since;
        this.tradedCount=tradedCount;
        this.value=value;
        this.expanded=expanded;
    }

    /** The closing price. */
    public String getClose() {
        return close;
    }

    /** The change of the closing price. */
    public String getChange() {
        return change;
    }

    /** The trading day, a Persian date. */
    public String getTime() {
        // Returns since, the eleventh argument; there is no separate time field.
        return since;
    }

    /**
     * The detail getters skip close and since, which the row already shows: 1 changePercent, 2
     * closingYd, 3 first, 4 high, 5 last, 6 low, 7 quantity, 8 tradedCount, 9 value.
     */
    public String getDetail1() {
        return changePercent;
    }

    /** The previous day's closing price. */
    public String getDetail2() {
        return closingYd;
    }

    public String getDetail3() {
        return first;
    }

    public String getDetail4() {
        return high;
    }

    public String getDetail5() {
        return last;
    }

    public String getDetail6() {
        return low;
    }

    public String getDetail7() {
        return quantity;
    }

    public String getDetail8() {
        return tradedCount;
    }

    public String getDetail9() {
        return value;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
