/*
 * Immutable holder of one announcement's strings, with separate links to the page, the PDF and the
 * Excel file.
 */
package com.pelreno.app.model;

/**
 * One CODAL announcement. The label is the symbol; time is the sent and time2 the published date;
 * url is the announcement's page.
 */
public class CodalItem {
    private String label="";
    private String title="";
    private String time="";
    private String url="";
    private String pdfUrl="";
    private String excelUrl="";
    private String time2="";
    /**
     * Arguments are kept as given, without checks, so the "" defaults are always replaced and a
     * null passed in is returned as null; time2 is the last argument.
     */
    public CodalItem(String label,String title,String time,String url,String pdfUrl,String excelUrl,String time2){
        this.label=label;
        this.title=title;
        this.time=time;
        this.url=url;
        this.pdfUrl=pdfUrl;
        this.excelUrl=excelUrl;
        this.time2=time2;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public String getExcelUrl() {
        return excelUrl;
    }

    public String getTime2() {
        return time2;
    }
}
