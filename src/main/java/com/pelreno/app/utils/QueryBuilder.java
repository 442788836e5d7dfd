/*
 * Builds request addresses by plain string joining. An instance joins its base url with a fixed
 * page name and ".php?", and two static helpers join a server-supplied price address with a
 * symbol's history query. Nothing is URL-encoded along the way.
 */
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
        // No separator is inserted: "market" yields baseUrl + "market.php?", so baseUrl must carry
        // its own trailing slash.
        return baseUrl + path + ".php?";
    }

    public String getAccountEndpoint() { return endpoint("account"); }
    public String getSymbolsEndpoint() { return endpoint("symbols"); }
    public String getMarketEndpoint() { return endpoint("market"); }
    public String getCommentsEndpoint() { return endpoint("comments"); }
    public String getMessagesEndpoint() { return endpoint("messages"); }
    public String getIndicatorEndpoint() { return endpoint("indicator"); }
    public String getStatsEndpoint() { return endpoint("stats"); }
    public String getAnalysesEndpoint() { return endpoint("analyses"); }
    public String getCodalSearchEndpoint() { return endpoint("codal_search"); }
    public String getNewsEndpoint() { return endpoint("news"); }
    public String getTicketsEndpoint() { return endpoint("tickets"); }
    public String getPagesEndpoint() { return endpoint("pages"); }
    public String getApiUrl() { return endpoint("api"); }
    public String getSignalsEndpoint() { return endpoint("signals"); }
    public String getCodalEndpoint() { return endpoint("codal"); }
    public String getTseEndpoint() { return endpoint("tse"); }

    /** A price address from the server, with the query appended. */
    public static String buildUrl(String check, String query) {
        // This is plain concatenation, so check must already end with whatever separator comes
        // before the query.
        return check + query;
    }

    /** The query of a symbol's history between two Gregorian dates (yyyy-M-d). */
    public static String build(String isin, String from, String to) {
        // The three values are inserted as given, with no encoding, so they must already be valid
        // query text.
        return "isin=" + isin + "&from=" + from + "&to=" + to;
    }
}
