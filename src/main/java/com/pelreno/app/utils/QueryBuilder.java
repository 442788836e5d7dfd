package com.pelreno.app.utils;

/**
 * Gives each server endpoint its own path under the base url. Each ends in "?", since callers
 * append "action=..." directly.
 */
public class QueryBuilder {
    private final String baseUrl;

    public QueryBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private String endpoint(String path) {
        return baseUrl + path + ".php?";
    }

    public String getPrimaryEndpoint() { return endpoint("account"); }
    public String getSecondaryEndpoint() { return endpoint("symbols"); }
    public String getTertiaryEndpoint() { return endpoint("market"); }
    public String getQuaternaryEndpoint() { return endpoint("comments"); }
    public String getQuinaryEndpoint() { return endpoint("messages"); }
    public String getSenaryEndpoint() { return endpoint("indicator"); }
    public String getSeptenaryEndpoint() { return endpoint("stats"); }
    public String getOctonaryEndpoint() { return endpoint("analyses"); }
    public String getNonaryEndpoint() { return endpoint("codal_search"); }
    public String getDenaryEndpoint() { return endpoint("news"); }
    public String getNewsEndpoint() { return endpoint("tickets"); }
    public String getPriceEndpoint() { return endpoint("pages"); }
    public String getApiUrl() { return endpoint("api"); }
    public String getTokenEndpoint() { return endpoint("signals"); }
    public String getCodalEndpoint() { return endpoint("codal"); }
    public String getSettingsEndpoint() { return endpoint("tse"); }

    /** A price address from the server, with the query appended. */
    public static String buildUrl(String check, String query) {
        return check + query;
    }

    /** The query of a symbol's history between two Gregorian dates (yyyy-M-d). */
    public static String build(String isin, String from, String to) {
        return "isin=" + isin + "&from=" + from + "&to=" + to;
    }
}
